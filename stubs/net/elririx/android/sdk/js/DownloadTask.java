// Stand-in for the ad SDK's download task: plain, there is no ad server; it downloads nothing.
package net.elririx.android.sdk.js;

import android.content.Context;

public class DownloadTask implements Runnable {
	public DownloadTask(Context context, String tempDir, String url, String key, long startOffset, long timeoutMs,
			boolean wifiOnly) {
	}

	public DownloadTask(Context context, String tempDir, String url, String key, long startOffset, boolean wifiOnly) {
	}

	@Override
	public void run() {
	}
}
