package net.norneria.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zentarel.alarm.AppTestRunner;

import net.norneria.android.ecom.EcManager;
import net.norneria.android.ecom.config.EcomUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class EcomBrowserTest {
	@Test
	public void showEcomViewOpensTheMallInEcomBrowser() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EcomManager.getInstance(activity).init("YOUR_ECOM_APP_ID", "YOUR_ECOM_APP_SECRET", false);
		EcManager.showEcomView(activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EcomBrowser.class.getName(), intent.getComponent().getClassName());
		EcomBrowser browser = Robolectric.buildActivity(EcomBrowser.class, intent).setup().get();
		assertEquals(EcomUrls.mallUrl, shadowOf((WebView) browser.findViewById(3)).getLastLoadedUrl());
	}
}
