package com.zentarel.alarm;

import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.media.MediaProvider;
import com.amap.api.services.geocoder.GeocodeSearch;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import webservices.WebServices;

/**
 * What a phone has and Robolectric lacks, set up the way the phone would before the app runs: the
 * calendar, media and contacts providers of stubs/, sounds MediaPlayer can play, pictures on the
 * external storage, and the web services stand-in, which the app's web host settings and the AMap
 * geocoder stand-in are pointed at. Tests and the start command call {@link #install}; the app never does.
 */
public final class PhoneServices {
	/** The app's web host settings in com.zentarel.alarm_preferences (see README). */
	public static final String[] HOST_KEYS = { "googlemapshost", "baiduhost", "yahooweatherhost" };

	private PhoneServices() {
	}

	/** Returns the address of the web services stand-in. */
	public static String install(Context context) throws IOException {
		File media = resource("media");
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		pictures.mkdirs();
		for (File picture : resource("pictures").listFiles()) {
			Files.copy(picture.toPath(), new File(pictures, picture.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		register(context, CalendarContract.AUTHORITY, new CalendarProvider());
		register(context, MediaStore.AUTHORITY, new MediaProvider(media, Environment.getExternalStorageDirectory()));
		register(context, ContactsContract.AUTHORITY, new ContactsProvider(lines("contacts.txt")));
		for (File folder : media.listFiles()) {
			for (File sound : folder.listFiles()) {
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(300, 0);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), info);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(sound.getAbsolutePath())), info);
			}
		}
		String base = WebServices.start(lines("places.txt"));
		SharedPreferences.Editor editor = context.getSharedPreferences("com.zentarel.alarm_preferences",
				Context.MODE_MULTI_PROCESS).edit();
		for (String key : HOST_KEYS) {
			editor.putString(key, base);
		}
		editor.commit();
		GeocodeSearch.setServiceUrl(base);
		return base;
	}

	private static void register(Context context, String authority, ContentProvider provider) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		provider.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal(authority, provider);
	}

	private static File resource(String name) {
		try {
			return new File(PhoneServices.class.getResource("/phone/" + name).toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> lines(String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(resource(name).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				lines.add(line);
			}
		}
		return lines;
	}
}
