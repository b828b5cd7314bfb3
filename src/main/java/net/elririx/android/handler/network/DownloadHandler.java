/*
 * Starts a background download from script arguments. The source link, item key and temp directory
 * are required, and code 2 is returned when any is missing. The start offset, timeout and wifi
 * flag are optional. A DownloadTask runs on a new Thread, and the method answers code 0 as soon as
 * the thread starts, without waiting for the download to end.
 */
package net.elririx.android.handler.network;

import android.content.Context;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.DownloadTask;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseArgHandler;
import net.elririx.android.util.json.JsonUtil;

import org.json.JSONObject;

public final class DownloadHandler extends BaseArgHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher, JSONObject args) {
		JSONObject result = null;
		try {
			// The do/while(false) block lets each failed check break straight to the single
			// return.
			do {
				if (null == context) {
					result = toSimpleCodeJson(3);
					break;
				}

				Context acontext = context.getApplicationContext();
				if (null == acontext) {
					result = toSimpleCodeJson(3);
					break;
				}

				// 源文件链接
				String url = JsonUtil.getString(args, "a", null);
				if (null == url) {
					result = toSimpleCodeJson(2);
					break;
				}

				// 起始字节偏移
				long startOffset = JsonUtil.getLong(args, "b", 0L);

				// 下载项key
				String key = JsonUtil.getString(args, "c", null);
				if (null == key) {
					result = toSimpleCodeJson(2);
					break;
				}

				// 本地临时存储目录
				String tempDir = JsonUtil.getString(args, "d", null);
				if (null == tempDir) {
					result = toSimpleCodeJson(2);
					break;
				}

				// 超时时间(秒)
				long timeoutSeconds = JsonUtil.getLong(args, "e", 0L);
				// 是否是wifi环境下载
				boolean wifiOnly = 1 == JsonUtil.getInt(args, "f", 0);
				Thread thread = null;
				// Only a positive timeout is passed on, converted from seconds to milliseconds
				// (for example, 30 becomes 30000). Zero or a negative value picks the constructor
				// without a timeout. The wifi flag is true only when "f" is exactly 1, so 0, 2 or
				// an absent key all give false.
				if (timeoutSeconds > 0) {
					DownloadTask task = new DownloadTask(acontext, tempDir, url, key, startOffset, timeoutSeconds * 1000, wifiOnly);
					thread = new Thread(task);
				}
				else {
					DownloadTask task = new DownloadTask(acontext, tempDir, url, key, startOffset, wifiOnly);
					thread = new Thread(task);
				}
				// Code 0 below means only that the thread was started, not that the download
				// succeeded.
				thread.start();
				result = toSimpleCodeJson(0);
			} while (false);
		} catch (Throwable e) {
		}
		return result;
	}
}
