// Stand-in for the web services the app calls (Google reverse geocoding, which the AMap geocoder stand-in asks too, Baidu and Yahoo weather): one HTTP server on 127.0.0.1 answering from a data file of places and forecasts.
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file has, per place, a line "place|latitude|longitude|address|city|Chinese city
 * name|temperature now in °C" and then three lines, today first, "day|Baidu icon name|Chinese
 * text|Yahoo condition code|English text|low °C|high °C|Chinese wind text". Each request gets the
 * place nearest to the location it names:
 * <ul>
 * <li>GET /maps/api/geocode/json?latlng=LAT,LNG (Google geocoding JSON, results[0].formatted_address)</li>
 * <li>GET /telematics/v3/weather?location=LNG,LAT&amp;output=xml (Baidu weather XML)</li>
 * <li>GET /forecast?lat=LAT&amp;lon=LNG: {"city", "code", "text", "tempC", "tempF", "forecast":
 * [{"code", "text", "lowC", "highC", "lowF", "highF"} for today and the next two days]}</li>
 * </ul>
 */
public class WebServices implements HttpHandler {
	private static final String[] WEEKDAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private static String base;
	private final List<String[]> places = new ArrayList<String[]>();
	private final Map<String[], List<String[]>> days = new HashMap<String[], List<String[]>>();

	private WebServices(List<String> lines) {
		String[] place = null;
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("place")) {
				place = f;
				places.add(f);
				days.put(f, new ArrayList<String[]>());
			} else if (f[0].equals("day") && place != null) {
				days.get(place).add(f);
			}
		}
	}

	/** Starts the server once for this process and gives its address, e.g. http://127.0.0.1:41234. */
	public static synchronized String start(List<String> lines) throws IOException {
		if (base == null) {
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new WebServices(lines));
			// started from a daemon thread, so its dispatcher thread is a daemon too and does not keep
			// the process alive
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					server.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return base;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String body = null, type = "application/json; charset=UTF-8";
		try {
			if (path.equals("/maps/api/geocode/json") && query.containsKey("latlng")) {
				String[] ll = query.get("latlng").split(",");
				body = google(nearest(ll[0], ll[1]));
			} else if (path.equals("/telematics/v3/weather") && query.containsKey("location")) {
				String[] ll = query.get("location").split(",");
				body = baidu(nearest(ll[1], ll[0]));
				type = "text/xml; charset=UTF-8";
			} else if (path.equals("/forecast") && query.containsKey("lat") && query.containsKey("lon")) {
				body = forecast(nearest(query.get("lat"), query.get("lon")));
			}
		} catch (RuntimeException e) {
			body = null;
		} catch (JSONException e) {
			body = null;
		}
		byte[] bytes = (body == null ? "bad request" : body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : type);
		exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String[] nearest(String lat, String lng) {
		double la = Math.toRadians(Double.parseDouble(lat.trim())), lo = Math.toRadians(Double.parseDouble(lng.trim()));
		String[] best = null;
		double bestAngle = Double.MAX_VALUE;
		for (String[] p : places) {
			double pla = Math.toRadians(Double.parseDouble(p[1])), plo = Math.toRadians(Double.parseDouble(p[2]));
			double cos = Math.sin(la) * Math.sin(pla) + Math.cos(la) * Math.cos(pla) * Math.cos(lo - plo);
			double angle = Math.acos(Math.max(-1, Math.min(1, cos)));
			if (angle < bestAngle) {
				bestAngle = angle;
				best = p;
			}
		}
		return best;
	}

	private static String google(String[] p) throws JSONException {
		JSONObject out = new JSONObject().put("results", new JSONArray()).put("status", "ZERO_RESULTS");
		if (p != null) {
			JSONObject location = new JSONObject().put("lat", Double.parseDouble(p[1])).put("lng", Double.parseDouble(p[2]));
			out.getJSONArray("results").put(new JSONObject().put("formatted_address", p[3])
					.put("geometry", new JSONObject().put("location", location)));
			out.put("status", "OK");
		}
		return out.toString();
	}

	/** Baidu's layout: results holds currentCity and weather_data, six elements a day, indented. */
	private String baidu(String[] p) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CityWeatherResponse>\n");
		if (p == null) {
			return xml.append("  <error>-3</error>\n  <status>No result available</status>\n</CityWeatherResponse>\n").toString();
		}
		Calendar date = Calendar.getInstance();
		xml.append("  <error>0</error>\n  <status>success</status>\n  <date>")
				.append(String.format("%tF", date)).append("</date>\n  <results>\n    <currentCity>")
				.append(p[5]).append("</currentCity>\n    <weather_data>\n");
		String images = base + "/images/weather/";
		for (String[] d : days.get(p)) {
			String day = WEEKDAYS[date.get(Calendar.DAY_OF_WEEK) - 1];
			if (d == days.get(p).get(0)) {
				day += String.format(" %02d月%02d日 (实时：%s℃)", date.get(Calendar.MONTH) + 1,
						date.get(Calendar.DAY_OF_MONTH), p[6]);
			}
			xml.append("      <date>").append(day).append("</date>\n")
					.append("      <dayPictureUrl>").append(images).append("day/").append(d[1]).append(".png</dayPictureUrl>\n")
					.append("      <nightPictureUrl>").append(images).append("night/").append(d[1]).append(".png</nightPictureUrl>\n")
					.append("      <weather>").append(d[2]).append("</weather>\n")
					.append("      <wind>").append(d[7]).append("</wind>\n")
					.append("      <temperature>").append(d[6]).append(" ~ ").append(d[5]).append("℃</temperature>\n");
			date.add(Calendar.DATE, 1);
		}
		return xml.append("    </weather_data>\n  </results>\n</CityWeatherResponse>\n").toString();
	}

	private String forecast(String[] p) throws JSONException {
		if (p == null) {
			return new JSONObject().put("city", JSONObject.NULL).toString();
		}
		String[] today = days.get(p).get(0);
		JSONObject out = new JSONObject().put("city", p[4]).put("code", Integer.parseInt(today[3])).put("text", today[4])
				.put("tempC", Integer.parseInt(p[6])).put("tempF", fahrenheit(p[6]));
		JSONArray list = new JSONArray();
		for (String[] d : days.get(p)) {
			list.put(new JSONObject().put("code", Integer.parseInt(d[3])).put("text", d[4])
					.put("lowC", Integer.parseInt(d[5])).put("highC", Integer.parseInt(d[6]))
					.put("lowF", fahrenheit(d[5])).put("highF", fahrenheit(d[6])));
		}
		return out.put("forecast", list).toString();
	}

	private static long fahrenheit(String celsius) {
		return Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32);
	}
}
