/*
 * Builds the weather card for the notice screen and hands it to a Weatherdone listener, or a
 * prompt view when the network or location is unavailable. getWeatherView decides whether cached
 * values in shared preferences are fresh enough; if so it redraws them, otherwise it fetches new
 * data, from Baidu by location for the zh_CN locale or from YahooWeather by GPS for every other
 * locale. Both fetch paths fill the same string fields that the cached path reads, draw them into
 * the inflated layout, and save them back through storeweatherinfo. The Baidu request runs on a
 * worker thread and returns through weatherhandler. setweatherlistener, and setfather for the
 * prompt buttons, must be called before getWeatherView, because results are delivered only through
 * mWeatherdone.
 */
package com.zentarel.alarm.noticeview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.pay.InstantPay;
import com.zentarel.alarm.pay.PayDialogFactory;
import com.zentarel.alarm.set.SmartipActivity;
import com.zentarel.alarm.weather.UserLocationUtils;
import com.zentarel.alarm.weather.WeatherInfo;
import com.zentarel.alarm.weather.YahooWeather;
import com.zentarel.alarm.weather.YahooWeatherInfoListener;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WeatherFactory {
	private Context mContext;
	/**
	 * Receives every finished view: the weather card, the network or location prompt, or null when
	 * Yahoo returns no data; getWeatherView can reach it synchronously on the cached non-zh_CN
	 * path, so it must be set first.
	 */
	private Weatherdone mWeatherdone;
	private SharedPreferences noticepreference;
	private TextView citytext;
	private ImageView weatherimage;
	private TextView infotext;
	private ImageView secondimage;
	private TextView secondtemtext;
	private TextView thirdtemtext;
	private ImageView thirdimage;
	private TextView temperaturetext;
	/**
	 * Display values shared by the Baidu worker, the Yahoo listener, the cache loader and the two
	 * render methods; they are also the exact strings written to preferences, so each render
	 * method must read them in the format that the matching fetch path writes.
	 */
	private String wcity, winfo1, wtemper, secondtem, thirdtem, secondimageflag,
			thirdimageflag;
	private String wimage1, wimage2;
	private TextView logotext;
	private Button appbtn;
	private NoticeViewFactory noticeviewfactory;
	private LinearLayout otherdaylayout;
	private TextView weatherlinetext;
	/**
	 * Bottom padding in pixels applied to the forecast row and logo text once payment is made; it
	 * is 10dp converted in the constructor.
	 */
	private int paddingbottom;
	private View weatherview;
	/**
	 * Card inflated by getWeatherView; stays null until a call finds the network connected, so the
	 * render methods and setpayview depend on an earlier successful getWeatherView.
	 */
	private String chinaweatheruri;
	private boolean isfahrenheit = false;
	/**
	 * Created with the default constructor, so it is bound to the Looper of the thread that builds
	 * this object; messages sent from the Baidu worker thread therefore run rebackweather or
	 * shownetworkview on that thread, where views may be touched.
	 */
	private Handler weatherhandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 获取天气并设置界面
				rebackweather();
				break;
			case 2:// 弹出提示设置网络的界面
				shownetworkview();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Time of the last saved fetch in epoch milliseconds, read once in the constructor; 0 when
	 * nothing has been saved, which makes the first check always ask for new data.
	 */
	private long lasttime = 0;
	/**
	 * Temperature unit used for the cached values (true means Fahrenheit); getWeatherView compares
	 * it with the current setting so a change of unit forces a new fetch instead of showing
	 * numbers in the old unit.
	 */
	private boolean temtype;
	/**
	 * Set by getWeatherView on each call; rebackweather saves to preferences only when it is true,
	 * so cached values redrawn from preferences do not reset the saved timestamp.
	 */
	boolean needgetnew = true;
	private Typeface tf;
	/**
	 * Refresh interval in hours from the preference list; the freshness check adds one hour to it.
	 */
	private int refreshtime;
	private Typeface tf1;
	private Typeface lighttf;

	/**
	 * Loads the unit, last-fetch time, interval and cached unit from the preferences file opened
	 * in multi-process mode, and loads the three typefaces from assets once so each inflated view
	 * can reuse them.
	 */
	public WeatherFactory(Context context) {// 构造函数里初始化类
		mContext = context;
		noticepreference = mContext.getSharedPreferences(
				"com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		isfahrenheit = noticepreference.getBoolean("weathertem", false);
		// 本地获取上次天气情况的时间，刷新间隔，温度单位
		lasttime = noticepreference.getLong("weatherlasttime", 0);
		// The interval is stored as a string, so it is parsed here with "2" as the default; a
		// non-numeric stored value would throw from the constructor.
		refreshtime = Integer.parseInt(noticepreference.getString(
				"weatherrefreshtime", "2"));
		temtype = noticepreference.getBoolean("temtype", false);
		AssetManager mgr = mContext.getAssets();// 得到AssetManager
		tf = Typeface.createFromAsset(mgr, "fonts/RobotoCondensed-Bold.ttf");
		tf1 = Typeface.createFromAsset(mgr, "fonts/helight.ttf");
		lighttf = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels with rounding: density 2.0 gives 10*2.0+0.5 = 20.5, truncated to
		// 20; density 1.5 gives 15.5, truncated to 15.
		paddingbottom = (int) (10.0f * scale + 0.5f);
	}

	public void setfather(NoticeViewFactory c) {// 设置父类间的对话联系

		noticeviewfactory = c;
	}

	/**
	 * Returns true only when an active network exists, reports itself connected and its state is
	 * CONNECTED; a missing ConnectivityManager, a null active network or any exception all give
	 * false.
	 */
	private boolean isnetworkconnect() {// 判断网络是否连接
		boolean isconnectnetwork = false;
		try {
			ConnectivityManager connectivitymanager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivitymanager != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivitymanager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						// 判断当前网络是否已经连接
						isconnectnetwork = true;
					}
				} else {
					isconnectnetwork = false;
				}
			}
		} catch (Exception ex) {
			isconnectnetwork = false;
		}
		return isconnectnetwork;
	}

	/**
	 * Inflates the prompt shown when there is no connection and passes it to mWeatherdone in place
	 * of the weather card; it is called from getWeatherView, getyahooweather and from the handler
	 * after a failed Baidu request.
	 */
	private void shownetworkview() {// 显示提示网络设置对话
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View setnetworkview = inflater.inflate(
				R.layout.smartipnetworksetlayout, null);
		Button setnewworkbtn = (Button) setnetworkview
				.findViewById(R.id.setlocationbtn);
		setnewworkbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View bt) {
				try {
					// Calls into the parent factory before leaving for system settings; any
					// exception, including a null parent when setfather was never called, is
					// swallowed and the settings screen is then not opened.
					noticeviewfactory.setnewstate(0);
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
					mContext.startActivity(intent);
				} catch (Exception ex) {
				}
			}
		});
		ImageButton smartbtn = (ImageButton) setnetworkview
				.findViewById(R.id.smartipsetbtn);
		smartbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens SmartipActivity; the transition call below casts mContext to MainActivity,
				// so this view only works when the factory was built with that activity.
				Intent intent = new Intent();
				intent.setClass(mContext, SmartipActivity.class);
				mContext.startActivity(intent);
				((MainActivity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		TextView contenttext = (TextView) setnetworkview
				.findViewById(R.id.contenttext);
		TextView smartiptext = (TextView) setnetworkview
				.findViewById(R.id.smartiptitle);
		contenttext.setTypeface(lighttf);
		smartiptext.setTypeface(tf);
		// The prompt replaces the card; none of the card fields are set on this path.
		mWeatherdone.returnview(setnetworkview);
	}

	/**
	 * Applies the paid layout to a card that is already shown. Before getWeatherView has inflated
	 * the card the fields are null, and the resulting exception is swallowed, so calling early
	 * does nothing.
	 */
	public void setpayview() {// 付款后调整天气界面
		try {
			if (InstantPay.ispay) {
				otherdaylayout.setPadding(0, 0, 0, paddingbottom);
				logotext.setPadding(0, 0, 0, paddingbottom);
				weatherlinetext.setVisibility(View.GONE);
				appbtn.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Entry point. Works out freshness, checks the network, inflates and binds the card, then
	 * either starts a fetch or loads cached strings and renders them; the result always arrives
	 * through mWeatherdone, never as a return value.
	 */
	public void getWeatherView() {// 显示天气view
		isfahrenheit = noticepreference.getBoolean("weathertem", false);
		// 通过判断时间，上次国家，和温度类型，这三个因素来判断是否需要更新天气。
		Calendar calendar = Calendar.getInstance();
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		String weathercountry = noticepreference.getString("weathercountry",
				language + "_" + country);
		// New data is needed when the interval plus one hour has passed, the locale differs from
		// the one saved with the cache, or the unit changed. Example: refreshtime 2 gives 3 hours,
		// so with lasttime L a fetch happens once now exceeds L + 10,800,000 ms.
		if (calendar.getTimeInMillis() > lasttime
				+ ((refreshtime + 1) * 1000L * 60 * 60)
				|| (!weathercountry.equals(language + "_" + country))
				|| temtype != isfahrenheit) {
			needgetnew = true;
		} else {
			needgetnew = false;
		}
		// Even when cached data is fresh, no connection means the prompt is shown and the cache is
		// not drawn.
		boolean isconnect = isnetworkconnect();
		if (!isconnect) {// 如果网络没有连接弹提示对话框
			shownetworkview();
		} else {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new card is inflated on each connected call, so all view fields are rebound here
			// and earlier card references are dropped.
			weatherview = inflater.inflate(R.layout.weatherlayout, null);
			citytext = (TextView) weatherview
					.findViewById(R.id.weathercitytext);
			weatherimage = (ImageView) weatherview
					.findViewById(R.id.weatherimageview);
			infotext = (TextView) weatherview.findViewById(R.id.weatherinfotext);
			temperaturetext = (TextView) weatherview
					.findViewById(R.id.weathertemperature);
			otherdaylayout = (LinearLayout) weatherview
					.findViewById(R.id.otherdaylayout);
			TextView smartiptitle = (TextView) weatherview
					.findViewById(R.id.smartiptitle);
			logotext = (TextView) weatherview.findViewById(R.id.weatherinfocometext);
			appbtn = (Button) weatherview.findViewById(R.id.gotoappbtn);
			appbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击此按钮进入付款
					// 根据不同的语言弹不同对话框，只支持中国大陆和台湾的用户付款
					String language = Locale.getDefault().getLanguage();
					String country = Locale.getDefault().getCountry();
					PayDialogFactory paydialogfactory = new PayDialogFactory(
							mContext);
					// The pay dialog is offered only for the zh_CN and zh_TW locales; every other
					// locale gets the not-supported dialog.
					if ((language + "_" + country).equals("zh_CN")
							|| (language + "_" + country).equals("zh_TW")) {
						paydialogfactory.showpayfirstdialog();
					} else {
						paydialogfactory.shownotsupportdialog();
					}
				}

			});
			weatherlinetext = (TextView) weatherview
					.findViewById(R.id.weatherlinetext);
			// Same paid layout as setpayview, applied to the fresh card at inflation time.
			if (InstantPay.ispay) {
				otherdaylayout.setPadding(0, 0, 0, paddingbottom);
				logotext.setPadding(0, 0, 0, paddingbottom);
				weatherlinetext.setVisibility(View.GONE);
				appbtn.setVisibility(View.GONE);
			}
			smartiptitle.setTypeface(tf);
			temperaturetext.setTypeface(tf1);
			secondimage = (ImageView) weatherview.findViewById(R.id.seconddayimage);
			thirdimage = (ImageView) weatherview.findViewById(R.id.thirddayimage);
			secondtemtext = (TextView) weatherview.findViewById(R.id.secondtemper);
			thirdtemtext = (TextView) weatherview.findViewById(R.id.thirdtemper);
			TextView secondtitle = (TextView) weatherview
					.findViewById(R.id.weahter_second_day_title);
			TextView thirdtitle = (TextView) weatherview
					.findViewById(R.id.weather_third_day_title);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			// 因为本来Calendar周日是第一天所以要作如下转换。
			week = (week + 5) % 7;
			String[] weeks = mContext.getResources()
					.getStringArray(R.array.weeks);
			secondtitle.setText(weeks[(week + 1) % 7]);
			thirdtitle.setText(weeks[(week + 2) % 7]);
			ImageButton setbtn = (ImageButton) weatherview
					.findViewById(R.id.weatherasetbtn);
			setbtn.setOnClickListener(new MyClickListen());
			// The unit is recorded before the fetch starts so that storeweatherinfo later saves
			// the unit the values were fetched in.
			if (needgetnew) {
				// 如果需要更新天气，就更新温度类型。
				temtype = isfahrenheit;
				// 判断国家。以此来判断去哪得到天气信息。
				if ((language + "_" + country).equals("zh_CN")) {
					// zh_CN goes through location lookup and the Baidu request; zh_TW and every
					// other locale take the same Yahoo path.
					getweathercityid();
				} else if ((language + "_" + country).equals("zh_TW")) {
					getyahooweather();
				} else {
					getyahooweather();
				}
			} else {
				// 不需要更新就直接从本地读取上次的天气信息
				wcity = noticepreference.getString("wcity", "");
				wimage1 = noticepreference.getString("wimage1", "");
				wimage2 = noticepreference.getString("wimage2", "");
				winfo1 = noticepreference.getString("winfo1", "");
				wtemper = noticepreference.getString("wtemper", "");
				secondtem = noticepreference.getString("secondtem", "");
				thirdtem = noticepreference.getString("thirdtem", "");
				secondimageflag = noticepreference
						.getString("secondimageflag", "");
				thirdimageflag = noticepreference
						.getString("thirdimageflag", "");
				// Cached zh_CN values go through the handler to rebackweather, which draws
				// Baidu-style codes; other locales are drawn synchronously by rebackothertem,
				// which reads Yahoo numeric codes.
				if ((language + "_" + country).equals("zh_CN")) {
					// 中国是百度的api
					Message message = new Message();
					message.what = 1;
					weatherhandler.sendMessage(message);
				} else {
					// 其他yahoo
					rebackothertem();
				}
			}
		}
	}

	/**
	 * Saves the shared display fields with the unit, the current locale as language_country and
	 * the current time as the last-fetch time, so the next freshness check in a new instance can
	 * use them.
	 */
	private void storeweatherinfo() {// 备份信息，简单说就是存到本地
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		SharedPreferences.Editor editor = noticepreference.edit();
		editor.putString("wcity", wcity);
		editor.putString("wimage1", wimage1);
		editor.putString("wimage2", wimage2);
		editor.putString("winfo1", winfo1);
		editor.putString("wtemper", wtemper);
		editor.putString("secondtem", secondtem);
		editor.putString("thirdtem", thirdtem);
		editor.putString("secondimageflag", secondimageflag);
		editor.putString("thirdimageflag", thirdimageflag);
		editor.putBoolean("temtype", temtype);
		editor.putString("weathercountry", language + "_" + country);
		editor.putLong("weatherlasttime", Calendar.getInstance()
				.getTimeInMillis());
		// commit writes synchronously, so the values are on disk before the card is handed out.
		editor.commit();
	}

	/**
	 * Draws cached Yahoo values. The stored codes are numeric strings; if parsing fails, for
	 * example on an empty cached value, code 23 is used, which maps to the cloudy icon.
	 */
	private void rebackothertem() {
		// 其他类型就是yahoo的类型
		// 重新设置天气信息。
		citytext.setText(wcity);
		try {
			weatherimage
					.setImageResource(getyahoobigimageid(Integer
							.parseInt(wimage1)));
		} catch (Exception ex) {
			weatherimage.setImageResource(getyahoobigimageid(23));
		}

		infotext.setText(winfo1);
		int length;
		Spannable WordtoSpan;
		// Both unit branches shrink the last character of the temperature to 3/5 of the text size.
		// Example: "25˚F" has length 4, so only index 3, the "F", is shrunk. On an empty string
		// the span range is -1..0 and throws; the Celsius branch swallows that and shows the
		// unstyled text.
		if (!isfahrenheit) {
			String temstring = wtemper;
			length = temstring.length();
			WordtoSpan = new SpannableString(temstring);
			try {
				WordtoSpan
						.setSpan(new AbsoluteSizeSpan(
								(int) temperaturetext.getTextSize() * 3 / 5),
								length - 1, length,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception ex) {
			}
			temperaturetext.setText(WordtoSpan);
			secondtemtext.setText(secondtem);
			thirdtemtext.setText(thirdtem);
		} else {
			String temstring = wtemper;
			length = temstring.length();
			WordtoSpan = new SpannableString(temstring);
			WordtoSpan.setSpan(new AbsoluteSizeSpan((int) temperaturetext
					.getTextSize() * 3 / 5), length - 1, length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			temperaturetext.setText(WordtoSpan);
			secondtemtext.setText(secondtem);
			thirdtemtext.setText(thirdtem);
		}
		// The right-hand logo differs by source: tip_weather_logo2 on the Yahoo paths,
		// tip_weather_logo1 on the Baidu path.
		logotext.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				mContext.getResources().getDrawable(
						R.drawable.tip_weather_logo2), null);// 设置右侧图标
		// Both small icons share one try, so a bad second-day code also replaces the third-day
		// icon with code 23.
		try {
			secondimage
					.setImageResource(getyahoolittleimageid(Integer
							.parseInt(secondimageflag)));
			thirdimage
					.setImageResource(getyahoolittleimageid(Integer
							.parseInt(thirdimageflag)));
		} catch (Exception ex) {
			secondimage.setImageResource(getyahoolittleimageid(23));
			thirdimage.setImageResource(getyahoolittleimageid(23));
		}
		mWeatherdone.returnview(weatherview);
	}

	/*
	 * 获取yahoo天气信息
	 */
	private void getyahooweather() {
		// Checked again here because this path can be reached without getWeatherView's check
		// passing first only through that method; a lost connection shows the prompt.
		boolean isconnect = isnetworkconnect();
		if (!isconnect) {// 如果网络没有连接弹提示对话框
			shownetworkview();
		} else {
			// Uses the shared YahooWeather instance in GPS mode; results come back through
			// ForeignWeatherListener.
			YahooWeather mYahooWeather = YahooWeather.getInstance(5000, 5000);
			mYahooWeather.setweatherfactory(this);
			mYahooWeather.setSearchMode(YahooWeather.SEARCH_MODE.GPS);
			mYahooWeather.queryYahooWeatherByGPS(mContext,
					new ForeignWeatherListener());
		}
	}

	/*
	 * 重新设置本地天气信息
	 */
	private void rebackweather() {
		// Draws Baidu values, from a fresh fetch or from the cache. Assumes a non-empty wtemper,
		// since the span range is length-1..length.
		citytext.setText(wcity);
		infotext.setText(winfo1);
		int length = wtemper.length();
		Spannable WordtoSpan = new SpannableString(wtemper);
		WordtoSpan.setSpan(new AbsoluteSizeSpan((int) temperaturetext
				.getTextSize() * 3 / 5), length - 1, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		temperaturetext.setText(WordtoSpan);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int num;
		// Hours 9 through 17 use the day icon code in wimage1 with the day drawables; any other
		// hour uses wimage2 with the night drawables. Both codes go through getstringtoint first.
		if (hour > 8 && hour < 18) {
			num = getstringtoint(wimage1);
			weatherimage.setImageResource(setdayimageview(num));
		} else {
			num = getstringtoint(wimage2);
			weatherimage.setImageResource(setnightimageview(num));
		}
		logotext.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				mContext.getResources().getDrawable(
						R.drawable.tip_weather_logo1), null);
		secondtemtext.setText(secondtem);
		thirdtemtext.setText(thirdtem);
		secondimage.setImageResource(getlittleimageid(getstringtoint(secondimageflag)));
		thirdimage.setImageResource(getlittleimageid(getstringtoint(thirdimageflag)));
		// Saving here stamps a new weatherlasttime and locale only when the values were freshly
		// fetched, not when they came from the cache.
		if (needgetnew) {
			storeweatherinfo();
		}
		// Runs after the optional save, so the saved timestamp is set before the card is
		// delivered.
		mWeatherdone.returnview(weatherview);
	}

	/*
	 * 获取百度天气信息
	 */
	private void getweathercityid() {
		// If location cannot be used at all, the location prompt is shown at once; otherwise the
		// result arrives in ChinaLocationListener, which may still report a null location.
		UserLocationUtils userlocation = new UserLocationUtils();
		boolean coulduselocation = userlocation.findUserLocation(mContext,
				new ChinaLocationListener());
		if (!coulduselocation) {
			showsetlocationview();
		}
	}

	/**
	 * Turns a location fix into the Baidu request URL and starts the worker thread; a null fix
	 * shows the location prompt instead.
	 */
	private class ChinaLocationListener implements UserLocationUtils.LocationResult {
		@Override
		public void gotLocation(Location location) {
			if (location == null) {
				showsetlocationview();
			} else {
				// The host comes from the baiduhost preference with a default, and the location
				// parameter is longitude first, then latitude, comma-separated, with XML output
				// requested.
				chinaweatheruri = mContext.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS).getString("baiduhost", "http://api.map.baidu.com") + "/telematics/v3/weather?location="
						+ location.getLongitude()
						+ ","
						+ location.getLatitude()
						+ "&output=xml&ak=" + "YOUR_BAIDU_API_KEY";
				// A plain thread is started per fix; it shares chinaweatheruri with this listener,
				// so the URL must be set before start.
				new Thread(weatheridrunable).start();
			}
		}

	}

	/**
	 * Inflates the prompt for turning on location services and passes it to mWeatherdone instead
	 * of the card; its buttons behave like the network prompt's, except the first opens location
	 * settings.
	 */
	public void showsetlocationview() {// 显示启用定位服务的界面。
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View setlocationview = inflater.inflate(
				R.layout.smartiplocationsetlayout, null);
		Button setlocationbtn = (Button) setlocationview
				.findViewById(R.id.setlocationbtn);
		setlocationbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View bt) {
				try {
					// As in the network prompt, the parent is notified first and any exception
					// stops the settings screen from opening.
					noticeviewfactory.setnewstate(0);
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					mContext.startActivity(intent);
				} catch (Exception ex) {
				}
			}
		});
		ImageButton smartbtn = (ImageButton) setlocationview
				.findViewById(R.id.smartipsetbtn);
		smartbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SmartipActivity.class);
				mContext.startActivity(intent);
				((MainActivity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		TextView contenttext = (TextView) setlocationview
				.findViewById(R.id.contettext);
		TextView smartiptext = (TextView) setlocationview
				.findViewById(R.id.smartiptitle);
		contenttext.setTypeface(lighttf);
		smartiptext.setTypeface(tf);
		mWeatherdone.returnview(setlocationview);
	}

	/**
	 * Runs off the main thread: fetches and parses the Baidu XML, fills the shared fields, then
	 * posts message 1 to render; any failure or non-success status posts message 2, which shows
	 * the network prompt rather than an error.
	 */
	private Runnable weatheridrunable = new Runnable() {

		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(chinaweatheruri);
			try {

				HttpResponse response = client.execute(request);
				HttpEntity httpEntity = response.getEntity();
				InputStream inputstream = httpEntity.getContent();
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
				try {
					// If the parser does not support this feature the exception is ignored and
					// parsing continues with DOCTYPE allowed.
					factory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				} catch (Exception ex) {
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document weatherDoc = builder.parse(inputstream);
				// If the response has no status element, item(0) returns null and the exception
				// goes to the catch below, ending in message 2.
				Node titlestatus = weatherDoc.getElementsByTagName("status").item(0);// 获取节点值
				String status = titlestatus.getTextContent();
				// Any status other than success sends message 2, the same as a failed request.
				if (status.equals("success")) {
					// Every value is read by fixed child position under the first results element,
					// so any change in element order or whitespace in the response shifts all
					// values and usually ends in an exception and message 2.
					NodeList nodelist = weatherDoc.getElementsByTagName("results")
							.item(0).getChildNodes();
					Node cityitem = nodelist.item(1);
					wcity = cityitem.getFirstChild().getNodeValue();
					String temperature = nodelist.item(3).getChildNodes().item(1)
							.getTextContent();
					// Takes the text between the full-width colon and "℃". Example: "…：25℃" gives
					// "25". If the colon is missing, indexOf returns -1 and the substring starts
					// at 0.
					temperature = temperature.substring(
							temperature.indexOf("：") + 1,
							temperature.indexOf("℃"));
					if (!isfahrenheit) {
						wtemper = temperature + "˚C";
					} else {
						// Integer math truncates toward zero: 25 gives 225/5 + 32 = 77, and -3
						// gives -27/5 = -5, + 32 = 27. A non-integer value throws and posts
						// message 2.
						wtemper = (Integer.parseInt(temperature) * 9 / 5 + 32)
								+ "˚F";
					}
					winfo1 = nodelist.item(3).getChildNodes().item(7)
							.getTextContent();
					wimage1 = nodelist.item(3).getChildNodes().item(3)
							.getTextContent();
					// Keeps the file name without its last four characters. Example: a URL ending
					// in "/name.png" gives "name", the form getstringtoint matches.
					wimage1 = wimage1.substring(wimage1.lastIndexOf("/") + 1,
							wimage1.length() - 4);
					wimage2 = nodelist.item(3).getChildNodes().item(5)
							.getTextContent();
					wimage2 = wimage2.substring(wimage2.lastIndexOf("/") + 1,
							wimage2.length() - 4);
					secondtem = nodelist.item(3).getChildNodes().item(23)
							.getTextContent();
					thirdtem = nodelist.item(3).getChildNodes().item(35)
							.getTextContent();
					secondimageflag = nodelist.item(3).getChildNodes().item(15)
							.getTextContent();
					secondimageflag = secondimageflag.substring(
							secondimageflag.lastIndexOf("/") + 1,
							secondimageflag.length() - 4);
					thirdimageflag = nodelist.item(3).getChildNodes().item(27)
							.getTextContent();
					thirdimageflag = thirdimageflag.substring(
							thirdimageflag.lastIndexOf("/") + 1,
							thirdimageflag.length() - 4);
					// The forecast ranges are read as high ~ low. Example: "28 ~ 19℃" becomes "28
					// ~ 19", splits into ["28", "19"], and is shown low-high as "19-28".
					secondtem = secondtem.replace("℃", "");
					thirdtem = thirdtem.replace("℃", "");
					String[] secondtems = secondtem.split(" ~ ");
					String[] thirdtems = thirdtem.split(" ~ ");
					if (!isfahrenheit) {
						secondtem = secondtems[1] + "-" + secondtems[0];
						thirdtem = thirdtems[1] + "-" + thirdtems[0];
					} else {
						// Same truncating conversion on each bound: 19 gives 171/5 = 34, + 32 =
						// 66, and 28 gives 252/5 = 50, + 32 = 82, so the range becomes "66-82".
						secondtem = (Integer.parseInt(secondtems[1]) * 9 / 5 + 32)
								+ "-"
								+ (Integer.parseInt(secondtems[0]) * 9 / 5 + 32);
						thirdtem = (Integer.parseInt(thirdtems[1]) * 9 / 5 + 32)
								+ "-"
								+ (Integer.parseInt(thirdtems[0]) * 9 / 5 + 32);
					}
					// The fields are all filled before this message is sent, so rebackweather on
					// the handler thread reads a complete set.
					Message message = new Message();
					message.what = 1;
					weatherhandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 2;
					weatherhandler.sendMessage(message);
				}
			} catch (Exception e) {
				// Network, parse, index and number errors all end here and produce the same
				// network prompt as a non-success status.
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				weatherhandler.sendMessage(message);
			} finally {
				// Shuts down the per-request client whether the request succeeded or failed,
				// releasing its connections.
				client.getConnectionManager().shutdown();
			}
		}
	};

	/**
	 * Receives Yahoo results, draws them straight into the card, fills the shared fields in the
	 * form rebackothertem reads, saves them, then delivers the card.
	 */
	private class ForeignWeatherListener implements YahooWeatherInfoListener {

		@Override
		public void gotWeatherInfo(WeatherInfo weatherInfo) {
			if (weatherInfo == null) {
				// A null result is passed on as a null view; nothing is drawn or saved.
				mWeatherdone.returnview(null);
			} else {
				wcity = weatherInfo.getLocationCity();
				// Yahoo gives one current code, so the day and night icon fields hold the same
				// value.
				wimage1 = weatherInfo.getCurrentCode() + "";
				wimage2 = weatherInfo.getCurrentCode() + "";
				winfo1 = weatherInfo.getCurrentText();
				citytext.setText(wcity);
				weatherimage.setImageResource(getyahoobigimageid(weatherInfo
						.getCurrentCode()));
				infotext.setText(weatherInfo.getCurrentText());
				String temstring;
				int length;
				Spannable WordtoSpan;
				// Forecast entries 0 and 1 feed the second and third day; the list must hold at
				// least two entries, or get(1) throws out of this callback.
				if (!isfahrenheit) {
					temstring = weatherInfo.getCurrentTempC() + "˚C";
					wtemper = temstring;
					length = temstring.length();
					WordtoSpan = new SpannableString(temstring);
					WordtoSpan.setSpan(new AbsoluteSizeSpan((int) temperaturetext
							.getTextSize() * 3 / 5), length - 1, length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					temperaturetext.setText(WordtoSpan);
					secondtemtext.setText(weatherInfo.getForecastInfoList()
							.get(0).getForecastTempLowC()
							+ "-"
							+ weatherInfo.getForecastInfoList().get(0)
									.getForecastTempHighC());
					thirdtemtext.setText(weatherInfo.getForecastInfoList()
							.get(1).getForecastTempLowC()
							+ "-"
							+ weatherInfo.getForecastInfoList().get(1)
									.getForecastTempHighC());
					// The forecast strings are read back from the text views, so the cache holds
					// exactly what was shown, in low-high order.
					secondtem = secondtemtext.getText().toString();
					thirdtem = thirdtemtext.getText().toString();
				} else {
					temstring = weatherInfo.getCurrentTempF() + "˚F";
					wtemper = temstring;
					length = temstring.length();
					WordtoSpan = new SpannableString(temstring);
					WordtoSpan.setSpan(new AbsoluteSizeSpan((int) temperaturetext
							.getTextSize() * 3 / 5), length - 1, length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					temperaturetext.setText(WordtoSpan);
					secondtemtext.setText(weatherInfo.getForecastInfoList()
							.get(0).getForecastTempLowF()
							+ "-"
							+ weatherInfo.getForecastInfoList().get(0)
									.getForecastTempHighF());
					thirdtemtext.setText(weatherInfo.getForecastInfoList()
							.get(1).getForecastTempLowF()
							+ "-"
							+ weatherInfo.getForecastInfoList().get(1)
									.getForecastTempHighF());
					secondtem = secondtemtext.getText().toString();
					thirdtem = thirdtemtext.getText().toString();
				}
				logotext.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						mContext.getResources().getDrawable(
								R.drawable.tip_weather_logo2), null);
				secondimage.setImageResource(getyahoolittleimageid(weatherInfo
						.getForecastInfoList().get(0).getForecastCode()));
				thirdimage.setImageResource(getyahoolittleimageid(weatherInfo
						.getForecastInfoList().get(1).getForecastCode()));
				// Codes are stored as decimal strings, which rebackothertem parses back with
				// Integer.parseInt.
				secondimageflag = weatherInfo.getForecastInfoList().get(0)
						.getForecastCode()
						+ "";
				thirdimageflag = weatherInfo.getForecastInfoList().get(1)
						.getForecastCode()
						+ "";
				// Saved on every Yahoo result regardless of needgetnew, which is always true on
				// this path because the Yahoo fetch only starts when new data is needed.
				storeweatherinfo();
				mWeatherdone.returnview(weatherview);
			}
		}

	}

	/**
	 * Settings button on the card; like the prompt buttons it casts mContext to MainActivity for
	 * the transition.
	 */
	private class MyClickListen implements View.OnClickListener {
		public void onClick(View bt) {

			Intent intent = new Intent();
			intent.setClass(mContext, SmartipActivity.class);
			mContext.startActivity(intent);
			((MainActivity) mContext).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Callback for every view this factory produces; a view may be the card, a prompt, or null.
	 */
	public interface Weatherdone {// 设置接口用于返回数据

		public void returnview(View view);
	}

	public void setweatherlistener(Weatherdone weatherdone) {

		mWeatherdone = weatherdone;
	}

	/**
	 * 分析百度天气返回的信息。并返回信息类型代码
	 */
	private int getstringtoint(String values) {
		// Maps a Baidu icon name or numeric string to an index for the icon tables. Checks run in
		// order and the first match wins, so exact matches come before the contains checks.
		// Example: "xiaoyu" or "8" gives 7, which setdayimageview draws as lightrain; a longer
		// name that only contains "xiaoyu" gives 21, also lightrain.
		int key = 0;
		if (values.equals("qing") || values.equals("1") || values.equals("2")) {
			key = 0;
		} else if (values.equals("duoyun") || values.equals("5") || values.equals("6")) {
			key = 1;
		} else if (values.equals("yin") || values.equals("3") || values.equals("4")) {
			key = 2;
		} else if (values.equals("zhenyu")) {
			key = 3;
		} else if (values.equals("leizhenyu") || values.equals("15")) {
			key = 4;
		} else if (values.equals("leizhenyubanyoubingbao") || values.equals("16")) {
			key = 5;
		} else if (values.equals("yujiaxue") || values.equals("14")) {
			key = 6;
		} else if (values.equals("xiaoyu") || values.equals("8")) {
			key = 7;
		} else if (values.equals("zhongyu") || values.equals("9")) {
			key = 8;
		} else if (values.equals("dayu") || values.equals("10")) {
			key = 9;
		} else if (values.equals("baoyu") || values.equals("11")) {
			key = 10;
		} else if (values.equals("dabaoyu") || values.equals("12")
				|| values.equals("13")) {
			key = 11;
		} else if (values.equals("tedabaoyu")) {
			key = 12;
		} else if (values.equals("zhenxue")) {
			key = 13;
		} else if (values.equals("xiaoxue") || values.equals("17")) {
			key = 14;
		} else if (values.equals("zhongxue") || values.equals("18")) {
			key = 15;
		} else if (values.equals("daxue") || values.equals("19")) {
			key = 16;
		} else if (values.equals("baoxue") || values.equals("20")) {
			key = 17;
		} else if (values.equals("wu")) {
			key = 18;
		} else if (values.equals("dongyu")) {
			key = 19;
		} else if (values.equals("shachenbao")) {
			key = 20;
		} else if (values.contains("xiaoyu")) {
			key = 21;
		} else if (values.contains("zhongyu")) {
			key = 22;
		} else if (values.contains("dayu")) {
			key = 23;
		} else if (values.contains("baoyu")) {
			key = 24;
		} else if (values.contains("dabaoyu")) {
			key = 25;
		} else if (values.contains("xiaoxue")) {
			key = 26;
		} else if (values.contains("zhongxue")) {
			key = 27;
		} else if (values.contains("daxue")) {
			key = 28;
		} else if (values.equals("fuchen") || values.equals("21")) {
			key = 29;
		} else if (values.equals("yangsha") || values.equals("22")) {
			key = 30;
		} else if (values.equals("qiangshachenbao") || values.equals("23")
				|| values.equals("24")) {
			key = 31;
		} else if (values.equals("mai") || values.equals("7")) {
			// The one index outside 0..31; the icon tables have a matching case 53.
			key = 53;
		}
		// Any unmatched value returns 0, which the day and night tables draw as the sunny icons
		// and the small table as sunny_s.
		return key;
	}

	/**
	 * Turns a getstringtoint index into a large day icon; indices without a case keep the sunny
	 * default.
	 */
	private int setdayimageview(int num) {// 根据传的值，设置图标
		int id = R.drawable.sunny;
		switch (num) {
		case 0:
			id = R.drawable.sunny;
			break;
		case 1:
			id = R.drawable.cloudy;
			break;
		case 2:
			id = R.drawable.overcast;
			break;
		case 3:
			id = R.drawable.shower;
			break;
		case 4:
			id = R.drawable.thunderrain;
			break;
		case 5:
			id = R.drawable.thunderandicerain;
			break;
		case 6:
			id = R.drawable.snowrain;
			break;
		case 7:
			id = R.drawable.lightrain;
			break;
		case 8:
			id = R.drawable.moderaterain;
			break;
		case 9:
			id = R.drawable.heavyrain;
			break;
		case 10:
			id = R.drawable.heavyrain;
			break;
		case 11:
			id = R.drawable.heavyrain;
			break;
		case 12:
			id = R.drawable.heavyrain;
			break;
		case 13:
			id = R.drawable.snowshower;
			break;
		case 14:
			id = R.drawable.littlesnow;
			break;
		case 15:
			id = R.drawable.moderatesnow;
			break;
		case 16:
			id = R.drawable.heavysnow;
			break;
		case 17:
			id = R.drawable.heavysnow;
			break;
		case 18:
			id = R.drawable.fog;
			break;
		case 19:
			id = R.drawable.icerain;
			break;
		case 20:
			id = R.drawable.sandstorm;
			break;
		case 21:
			id = R.drawable.lightrain;
			break;
		case 22:
			id = R.drawable.moderaterain;
			break;
		case 23:
			id = R.drawable.heavyrain;
			break;
		case 24:
			id = R.drawable.heavyrain;
			break;
		case 25:
			id = R.drawable.heavyrain;
			break;
		case 26:
			id = R.drawable.littlesnow;
			break;
		case 27:
			id = R.drawable.moderatesnow;
			break;
		case 28:
			id = R.drawable.heavysnow;
			break;
		case 29:
			id = R.drawable.floatingdust;
			break;
		case 30:
			id = R.drawable.blowingsand;
			break;
		case 31:
			id = R.drawable.sandstorm;
			break;
		case 53:
			id = R.drawable.haze;
			break;

		}
		return id;
	}

	/**
	 * Night version of setdayimageview: only indices 0, 1, 3 and 13 differ, using the _night
	 * drawables; the rest match the day table.
	 */
	private int setnightimageview(int num) {
		int id = R.drawable.sunny;
		switch (num) {
		case 0:
			id = R.drawable.sunny_night;
			break;
		case 1:
			id = R.drawable.cloudy_night;
			break;
		case 2:
			id = R.drawable.overcast;
			break;
		case 3:
			id = R.drawable.shower_night;
			break;
		case 4:
			id = R.drawable.thunderrain;
			break;
		case 5:
			id = R.drawable.thunderandicerain;
			break;
		case 6:
			id = R.drawable.snowrain;
			break;
		case 7:
			id = R.drawable.lightrain;
			break;
		case 8:
			id = R.drawable.moderaterain;
			break;
		case 9:
			id = R.drawable.heavyrain;
			break;
		case 10:
			id = R.drawable.heavyrain;
			break;
		case 11:
			id = R.drawable.heavyrain;
			break;
		case 12:
			id = R.drawable.heavyrain;
			break;
		case 13:
			id = R.drawable.snowshower_night;
			break;
		case 14:
			id = R.drawable.littlesnow;
			break;
		case 15:
			id = R.drawable.moderatesnow;
			break;
		case 16:
			id = R.drawable.heavysnow;
			break;
		case 17:
			id = R.drawable.heavysnow;
			break;
		case 18:
			id = R.drawable.fog;
			break;
		case 19:
			id = R.drawable.icerain;
			break;
		case 20:
			id = R.drawable.sandstorm;
			break;
		case 21:
			id = R.drawable.lightrain;
			break;
		case 22:
			id = R.drawable.moderaterain;
			break;
		case 23:
			id = R.drawable.heavyrain;
			break;
		case 24:
			id = R.drawable.heavyrain;
			break;
		case 25:
			id = R.drawable.heavyrain;
			break;
		case 26:
			id = R.drawable.littlesnow;
			break;
		case 27:
			id = R.drawable.moderatesnow;
			break;
		case 28:
			id = R.drawable.heavysnow;
			break;
		case 29:
			id = R.drawable.floatingdust;
			break;
		case 30:
			id = R.drawable.blowingsand;
			break;
		case 31:
			id = R.drawable.sandstorm;
			break;
		case 53:
			id = R.drawable.haze;
			break;

		}
		return id;
	}

	/**
	 * Small-icon table for the Baidu forecast days, indexed like the large tables; indices without
	 * a case fall back to cloudy_s.
	 */
	private int getlittleimageid(int num) {
		int id = R.drawable.cloudy_s;
		switch (num) {
		case 0:
			id = R.drawable.sunny_s;
			break;
		case 1:
			id = R.drawable.cloudy_s;
			break;
		case 2:
			id = R.drawable.overcast_s;
			break;
		case 3:
			id = R.drawable.shower_s;
			break;
		case 4:
			id = R.drawable.thunderrain_s;
			break;
		case 5:
			id = R.drawable.thunderandicerain_s;
			break;
		case 6:
			id = R.drawable.snowrain_s;
			break;
		case 7:
			id = R.drawable.lightrain_s;
			break;
		case 8:
			id = R.drawable.moderaterain_s;
			break;
		case 9:
			id = R.drawable.heavyrain_s;
			break;
		case 10:
			id = R.drawable.heavyrain_s;
			break;
		case 11:
			id = R.drawable.heavyrain_s;
			break;
		case 12:
			id = R.drawable.heavyrain_s;
			break;
		case 13:
			id = R.drawable.snowshower_s;
			break;
		case 14:
			id = R.drawable.littlesnow_s;
			break;
		case 15:
			id = R.drawable.moderatesnow_s;
			break;
		case 16:
			id = R.drawable.heavysnow_s;
			break;
		case 17:
			id = R.drawable.heavysnow_s;
			break;
		case 18:
			id = R.drawable.fog_s;
			break;
		case 19:
			id = R.drawable.icerain_s;
			break;
		case 20:
			id = R.drawable.sandstorm_s;
			break;
		case 21:
			id = R.drawable.lightrain_s;
			break;
		case 22:
			id = R.drawable.moderaterain_s;
			break;
		case 23:
			id = R.drawable.heavyrain_s;
			break;
		case 24:
			id = R.drawable.heavyrain_s;
			break;
		case 25:
			id = R.drawable.heavyrain_s;
			break;
		case 26:
			id = R.drawable.littlesnow_s;
			break;
		case 27:
			id = R.drawable.moderatesnow_s;
			break;
		case 28:
			id = R.drawable.heavysnow_s;
			break;
		case 29:
			id = R.drawable.floatingdust_s;
			break;
		case 30:
			id = R.drawable.blowingsand_s;
			break;
		case 31:
			id = R.drawable.sandstorm_s;
			break;
		case 53:
			id = R.drawable.haze_s;
			break;
		}
		return id;
	}

	/**
	 * Maps a Yahoo condition code to a large icon. Codes 0 through 47 have cases; any other code
	 * leaves id at 0, which is not a drawable resource.
	 */
	private int getyahoobigimageid(int num) {
		int id = 0;
		switch (num) {
		case 0:
			id = R.drawable.sandstorm;
			break;
		case 1:
			id = R.drawable.tropicalstorm;
			break;
		case 2:
			id = R.drawable.tropicalstorm;
			break;
		case 3:
			id = R.drawable.thunderandicerain;
			break;
		case 4:
			id = R.drawable.thunderandicerain;
			break;
		case 5:
			id = R.drawable.snowrain;
			break;
		case 6:
			id = R.drawable.icerain;
			break;
		case 7:
			id = R.drawable.snowrain;
			break;
		case 8:
			id = R.drawable.icerain;
			break;
		case 9:
			id = R.drawable.lightrain;
			break;
		case 10:
			id = R.drawable.icerain;
			break;
		case 11:
			id = R.drawable.shower;
			break;
		case 12:
			id = R.drawable.shower;
			break;
		case 13:
			id = R.drawable.snowshower;
			break;
		case 14:
			id = R.drawable.snowshower;
			break;
		case 15:
			id = R.drawable.moderatesnow;
			break;
		case 16:
			id = R.drawable.littlesnow;
			break;
		case 17:
			id = R.drawable.thunderandicerain;
			break;
		case 18:
			id = R.drawable.snowrain;
			break;
		case 19:
			id = R.drawable.floatingdust;
			break;
		case 20:
			id = R.drawable.fog;
			break;
		case 21:
			id = R.drawable.haze;
			break;
		case 22:
			id = R.drawable.haze;
			break;
		case 23:
			id = R.drawable.cloudy;
			break;
		case 24:
			id = R.drawable.cloudy;
			break;
		case 25:
			id = R.drawable.cold;
			break;
		case 26:
			id = R.drawable.overcast;
			break;

		case 27:
			id = R.drawable.cloudy_night;
			break;
		case 28:
			id = R.drawable.cloudy;
			break;
		case 29:
			id = R.drawable.cloudy_night;
			break;
		case 30:
			id = R.drawable.cloudy;
			break;
		case 31:
			id = R.drawable.sunny_night;
			break;
		case 32:
			id = R.drawable.sunny;
			break;
		case 33:
			id = R.drawable.sunny_night;
			break;
		case 34:
			id = R.drawable.sunny;
			break;

		case 35:
			id = R.drawable.thunderandicerain;
			break;
		case 36:
			id = R.drawable.hot;
			break;
		case 37:
			id = R.drawable.thunderandicerain;
			break;
		case 38:
			id = R.drawable.thunderandicerain;
			break;
		case 39:
			id = R.drawable.thunderandicerain;
			break;
		case 40:
			id = R.drawable.shower;
			break;
		case 41:
			id = R.drawable.heavysnow;
			break;
		case 42:
			id = R.drawable.snowshower;
			break;
		case 43:
			id = R.drawable.heavysnow;
			break;
		case 44:
			id = R.drawable.cloudy;
			break;
		case 45:
			id = R.drawable.thunderandicerain;
			break;
		case 46:
			id = R.drawable.snowshower;
			break;
		case 47:
			id = R.drawable.thunderandicerain;
			break;
		}
		return id;
	}

	/**
	 * Small-icon counterpart of getyahoobigimageid, with the same code cases and the same 0 result
	 * for codes outside 0..47.
	 */
	private int getyahoolittleimageid(int num) {
		int id = 0;
		switch (num) {
		case 0:
			id = R.drawable.sandstorm_s;
			break;
		case 1:
			id = R.drawable.tropicalstorm_s;
			break;
		case 2:
			id = R.drawable.tropicalstorm_s;
			break;
		case 3:
			id = R.drawable.thunderandicerain_s;
			break;
		case 4:
			id = R.drawable.thunderandicerain_s;
			break;
		case 5:
			id = R.drawable.snowrain_s;
			break;
		case 6:
			id = R.drawable.icerain_s;
			break;
		case 7:
			id = R.drawable.snowrain_s;
			break;
		case 8:
			id = R.drawable.icerain_s;
			break;
		case 9:
			id = R.drawable.lightrain_s;
			break;
		case 10:
			id = R.drawable.icerain_s;
			break;
		case 11:
			id = R.drawable.shower_s;
			break;
		case 12:
			id = R.drawable.shower_s;
			break;
		case 13:
			id = R.drawable.snowshower_s;
			break;
		case 14:
			id = R.drawable.snowshower_s;
			break;
		case 15:
			id = R.drawable.moderatesnow_s;
			break;
		case 16:
			id = R.drawable.littlesnow_s;
			break;
		case 17:
			id = R.drawable.thunderandicerain_s;
			break;
		case 18:
			id = R.drawable.snowrain_s;
			break;
		case 19:
			id = R.drawable.floatingdust_s;
			break;
		case 20:
			id = R.drawable.fog_s;
			break;
		case 21:
			id = R.drawable.haze_s;
			break;
		case 22:
			id = R.drawable.haze_s;
			break;
		case 23:
			id = R.drawable.cloudy_s;
			break;
		case 24:
			id = R.drawable.cloudy_s;
			break;
		case 25:
			id = R.drawable.cold_s;
			break;
		case 26:
			id = R.drawable.overcast_s;
			break;
		case 27:
			id = R.drawable.cloudy_night_s;
			break;
		case 28:
			id = R.drawable.cloudy_s;
			break;
		case 29:
			id = R.drawable.cloudy_night_s;
			break;
		case 30:
			id = R.drawable.cloudy_s;
			break;
		case 31:
			id = R.drawable.sunny_night_s;
			break;
		case 32:
			id = R.drawable.sunny_s;
			break;
		case 33:
			id = R.drawable.sunny_night_s;
			break;
		case 34:
			id = R.drawable.sunny_s;
			break;

		case 35:
			id = R.drawable.thunderandicerain_s;
			break;
		case 36:
			id = R.drawable.hot_s;
			break;
		case 37:
			id = R.drawable.thunderandicerain_s;
			break;
		case 38:
			id = R.drawable.thunderandicerain_s;
			break;
		case 39:
			id = R.drawable.thunderandicerain_s;
			break;
		case 40:
			id = R.drawable.shower_s;
			break;
		case 41:
			id = R.drawable.heavysnow_s;
			break;
		case 42:
			id = R.drawable.snowshower_s;
			break;
		case 43:
			id = R.drawable.heavysnow_s;
			break;
		case 44:
			id = R.drawable.cloudy_s;
			break;
		case 45:
			id = R.drawable.thunderandicerain_s;
			break;
		case 46:
			id = R.drawable.snowshower_s;
			break;
		case 47:
			id = R.drawable.thunderandicerain_s;
			break;
		}
		return id;
	}
}
