// Stand-in for the ad SDK's download task: fetches a url from a byte offset into the temp dir, named by the key.
package net.elririx.android.sdk.js;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
	private final Context context;
	private final String tempDir;
	private final String url;
	private final String key;
	private final long startOffset;
	private final long timeoutMs;
	private final boolean wifiOnly;

	public DownloadTask(Context context, String tempDir, String url, String key, long startOffset, long timeoutMs,
			boolean wifiOnly) {
		this.context = context;
		this.tempDir = tempDir;
		this.url = url;
		this.key = key;
		this.startOffset = startOffset;
		this.timeoutMs = timeoutMs;
		this.wifiOnly = wifiOnly;
	}

	public DownloadTask(Context context, String tempDir, String url, String key, long startOffset, boolean wifiOnly) {
		this(context, tempDir, url, key, startOffset, 0, wifiOnly);
	}

	@Override
	public void run() {
		try {
			if (wifiOnly) {
				NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
					return;
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout((int) timeoutMs);
			connection.setReadTimeout((int) timeoutMs);
			if (startOffset > 0) {
				connection.setRequestProperty("Range", "bytes=" + startOffset + "-");
			}
			File dir = new File(tempDir);
			dir.mkdirs();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(new File(dir, key), startOffset > 0);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
		}
	}
}
