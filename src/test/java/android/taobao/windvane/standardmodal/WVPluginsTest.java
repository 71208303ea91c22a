/*
 * Tests the WindVane JS bridge plugins against a fake WebView that records every script it is
 * asked to run. One test sends a page notification to native listeners and checks the script
 * answered back. The other syncs login and session state between page and native through
 * WVSessionManager's static session interface.
 */
package android.taobao.windvane.standardmodal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.service.WVEventArgs;
import android.taobao.windvane.service.WVEventCenter;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.webview.IWVWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WVPluginsTest {

	private final List<String> page = new ArrayList<String>();
	/**
	 * Records scripts in order so assertions can match the exact JavaScript a plugin emits.
	 */
	private final IWVWebView webView = new IWVWebView() {
		@Override
		public void evaluateJavascript(String script) {
			page.add(script);
		}
	};

	@Test
	public void notificationFromThePageReachesNativeListenersAndTheAnswerRunsOnThePage() {
		final List<Object[]> got = new ArrayList<Object[]>();
		WVEventListener nativeSide = new WVEventListener() {
			@Override
			public WVEventResult onEvent(int eventCode, WVEventArgs args, Object... params) {
				if (eventCode == 3003) {
					got.add(params);
					// Answers from inside the listener, so the assertion checks the whole round
					// trip from page to native and back to the page.
					WVNotificationPlugin.sendToWebView(webView, "cartChanged", "{\"count\":2}");
				}
				return null;
			}
		};
		WVEventCenter.getInstance().addListener(nativeSide);
		try {
			WVCallBackContext callback = new WVCallBackContext();
			// Both plugin classes are run through identical checks, so they must map the action to
			// the same event the same way.
			for (WVApiPlugin plugin : new WVApiPlugin[] {new WVNotificationPlugin(), new WVNotificationBridgePlugin()}) {
				got.clear();
				page.clear();
				assertTrue(plugin.execute("postNotificationToNative", "{\"event\":\"cart\"}", callback));
				assertEquals(1, got.size());
				assertEquals("{\"event\":\"cart\"}", got.get(0)[0]);
				// The event parameters are the raw JSON string and then the very callback object
				// passed to execute.
				assertSame(callback, got.get(0)[1]);
				assertEquals("[window.WindVane && window.WindVane.fireEvent('cartChanged', '{\"count\":2}', null);]", page.toString());

				// An unknown action returns false and fires no event, so got keeps its single
				// entry.
				assertFalse(plugin.execute("postNotification", "{}", callback));
				assertEquals(1, got.size());
			}
		} finally {
			WVEventCenter.getInstance().removeListener(nativeSide);
		}
	}

	@Test
	public void sessionPluginSyncsLoginBetweenPageAndNative() {
		final List<String> nativeSide = new ArrayList<String>();
		WVSessionPlugin plugin = new WVSessionPlugin();
		// With no session interface, login reads false but sync calls still return true.
		WVSessionManager.setSessionInterface(null);
		assertFalse(plugin.isNativeLogin());
		assertTrue(plugin.execute("h5LoginSynNative", "{\"nick\":\"a\"}", null));

		WVSessionManager.setSessionInterface(new WVStandardSessionInterface() {
			public boolean isNativeLogin() {
				return true;
			}

			public String getNativeSession() {
				return "SID-1";
			}

			public void h5LoginSynNative(boolean success, String data) {
				nativeSide.add("login " + success + " " + data);
			}

			public void h5LogoutSynNative(boolean success, String data) {
				nativeSide.add("logout " + success + " " + data);
			}
		});
		try {
			assertTrue(plugin.isNativeLogin());
			assertEquals("SID-1", plugin.getNativeSession());
			assertTrue(plugin.execute("h5LoginSynNative", "{\"nick\":\"a\"}", null));
			assertTrue(plugin.execute("h5LogoutSynNative", "{}", null));
			assertFalse(plugin.execute("unknown", "{}", null));
			assertEquals("[login true {\"nick\":\"a\"}, logout true {}]", nativeSide.toString());

			// 登录状态和会话答回页面的这次调用
			WVCallBackContext call = new WVCallBackContext(webView, "7");
			assertTrue(plugin.execute("isNativeLogin", "", call));
			assertTrue(plugin.execute("getNativeSession", "", call));
			assertEquals("[window.WindVane && window.WindVane.onSuccess(7, 'true');, "
					+ "window.WindVane && window.WindVane.onSuccess(7, 'SID-1');]", page.toString());
			page.clear();

			WVSessionPlugin.sendLoginToH5("{\"nick\":\"it's\"}", webView);
			WVSessionPlugin.sendLogoutToH5(null, webView);
			// A single quote in the data is escaped for the JS string literal, and null logout
			// data is sent as "{}".
			assertEquals("[window.WindVane && window.WindVane.fireEvent('nativeLoginSynH5', '{\"nick\":\"it\\'s\"}', null);, "
					+ "window.WindVane && window.WindVane.fireEvent('nativeLogoutSynH5', '{}', null);]", page.toString());
		} finally {
			// Reset because the session interface is static and would otherwise leak into other
			// tests.
			WVSessionManager.setSessionInterface(null);
		}
	}
}
