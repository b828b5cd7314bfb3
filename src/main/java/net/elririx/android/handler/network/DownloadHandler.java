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
				String a = JsonUtil.getString(args, "a", null);
				if (null == a) {
					result = toSimpleCodeJson(2);
					break;
				}

				// 起始字节偏移
				long b = JsonUtil.getLong(args, "b", 0L);

				// 下载项key
				String c = JsonUtil.getString(args, "c", null);
				if (null == c) {
					result = toSimpleCodeJson(2);
					break;
				}

				// 本地临时存储目录
				String d = JsonUtil.getString(args, "d", null);
				if (null == d) {
					result = toSimpleCodeJson(2);
					break;
				}

				// 超时时间(秒)
				long e = JsonUtil.getLong(args, "e", 0L);
				// 是否是wifi环境下载
				boolean f = 1 == JsonUtil.getInt(args, "f", 0);
				Thread thread = null;
				if (e > 0) {
					DownloadTask task = new DownloadTask(acontext, d, a, c, b, e * 1000, f);
					thread = new Thread(task);
				}
				else {
					DownloadTask task = new DownloadTask(acontext, d, a, c, b, f);
					thread = new Thread(task);
				}
				thread.start();
				result = toSimpleCodeJson(0);
			} while (false);
		} catch (Throwable e) {
		}
		return result;
	}
}
