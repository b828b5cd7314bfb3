package com.zentarel.alarm;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** The phone only warns of an implicit service intent from an app that targets SDK 19 (Robolectric throws). */
@Implements(className = "android.app.ContextImpl")
public class PhoneContext extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// null while the next test sets up, when a thread of the last one posts work that starts a service
		if (RuntimeEnvironment.getApplication() != null
				&& RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
			super.validateServiceIntent(service);
	}
}
