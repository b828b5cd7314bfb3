/*
 * Callback through which a finished WeatherInfo result is handed to its listener.
 */
package com.zentarel.alarm.weather;

public abstract interface YahooWeatherInfoListener {
	public abstract void gotWeatherInfo(WeatherInfo weatherInfo);
}
