package com.zentarel.alarm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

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

	private final Set<Thread> threadsBefore = new HashSet<Thread>();

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		threadsBefore.clear();
		threadsBefore.addAll(Thread.getAllStackTraces().keySet());
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	/**
	 * The app's own threads (timeline and nap list loads) post to the main thread when they end:
	 * they finish, and their posts run, within the test that started them, not in the next one's
	 * windows.
	 */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			long end = System.currentTimeMillis() + 2000;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
					thread.join(Math.max(1, end - System.currentTimeMillis()));
				}
			}
			ClassLoader sandbox = bootstrappedMethod.getDeclaringClass().getClassLoader();
			sandbox.loadClass("org.robolectric.shadows.ShadowLooper").getMethod("idleMainLooper").invoke(null);
			// A timer the app started (the weather card's 7 s location timeout) may post after the
			// test: the windows are closed, so its post changes no window that the next test draws.
			Class<?> global = sandbox.loadClass("android.view.WindowManagerGlobal");
			Object windows = global.getMethod("getInstance").invoke(null);
			for (Object view : new ArrayList<Object>((List<?>) global.getMethod("getWindowViews").invoke(windows))) {
				global.getMethod("removeView", sandbox.loadClass("android.view.View"), boolean.class)
						.invoke(windows, view, true);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			super.afterTest(method, bootstrappedMethod);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.build();
	}
}
