// Stand-in for the payment SDK's app parameters, with one shared copy kept in SharedPreferences.
package net.quavavel.android;

import android.content.Context;
import android.content.SharedPreferences;

public class GameParamInfo {
	public interface ResultListener {
		void onResult(GameParamInfo info);
	}

	static GameParamInfo instance;
	ResultListener listener;
	private Context context;
	private String appId, appSecret, channelId, childChannel, serverId, cpId, areaId;
	private boolean sdkCallBack;

	public static synchronized GameParamInfo getInstance(Context context) {
		if (instance == null) {
			instance = new GameParamInfo();
			instance.context = context.getApplicationContext();
			SharedPreferences p = prefs(instance.context);
			instance.appId = p.getString("appId", null);
			instance.appSecret = p.getString("appSecret", null);
			instance.channelId = p.getString("channelId", null);
			instance.childChannel = p.getString("childChannel", null);
			instance.sdkCallBack = p.getBoolean("sdkCallBack", false);
		}
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("quavavel_params", Context.MODE_PRIVATE);
	}

	public void copy(Context context, GameParamInfo from) {
		this.context = context.getApplicationContext();
		appId = from.appId;
		appSecret = from.appSecret;
		channelId = from.channelId;
		childChannel = from.childChannel;
		serverId = from.serverId;
		cpId = from.cpId;
		areaId = from.areaId;
		sdkCallBack = from.sdkCallBack;
	}

	public void Async_save() {
		prefs(context).edit().putString("appId", appId).putString("appSecret", appSecret)
				.putString("channelId", channelId).putString("childChannel", childChannel)
				.putBoolean("sdkCallBack", sdkCallBack).apply();
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public void setSDKCallBack(boolean sdkCallBack) {
		this.sdkCallBack = sdkCallBack;
	}

	public void setChannel(String channelId, String childChannel) {
		this.channelId = channelId;
		this.childChannel = childChannel;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChildChannel() {
		return childChannel;
	}

	public boolean isSDKCallBack() {
		return sdkCallBack;
	}

	public String getServerId() {
		return serverId;
	}

	public String getCpId() {
		return cpId;
	}

	public String getAreadId() {
		return areaId;
	}
}
