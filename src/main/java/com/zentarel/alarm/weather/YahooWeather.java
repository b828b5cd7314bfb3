/*
 * Weather lookup runs as a shared singleton whose timeouts are reset on each getInstance call.
 * queryYahooWeatherByGPS asks UserLocationUtils for a fix, moves the result to the main thread
 * through a Handler, and then either shows the location-settings view or starts a WeatherTask. The
 * task reads the host setting, downloads and parses the JSON off the main thread, and delivers a
 * WeatherInfo or null to the listener. setweatherfactory must be called before any query, because
 * both no-location paths call the factory.
 */
package com.zentarel.alarm.weather;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zentarel.alarm.noticeview.WeatherFactory;

/**
 * Finds the phone's location, fetches the weather there from the weather service and hands it to
 * the listener on the main thread, or null when the fetch fails. Without a location fix the weather
 * card shows the location-settings view instead. The service host is the setting
 * "yahooweatherhost"; it answers GET /forecast?lat=LAT&amp;lon=LON with JSON {"city", "code",
 * "text", "tempC", "tempF", "forecast": [{"code", "lowC", "highC", "lowF", "highF"}, today first]}.
 */
public class YahooWeather {

	public enum SEARCH_MODE {
		GPS
	}

	private static YahooWeather mInstance;
	private int connectTimeout;
	private int socketTimeout;
	private WeatherFactory weatherfactory;

	/**
	 * The task reads these fields when it opens its connection, so the values from the latest
	 * getInstance call apply.
	 */
	public static YahooWeather getInstance(int connectTimeout, int socketTimeout) {
		if (mInstance == null) {
			mInstance = new YahooWeather();
		}
		mInstance.connectTimeout = connectTimeout;
		mInstance.socketTimeout = socketTimeout;
		return mInstance;
	}

	public void setweatherfactory(WeatherFactory weatherfactory) {
		this.weatherfactory = weatherfactory;
	}

	/** The location always comes from GPS. */
	public void setSearchMode(SEARCH_MODE searchMode) {
	}

	public void queryYahooWeatherByGPS(final Context context,
			final YahooWeatherInfoListener listener) {
		// Posting through the main looper lets the location callback arrive on any thread, while
		// view changes and AsyncTask.execute still happen on the main thread.
		final Handler mainhandler = new Handler(Looper.getMainLooper());
		boolean started = new UserLocationUtils().findUserLocation(context,
				new UserLocationUtils.LocationResult() {
					@Override
					public void gotLocation(final Location location) {
						mainhandler.post(new Runnable() {
							@Override
							public void run() {
								if (location == null) {
									weatherfactory.showsetlocationview();
								} else {
									new WeatherTask(context, listener).execute(location);
								}
							}
						});
					}
				});
		// false means the location search did not start, so the settings view is shown at once.
		if (!started) {
			weatherfactory.showsetlocationview();
		}
	}

	private class WeatherTask extends AsyncTask<Location, Void, WeatherInfo> {
		private final String host;
		private final YahooWeatherInfoListener listener;

		WeatherTask(Context context, YahooWeatherInfoListener listener) {
			host = context.getSharedPreferences("com.zentarel.alarm_preferences",
					Context.MODE_MULTI_PROCESS).getString("yahooweatherhost",
					"http://query.yahooapis.com");
			this.listener = listener;
		}

		@Override
		protected WeatherInfo doInBackground(Location... locations) {
			try {
				URL url = new URL(host + "/forecast?lat=" + locations[0].getLatitude()
						+ "&lon=" + locations[0].getLongitude());
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(socketTimeout);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = null;
				try {
					in = connection.getInputStream();
					byte[] buffer = new byte[4096];
					// The loop stops when read returns 0 or less; -1 marks the end of the stream.
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
				} finally {
					if (in != null) {
						in.close();
					}
					// This runs in finally, so the connection is released even when reading
					// throws.
					connection.disconnect();
				}
				return parse(new JSONObject(body.toString("UTF-8")));
			} catch (Exception e) {
				// Every failure in connecting, reading or parsing, including a missing JSON key,
				// is returned as null.
				return null;
			}
		}

		@Override
		protected void onPostExecute(WeatherInfo info) {
			// Runs on the main thread with the parsed info, or with null on failure.
			listener.gotWeatherInfo(info);
		}
	}

	private static WeatherInfo parse(JSONObject json) throws Exception {
		WeatherInfo info = new WeatherInfo();
		info.locationCity = json.getString("city");
		info.currentCode = json.getInt("code");
		info.currentText = json.getString("text");
		info.currentTempC = json.getInt("tempC");
		info.currentTempF = json.getInt("tempF");
		JSONArray days = json.getJSONArray("forecast");
		// Starts at 1 to skip today's entry, so a forecast array of length 5 yields four days, and
		// a length of 0 or 1 leaves the list empty.
		for (int i = 1; i < days.length(); i++) {
			JSONObject day = days.getJSONObject(i);
			WeatherInfo.ForecastInfo forecast = new WeatherInfo.ForecastInfo();
			forecast.forecastCode = day.getInt("code");
			forecast.forecastTempLowC = day.getInt("lowC");
			forecast.forecastTempHighC = day.getInt("highC");
			forecast.forecastTempLowF = day.getInt("lowF");
			forecast.forecastTempHighF = day.getInt("highF");
			info.forecastInfoList.add(forecast);
		}
		return info;
	}
}
