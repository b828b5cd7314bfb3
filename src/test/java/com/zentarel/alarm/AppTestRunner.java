package com.zentarel.alarm;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that leaves org.apache.http to the normal class path.
 *
 * <p>android-all holds 22 org.apache.http classes of its own (Android's SSLSocketFactory,
 * HttpConnectionParams, ...); Robolectric's sandbox prefers android-all over the class path, so
 * with httpclient 4.5.14 the https scheme of a DefaultHttpClient gets Android's SSLSocketFactory and
 * fails with IncompatibleClassChangeError. Not acquiring the package makes every org.apache.http
 * class come from httpclient/httpcore.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.build();
	}
}
