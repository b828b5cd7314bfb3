// Stand-in for the payment SDK's SMS order poller: there is no payment service, so it stops at once.
package net.quavavel.android.poll;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SmsReceiverService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
