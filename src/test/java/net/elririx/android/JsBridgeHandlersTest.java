/*
 * Robolectric tests that call JS bridge handlers directly and check the status each reply carries
 * in "c", plus fields under "d" where a payload is expected. Two context and dispatcher pairs are
 * kept because the handlers take two different types, one pair from sdk.js and one from
 * core.jsbridge. The cache test depends on its puts running before its queries.
 */
package net.elririx.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zentarel.alarm.AppTestRunner;

import net.elririx.android.handler.device.CacheInfoHandler;
import net.elririx.android.handler.network.GetUrlHandler;
import net.elririx.android.handler.network.NetworkInfoHandler;
import net.elririx.android.handler.tracking.TrackEventHandler;
import net.elririx.android.handler.ui.ToastHandler;
import net.elririx.android.jsbridge.cache.PutCacheHandler;
import net.elririx.android.jsbridge.cache.QueryCacheHandler;
import net.elririx.android.jsbridge.shortcut.CopyBrowserHandler;
import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class JsBridgeHandlersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final JsContext js = new JsContext(app, "sdk-1", 3);
	private final Dispatcher dispatcher = new Dispatcher();
	/**
	 * Named in full because core.jsbridge has its own JsContext and Dispatcher; the cache and copy
	 * handlers take these instead of the sdk.js pair.
	 */
	private final net.elririx.android.core.jsbridge.JsContext coreJs = new net.elririx.android.core.jsbridge.JsContext(
			app, "sdk-1", 3);
	private final net.elririx.android.core.jsbridge.Dispatcher coreDispatcher = new net.elririx.android.core.jsbridge.Dispatcher();

	/**
	 * Android's org.json parses leniently, so tests can write unquoted keys and single-quoted
	 * strings such as {a:'x'}.
	 */
	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	@Test
	public void deviceInfoAnswersCacheDirOrFailsWithoutHost() throws Exception {
		JSONObject reply = new CacheInfoHandler().handle(js, dispatcher);
		assertEquals(0, reply.getInt("c"));
		assertEquals(app.getCacheDir().getAbsolutePath(), reply.getJSONObject("d").getString("a"));
		assertEquals(3, new CacheInfoHandler().handle(null, dispatcher).getInt("c"));
	}

	@Test
	public void networkTrackingAndToastHandlersAnswerTheirStatus() throws Exception {
		// a missing argument: 2
		assertEquals(2, new GetUrlHandler().handle(js, dispatcher, json("{b:'x'}")).getInt("c"));
		assertEquals("mobile", new NetworkInfoHandler().handle(js, dispatcher).getJSONObject("d").getString("b"));
		assertEquals(2, new TrackEventHandler().handle(js, dispatcher, json("{a:'x',b:'y'}")).getInt("c"));
		assertEquals(0, new ToastHandler().handle(js, dispatcher, json("{a:'Hello'}")).getInt("c"));
		// Runs work queued on the main looper, so a toast shown from a posted task is recorded
		// before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		// Text under b rather than a counts as a missing argument, giving 2.
		assertEquals(2, new ToastHandler().handle(js, dispatcher, json("{b:0}")).getInt("c"));
		assertEquals(2, new CopyBrowserHandler().handle(coreJs, coreDispatcher, json("{b:{a:'T'}}")).getInt("c"));
	}

	@Test
	public void cacheHandlersStoreAndFindPageData() throws Exception {
		assertEquals(0, new PutCacheHandler().handle(coreJs, coreDispatcher, json("{a:'u1',b:'data',c:60}")).getInt("c"));
		// This put lacks b and is expected to be refused, so u2 is never stored; the query on u2
		// below relies on that to see b as 1.
		assertEquals(2, new PutCacheHandler().handle(coreJs, coreDispatcher, json("{a:'u2'}")).getInt("c"));
		JSONObject hit = new QueryCacheHandler().handle(coreJs, coreDispatcher, json("{a:'u1'}")).getJSONObject("d");
		assertEquals("data", hit.getString("a"));
		assertEquals(0, hit.getInt("b"));
		assertEquals(1, new QueryCacheHandler().handle(coreJs, coreDispatcher, json("{a:'u2'}")).getJSONObject("d")
				.getInt("b"));
	}
}
