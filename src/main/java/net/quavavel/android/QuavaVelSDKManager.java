/*
 * Static entry point for a game payment SDK: initSDK checks the game parameters, loads the native
 * library, settles channel ids, persists settings and the stored session, then reports a result
 * code through CallbackHolder. showPayView later reads the same GameParamInfo singleton and
 * SessionManager data, merges them with the payment request and posts the combined form to the pay
 * URL in QuavavelBrowser. Both entry points catch every Throwable, so the caller never sees an
 * exception. showPayView returns at once unless CallbackHolder reports init success, so initSDK
 * must run first.
 */
package net.quavavel.android;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.elririx.android.base.device.DeviceInfo;
import net.elririx.android.base.prefs.PrefsStore;
import net.elririx.android.util.DeviceIdUtils;
import net.elririx.android.util.text.StringUtils;
import net.elririx.android.util.log.Logger;
import net.elririx.android.util.network.NetworkUtils;
import net.elririx.android.util.permission.PermissionUtils;
import net.quavavel.android.session.SessionInfo;
import net.quavavel.android.session.SessionManager;
import net.quavavel.android.task.SubmitOrderTask;
import net.quavavel.android.url.UrlBuilder;
import net.quavavel.android.callback.CallbackHolder;
import net.quavavel.android.callback.OrderHandler;
import net.quavavel.android.callback.PayDialogHelper;
import net.quavavel.android.channel.ChannelStore;
import net.quavavel.android.channel.MetaDataReader;
import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.OrderReceiverListener;
import net.quavavel.android.interfaces.PayProcessListener;
import net.quavavel.android.poll.SmsReceiverService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuavaVelSDKManager {

	/**
	 * Launched by initSDK only when RECEIVE_SMS is granted and a stored user and session exist.
	 */
	private static void startSmsService(Context context) {
		// 开启服务
		Intent smsService = new Intent(context, SmsReceiverService.class);
		smsService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(smsService);
	}

	/**
	 * Catching Throwable turns an UnsatisfiedLinkError into false, which initSDK reports as code
	 * -4 instead of crashing.
	 */
	private static boolean loadNativeLibrary() {
		boolean loaded = false;
		try {
			System.loadLibrary("mppay");

			Logger.debug("加载so库成功！");

			loaded = true;
		} catch (Throwable ex) {
			Logger.error("加载so库失败！");
		}
		return loaded;
	}
	
	/**
	 * A null context is passed on to getInstance as null; any Exception returns null, so callers
	 * must null-check the result, as showPayView does.
	 */
	public static GameParamInfo getGameParamInfo(Context context){
		GameParamInfo info = null;
		try {
			Context appContext = context != null ? context.getApplicationContext() : null;

			info = GameParamInfo.getInstance(appContext);
		} catch (Exception e) {
		}

		return info;
	}
	
	/**
	 * Does nothing unless the stored parameters enable SDK callbacks; it uses the context as
	 * given, not the application context.
	 */
	public static void getUnHandledOrders(Context context) {
		GameParamInfo gameParam = GameParamInfo.getInstance(context);
		if (gameParam != null && gameParam.isSDKCallBack()) {
			OrderHandler.requestUnhandledOrders(context);
		}
	}
	
	/**
	 * Both listeners are registered before any check, so even argument failures reach the init
	 * callback. Codes: -1 bad argument with a message, -4 native library missing, -6 no stored
	 * user or session, -2 any unexpected Throwable.
	 */
	public static void initSDK(Context context, GameParamInfo param, InitCallbackListener initCallback, 
			OrderReceiverListener orderReceiver) {
		try {
			Logger.setTag("quavavel");
			Logger.setEnabled(true);

			CallbackHolder.setInitCallback(initCallback);
			setOrderCallback(orderReceiver);
			
			if (context == null) {
				CallbackHolder.notifyInitResult(-1, "context == null");
		
				return;
			}
			
			if (param == null) {
				CallbackHolder.notifyInitResult(-1, "GameParamInfo == null");
				
				return;
			}
			
			if (StringUtils.isEmpty(param.getAppId())) {
				CallbackHolder.notifyInitResult(-1, "AppID为空");
				
				return;
			}
			
			if (StringUtils.isEmpty(param.getAppSecret())) {
				CallbackHolder.notifyInitResult(-1, "AppSecret为空");
				
				return;
			}

			// The library loads only after every argument check passes, so a bad AppID reports -1
			// even when the library is missing.
			if (loadNativeLibrary() == false) {
				CallbackHolder.notifyInitResult(-4, "");

				return;
			}

			// 获取进程的全局上下文
			Context appContext = context.getApplicationContext();
			
			String channelId = param.getChannelId();
			String childChannel = param.getChildChannel();
			
			// 渠道号
			if (StringUtils.isEmpty(channelId)) {
				// An empty channel id falls back to the QUAVAVEL_CHANNEL manifest meta-data, "0"
				// when absent, so channelId is never null past here.
				channelId = MetaDataReader.getInt(
						appContext,
						"QUAVAVEL_CHANNEL", 0)
						+ "";
			}

			// 渠道子编号

			if (StringUtils.isEmpty(param.getChildChannel())) {
				// Like the channel id, an empty sub-channel falls back to QUAVAVEL_SUBCHANNEL
				// meta-data or "0".
				childChannel = MetaDataReader.getInt(
						appContext,
						"QUAVAVEL_SUBCHANNEL", 0)
						+ "";
			}
			
			ChannelStore channelStore = ChannelStore.getInstance(appContext);
			// A channel of "0" means none was supplied, so both ids come from the store and
			// replace any sub-channel from param. Example: empty param channel, no meta-data,
			// stored "12"/"3" gives channelId "12" and childChannel "3"; an empty store gives
			// "0"/"0".
			if (channelId.equals("0")) {
			    String storedChannelId = channelStore.getChannelId();
				String storedChildChannelId = channelStore.getChildChannelId();
				
				channelId = storedChannelId == null ? "0" : storedChannelId;

				childChannel = storedChildChannelId == null ? "0" : storedChildChannelId;
			}
			
			// Saving the resolved pair lets a later init with no channel pick it up through the
			// branch above.
			channelStore.save(channelId, childChannel);
			
			param.setChannel(channelId, childChannel);
			
	        // This singleton is what getGameParamInfo and showPayView read, so copy must fill it
	        // with the settled channel values before it is saved.
	        GameParamInfo gameParamInfo = GameParamInfo.getInstance(appContext);
			
			gameParamInfo.copy(appContext, param);
			
			GameParamInfo.getInstance(appContext).Async_save();
	
			// 存储AppId
			PrefsStore.saveAppId(appContext, param.getAppId());

			// 存储AppSecret
			PrefsStore.saveAppSecret(appContext, param.getAppSecret());
			
			String userId = SessionManager.getUserId(appContext);
			String sessionId = SessionManager.getSessionId(appContext);
			
			// Without both stored ids, init ends with -6 and neither the order task nor the SMS
			// service starts.
			if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(sessionId)) {
				CallbackHolder.notifyInitResult(-6, "");
			} else {
				// The task receives the stored user and session ids; execute starts it with no
				// arguments.
				SubmitOrderTask submitOrderTask = new SubmitOrderTask(appContext, SessionManager.getUserId(context), SessionManager.getSessionId(context));
			    
			    submitOrderTask.execute(new Void[0]);
			    
			    // The permission check keeps the SMS service from starting on devices where
			    // RECEIVE_SMS was not granted.
			    if (PermissionUtils.hasPermission(appContext, "android.permission.RECEIVE_SMS")) {
			    	startSmsService(context.getApplicationContext());
			    }
			}
		} catch (Throwable e) {
			// Any failure after the callbacks were registered is logged and surfaces as code -2
			// with an empty message.
			Logger.logException(e);
			CallbackHolder.notifyInitResult(-2, "");
		}
	}
	
	public static void setOrderCallback(OrderReceiverListener orderCallback){  
		CallbackHolder.setOrderReceiverListener(orderCallback);
	}  
	
	public static void setPayProcessListener(PayProcessListener payProcessCallback){  
		CallbackHolder.setPayProcessListener(payProcessCallback);
	}
	
	public static void showPayView(Context context, UmiPaymentInfo payinfo) {
		try {
			// Before a successful init, the call returns silently with nothing logged.
			if (!CallbackHolder.isInitSuccess()) {
				return;
			}

			if (context == null) {
				Logger.error("充值失败，参数不对");
				return;
			}
			
			if (payinfo == null) {
				Logger.error("充值失败，payinfo==null");
				return;
			}

			SessionInfo session = SessionManager.getInstance(
					context.getApplicationContext()).getSessionInfo();
			GameUserInfo user = SessionManager.getInstance(context.getApplicationContext()).getGameUserInfo();
			if (user == null) {
				Logger.error("充值失败，userinfo==null");
				return;
			}

			// 获取必须传的设备信息
			DeviceInfo deviceinfo = new DeviceInfo(context);

			// 获取必须传的设备信息
			String imei = deviceinfo.getImei();
			String imsi = deviceinfo.getImsi();
			String imeisi = deviceinfo.getCid();
			String andid = DeviceIdUtils.getAndroidId(context);
			String apn = NetworkUtils.getApn(context);

			// Stored parameters supply the defaults; if none are available every value stays null
			// and clientcb stays 0.
			GameParamInfo gameParamInfo = getGameParamInfo(context);

             String appKey = null;
			String channel = null;
			String subchannel = null;
			String serverID = null;
			String areaID = null;
			String cpid = null;
			int clientcb = 0;
			if (gameParamInfo != null) {
				appKey = gameParamInfo.getAppId();
				channel = gameParamInfo.getChannelId();
				// Empty channel values are sent as "0", matching the default initSDK uses.
				channel = StringUtils.isEmpty(channel) ? "0" : channel;
				subchannel = gameParamInfo.getChildChannel();
				subchannel = StringUtils.isEmpty(subchannel) ? "0" : subchannel;
				serverID = gameParamInfo.getServerId();
				cpid = gameParamInfo.getCpId();
				areaID = gameParamInfo.getAreadId();
				clientcb = gameParamInfo.isSDKCallBack() ? 1 : 0;
			}

			// A non-empty server or area id in the payment request overrides the stored one.
			if (!StringUtils.isEmpty(payinfo.getServerId())) {
				serverID = payinfo.getServerId();
			}

			if (!StringUtils.isEmpty(payinfo.getAreadId())) {
				areaID = payinfo.getAreadId();
			}

			// A server id is required except for account type 4. Example: type 4 with no server id
			// continues and posts svrid as null.
			if (StringUtils.isEmpty(serverID) && session.getAccountType() != 4) {
				Logger.error("缺少游戏相关信息，充值失败");

				return;
			}

			String openid = user.getUid();
			String sid = session.getSid();

			// Both the game user's uid and the session sid must be present or the payment is
			// refused.
			if (StringUtils.isEmpty(openid) || StringUtils.isEmpty(sid)) {
				Logger.error("缺少用户相关信息，充值失败");

				return;
			}

			int amount = payinfo.getAmount();

			String cdata = payinfo.getCustomInfo();
			String roleid = payinfo.getRoleId();
			String rolename = payinfo.getRoleName();
			String rolegrade = payinfo.getRoleGrade();
			int singlepay = payinfo.isSinglePayMode() ? 1 : 0;
			int minfee = payinfo.getMinFee();
			int servicetype = payinfo.getServiceType();
			String desc = payinfo.getDesc();
			String tradeno = payinfo.getTradeno();
			int money = payinfo.getPayMoney();

			// Every value is sent as a string: ints and flags are appended to "", and a null
			// string becomes a null value rather than being skipped.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("version", 221 + ""));
			nvps.add(new BasicNameValuePair("service", 2 + ""));
			nvps.add(new BasicNameValuePair("appkey", appKey));
			nvps.add(new BasicNameValuePair("cpid", cpid));
			nvps.add(new BasicNameValuePair("svrid", serverID));
			nvps.add(new BasicNameValuePair("chnid", channel));
			nvps.add(new BasicNameValuePair("subchnid", subchannel));
			nvps.add(new BasicNameValuePair("areaid", areaID));
			nvps.add(new BasicNameValuePair("clientcb", clientcb + ""));
			nvps.add(new BasicNameValuePair("openid", openid));
			nvps.add(new BasicNameValuePair("sid", sid));
			nvps.add(new BasicNameValuePair("amount", amount + ""));
			nvps.add(new BasicNameValuePair("cdata", cdata));
			nvps.add(new BasicNameValuePair("rid", roleid));
			nvps.add(new BasicNameValuePair("rname", rolename));
			nvps.add(new BasicNameValuePair("rgrade", rolegrade));
			nvps.add(new BasicNameValuePair("singlepay", singlepay + ""));
			nvps.add(new BasicNameValuePair("minfee", minfee + ""));
			nvps.add(new BasicNameValuePair("servicetype", servicetype + ""));
			nvps.add(new BasicNameValuePair("desc", desc));
			nvps.add(new BasicNameValuePair("tradeno", tradeno));
			nvps.add(new BasicNameValuePair("money", money + ""));
			nvps.add(new BasicNameValuePair("imei", imei));
			nvps.add(new BasicNameValuePair("imsi", imsi));
			nvps.add(new BasicNameValuePair("cid", imeisi));
			nvps.add(new BasicNameValuePair("andid", andid));
			nvps.add(new BasicNameValuePair("apn", apn));

			// 打开充值界面
			Logger.debug("jump pay:" + "跳转到充值界面...");

			// The browser receives the title, the pay URL and the form built above.
			QuavavelBrowser.postUrl(context, "充值",
					UrlBuilder.getPayUrl(context), nvps,
					5, null, null);

			// For account type 4 a dialog is shown as well as the browser page, after the page has
			// been requested.
			if (session.getAccountType() == 4) {
				PayDialogHelper.show(context);
			}
		} catch (Throwable e) {
			// Failures are only logged; no pay callback reports them to the caller.
			Logger.logException(e);
		}
	}
}
