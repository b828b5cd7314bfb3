package com.zentarel.alarm.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather at one place: the current condition and the forecast of the days after today.
 * Condition codes are Yahoo's (0..47).
 */
public class WeatherInfo {

	String locationCity;
	int currentCode;
	String currentText;
	int currentTempC;
	int currentTempF;
	final List<ForecastInfo> forecastInfoList = new ArrayList<ForecastInfo>();

	public String getLocationCity() {
		return locationCity;
	}

	public int getCurrentCode() {
		return currentCode;
	}

	public String getCurrentText() {
		return currentText;
	}

	public int getCurrentTempC() {
		return currentTempC;
	}

	public int getCurrentTempF() {
		return currentTempF;
	}

	public List<ForecastInfo> getForecastInfoList() {
		return forecastInfoList;
	}

	/**
	 * One day of the forecast.
	 */
	public static class ForecastInfo {
		int forecastCode;
		int forecastTempLowC;
		int forecastTempHighC;
		int forecastTempLowF;
		int forecastTempHighF;

		public int getForecastCode() {
			return forecastCode;
		}

		public int getForecastTempLowC() {
			return forecastTempLowC;
		}

		public int getForecastTempHighC() {
			return forecastTempHighC;
		}

		public int getForecastTempLowF() {
			return forecastTempLowF;
		}

		public int getForecastTempHighF() {
			return forecastTempHighF;
		}
	}
}
