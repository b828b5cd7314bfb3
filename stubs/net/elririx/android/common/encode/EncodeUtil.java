// Stand-in for the ad SDK's key encoder: the MD5 digest of the text in hex.
package net.elririx.android.common.encode;

import java.security.MessageDigest;

public class EncodeUtil {
	public static String encode(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
