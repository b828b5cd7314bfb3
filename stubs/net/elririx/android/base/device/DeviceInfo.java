// Stand-in for the payment SDK's phone identity: IMEI, IMSI and SIM serial from the TelephonyManager.
package net.elririx.android.base.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private final TelephonyManager tm;

	public DeviceInfo(Context context) {
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getImei() {
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getImsi() {
		try {
			return tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getCid() {
		try {
			return tm.getSimSerialNumber();
		} catch (SecurityException e) {
			return null;
		}
	}
}
