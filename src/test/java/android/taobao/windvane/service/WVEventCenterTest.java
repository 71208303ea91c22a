/*
 * Tests the singleton WVEventCenter. It checks dispatch order across priorities and insertion
 * order within one priority, and that dispatch stops at the first intercepting listener. It also
 * checks that a listener may remove itself during dispatch, and that WVWebViewClientFilter maps
 * event codes to WebViewClient-style calls. Each test removes its listeners in finally because the
 * center outlives the test.
 */
package android.taobao.windvane.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WVEventCenterTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty record.
	 */
	private final List<String> asked = new ArrayList<String>();

	private WVEventListener listener(final String name, final boolean intercept) {
		return new WVEventListener() {
			@Override
			public WVEventResult onEvent(int eventCode, WVEventArgs args, Object... params) {
				// Records name, event code and first parameter, e.g. "high:3003:p", so the
				// assertions check both order and arguments.
				asked.add(name + ":" + eventCode + ":" + params[0]);
				return new WVEventResult(intercept, name);
			}
		};
	}

	@Test
	public void listenersAreAskedHighThenNormalThenLowUntilOneIntercepts() {
		WVEventCenter center = WVEventCenter.getInstance();
		WVEventListener low = listener("low", false);
		WVEventListener normal = listener("normal", false);
		WVEventListener high = listener("high", false);
		center.addListener(low, WVEventCenter.PRIORITY_LOW);
		center.addListener(normal, WVEventCenter.PRIORITY_NORMAL);
		// Added without a priority, yet the assertion expects it to be asked before the
		// PRIORITY_NORMAL listener.
		center.addListener(high);
		try {
			WVEventResult r = center.fireEvent(3003, "p");
			assertFalse(r.intercepted);
			assertEquals("[high:3003:p, normal:3003:p, low:3003:p]", asked.toString());

			WVEventListener stop = listener("stop", true);
			// Added after normal at the same priority, so it is asked after normal. Its
			// interception keeps low from being asked.
			center.addListener(stop, WVEventCenter.PRIORITY_NORMAL);
			asked.clear();
			r = center.fireEvent(3003, "q");
			assertTrue(r.intercepted);
			assertEquals("stop", r.value);
			assertEquals("[high:3003:q, normal:3003:q, stop:3003:q]", asked.toString());
			center.removeListener(stop);
		} finally {
			center.removeListener(low);
			center.removeListener(normal);
			center.removeListener(high);
		}
	}

	@Test
	public void aListenerMayRemoveItselfFromItsOnEvent() throws Exception {
		final WVEventCenter center = WVEventCenter.getInstance();
		center.addListener(new WVEventListener() {
			@Override
			public WVEventResult onEvent(int eventCode, WVEventArgs args, Object... params) {
				asked.add("once:" + params[0]);
				center.removeListener(this);
				return null;
			}
		});
		// Fired on a daemon thread joined for at most 5 s, so a hang in self-removal fails the
		// isAlive check instead of blocking the run.
		Thread fire = new Thread(new Runnable() {
			@Override
			public void run() {
				center.fireEvent(3003, "a");
				center.fireEvent(3003, "b");
			}
		});
		fire.setDaemon(true);
		fire.start();
		fire.join(5000);
		assertFalse(fire.isAlive());
		// Only "a" is recorded, showing the listener was gone before the second fire. A null
		// result from onEvent is also tolerated.
		assertEquals("[once:a]", asked.toString());
	}

	@Test
	public void webViewClientFilterTurnsEventsIntoClientCalls() {
		final WebView web = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
		final List<String> calls = new ArrayList<String>();
		WVWebViewClientFilter filter = new WVWebViewClientFilter() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				calls.add("override " + url);
				return url.startsWith("taobao:");
			}

			@Override
			public void onReceivedError(WebView webview, int errorcode, String description, String url) {
				calls.add("error " + errorcode + " " + description + " " + url);
			}
		};
		WVEventCenter center = WVEventCenter.getInstance();
		center.addListener(filter);
		try {
			// Code 1003 calls shouldOverrideUrlLoading with the WebView and URL; its return value
			// becomes intercepted.
			assertTrue(center.fireEvent(1003, web, "taobao://item/1").intercepted);
			assertFalse(center.fireEvent(1003, web, "http://web.example/").intercepted);
			// Code 1005 passes the WebView, error code, description and URL to onReceivedError,
			// which does not intercept.
			assertFalse(center.fireEvent(1005, web, "http://web.example/", -2, "host lookup", "http://web.example/").intercepted);
			assertEquals("[override taobao://item/1, override http://web.example/, error -2 host lookup http://web.example/]",
					calls.toString());
			// An unhandled code yields a null result rather than an empty one.
			assertSame(null, filter.onEvent(4242, new WVEventArgs()));
		} finally {
			center.removeListener(filter);
		}
	}
}
