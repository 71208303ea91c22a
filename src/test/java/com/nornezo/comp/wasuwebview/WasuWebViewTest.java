/*
 * Tests WasuWebView as a TV browser shell. Remote keys are turned into JavaScript keydown events
 * loaded into the page, and timing decides whether the back key goes to the page or to history.
 * Page-load states reach the status listener, and the bridge objects answer device and user data
 * from AuthSDK and start activities. setUp starts the HTTP, data-fetch and auth modules before
 * building the view because the bridge reads AuthSDK values. Each key check reads the view's most
 * recent javascript: URL from ShadowWebView.
 */
package com.nornezo.comp.wasuwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.nornezo.authsdk.AuthConfig;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WasuWebViewTest {

	private Activity activity;
	private WasuWebView webView;
	/**
	 * Status codes from onWasuWebInfo in arrival order; the load test compares them as one list
	 * string.
	 */
	private final List<Integer> states = new ArrayList<Integer>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		HttpRequestModule.getInstance().init(activity);
		DataFetchModule.getInstance().init(activity);
		// unInit before init lets this config, with APP_ID, replace whatever an earlier test left
		// in the singleton; the tvId check relies on that prefix.
		AuthSDK.getInstance().unInit();
		AuthSDK.getInstance().init(activity, new AuthConfig("SITE_ID", "APP_ID", "http://auth.example/um",
				"http://auth.example/p", "http://auth.example/pay", null, true));
		webView = new WasuWebView(activity);
		webView.setOnUserCenterListener(new WasuWebView.IWebStatusListener() {
			@Override
			public void onWasuWebInfo(int status, String msg) {
				states.add(status);
			}
		});
		// Registers the bridge objects; the bridge tests fetch them back by name from the shadow.
		webView.injectBaseJsObject();
		activity.setContentView(webView);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Sends only ACTION_DOWN; the result tells whether the view consumed the key.
	 */
	private boolean press(int keyCode) {
		return webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private String lastLoaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void remoteKeysBecomeJsKeydownOnThePage() {
		// Each pair holds an Android key code and the keyCode the page should receive; DPAD_CENTER
		// and ENTER both map to 13.
		int[][] keys = {{KeyEvent.KEYCODE_DPAD_LEFT, 37}, {KeyEvent.KEYCODE_DPAD_UP, 38}, {KeyEvent.KEYCODE_DPAD_RIGHT, 39},
				{KeyEvent.KEYCODE_DPAD_DOWN, 40}, {KeyEvent.KEYCODE_DPAD_CENTER, 13}, {KeyEvent.KEYCODE_ENTER, 13},
				{KeyEvent.KEYCODE_VOLUME_UP, 101}, {KeyEvent.KEYCODE_VOLUME_DOWN, 102}, {KeyEvent.KEYCODE_MEDIA_REWIND, 372},
				{KeyEvent.KEYCODE_MEDIA_NEXT, 373}};
		for (int[] k : keys) {
			assertTrue(press(k[0]));
			String js = lastLoaded();
			assertTrue(js, js.startsWith("javascript:") && js.contains("initEvent('keydown',true,true)")
					&& js.contains("event.keyCode = " + k[1] + ";") && js.endsWith("document.body.dispatchEvent(event);"));
		}
		// 其它键交给系统，不发给页面
		webView.loadUrl("http://web.example/a");
		press(KeyEvent.KEYCODE_A);
		// The last loaded URL is still the page, which shows KEYCODE_A produced no script.
		assertEquals("http://web.example/a", lastLoaded());
	}

	@Test
	public void backGoesToThePageOnceAndBacksOutOnTheSecondQuickPress() {
		webView.loadUrl("http://web.example/a");
		webView.loadUrl("http://web.example/b");
		// Without canGoBack set to true, the quick second press could not navigate and no goBack
		// call would be counted.
		shadowOf(webView).setCanGoBack(true);
		ShadowWebView shadow = shadowOf(webView);

		// 单次返回：页面收到 340，不后退
		assertTrue(press(KeyEvent.KEYCODE_BACK));
		assertTrue(lastLoaded().contains("event.keyCode = 340;"));
		assertEquals(0, shadow.getGoBackInvocations());
		// 300ms 内第二次：网页后退
		assertTrue(press(KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());

		// 间隔超过 300ms 的两次返回只是两次页面按键
		press(KeyEvent.KEYCODE_BACK);
		idle(400);
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadow.getGoBackInvocations());

		// 页面加载出错后，一次返回就后退；无法后退时交给宿主
		webView.getWebChromeClient().onReceivedTitle(webView, "404 Not Found");
		// The 400 ms idle keeps this press from pairing with the previous one, so the extra goBack
		// comes from the error title alone.
		idle(400);
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(2, shadow.getGoBackInvocations());
		shadow.setCanGoBack(false);
		// With no history left, the view returns false and the key falls through to the activity.
		assertFalse(press(KeyEvent.KEYCODE_BACK));

		// 加载出错退回上一页、上一页加载成功后，返回键又先交给页面
		shadow.setCanGoBack(true);
		WebViewClient client = shadow.getWebViewClient();
		// -2 is WebViewClient's host-lookup error code. The start and finish of the previous page
		// that follow clear the error state, so the back press below adds no goBack call.
		client.onReceivedError(webView, -2, "host lookup", "http://web.example/c");
		client.onPageStarted(webView, "http://web.example/b", null);
		client.onPageFinished(webView, "http://web.example/b");
		int backs = shadow.getGoBackInvocations();
		assertTrue(press(KeyEvent.KEYCODE_BACK));
		assertEquals(backs, shadow.getGoBackInvocations());
	}

	@Test
	public void pageLoadIsReportedAndTheListedHostBlocked() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "http://web.example/a", null);
		client.onPageFinished(webView, "http://web.example/a");
		// Statuses are checked only as a whole sequence. Both waits run past WEB_LOAD_TIMEOUT, the
		// second with page b started but never finished.
		idle(WasuWebView.WEB_LOAD_TIMEOUT + 1000);
		client.onPageStarted(webView, "http://web.example/b", null);
		idle(WasuWebView.WEB_LOAD_TIMEOUT + 1000);
		webView.getWebChromeClient().onReceivedTitle(webView, "502 Bad Gateway");
		webView.getWebChromeClient().onReceivedTitle(webView, "首页");
		assertEquals("[1, 2, 1, 3, 4]", states.toString());

		// 页面里的链接在本视图内打开
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://web.example/c"));
		assertEquals("http://web.example/c", lastLoaded());
		// 别的站点交给系统打开，不在带 JS 桥的视图里加载
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/"));
		assertEquals("http://web.example/c", lastLoaded());
		// The other host leaves the view's last URL unchanged and instead starts an activity whose
		// data is that URL.
		assertEquals("http://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		// 列出的主机被空响应拦下，其它请求照常
		assertNull(client.shouldInterceptRequest(webView, "http://web.example/x.js"));
		// A blocked request gets a response whose data is null; returning null from
		// shouldInterceptRequest would let the request load normally.
		assertNull(client.shouldInterceptRequest(webView, "http://203.0.113.10/ad.js").getData());
	}

	@Test
	public void bridgeAnswersDeviceAndUserInfoFromAuthSdk() throws Exception {
		WR_UserCenter uc = (WR_UserCenter) shadowOf(webView).getJavascriptInterface("WR_UserCenter");
		AuthSDK auth = AuthSDK.getInstance();
		auth.saveValue("deviceId", "DEV-1");
		// deviceId is saved first so getDeviceInfo can report it; the other fields are compared
		// with what AuthSDK holds.
		JSONObject dev = new JSONObject(uc.getDeviceInfo());
		assertEquals(auth.getValue("tvid"), dev.getString("tvId"));
		assertTrue(dev.getString("tvId").startsWith("APP_ID"));
		assertEquals("DEV-1", dev.getString("deviceId"));
		assertEquals(auth.getValue("mac"), dev.getString("mac"));
		assertEquals("1.11.0", dev.getString("sdkVersion"));
		assertEquals(auth.getValue("tvid"), ((WR_Term) shadowOf(webView).getJavascriptInterface("WR_Term")).getTVID());

		uc.setUserInfo("{\"phone\":\"13800000000\",\"token\":\"T1\",\"userKey\":\"U1\",\"headUrl\":\"http://img.example/h.png\","
				+ "\"loginType\":\"qr\",\"expand\":\"x\"}");
		// setUserInfo writes through to AuthSDK, so the token can be read from the SDK at once.
		assertEquals("T1", auth.getValue("token"));
		JSONObject user = new JSONObject(uc.getUserInfo());
		assertEquals("13800000000", user.getString("phone"));
		assertEquals("T1", user.getString("token"));
		assertEquals("U1", user.getString("userKey"));
		assertEquals("http://img.example/h.png", user.getString("headUrl"));
		assertEquals("qr", user.getString("loginType"));
		assertEquals("x", user.getString("expand"));

		// token、userKey 必填：缺了就什么也不存
		uc.setUserInfo("{\"phone\":\"139\",\"token\":\"T2\",\"headUrl\":\"h2\"}");
		user = new JSONObject(uc.getUserInfo());
		// This call lacks userKey, so token, phone and headUrl all keep the values from the first
		// call.
		assertEquals("T1", user.getString("token"));
		assertEquals("13800000000", user.getString("phone"));
		assertEquals("http://img.example/h.png", user.getString("headUrl"));

		// 值里带引号时答的仍是合法 JSON
		uc.setUserInfo("{\"token\":\"T1\",\"userKey\":\"U1\",\"expand\":\"{\\\"vip\\\":1}\"}");
		// expand holds an escaped JSON object; parsing getUserInfo again must return that string
		// with its inner quotes intact.
		assertEquals("{\"vip\":1}", new JSONObject(uc.getUserInfo()).getString("expand"));
	}

	@Test
	public void onErrorOneLogsTheDeviceInAgain() throws Exception {
		StandInServer.start();
		StandInServer.clearRequests();
		WR_UserCenter uc = (WR_UserCenter) shadowOf(webView).getJavascriptInterface("WR_UserCenter");
		AuthSDK.getInstance().saveValue("deviceId", "DEV-1");
		// Code 2 returns false, while code 1 returns true and starts a new login, seen as a POST
		// to the auth host's /um path.
		assertFalse(uc.OnError(2, "other"));
		assertTrue(uc.OnError(1, "token expired"));
		// The request is awaited by idling the main looper and sleeping in 20 ms steps, for up to
		// 5 s.
		long end = System.currentTimeMillis() + 5000;
		while (!StandInServer.requests("auth.example").contains("POST auth.example /um") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(StandInServer.requests("auth.example").contains("POST auth.example /um"));
	}

	@Test
	public void bridgeStartsActivitiesAndClosesThePage() throws Exception {
		WR wr = (WR) shadowOf(webView).getJavascriptInterface("WR");
		wr.openDetail("wasutv://detail?id=7");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("wasutv://detail?id=7", i.getDataString());
		wr.openDetail("wasutv://detail?id=8"); // 1 秒内重复点击不再打开
		assertNull(shadowOf(activity).getNextStartedActivity());

		wr.startApk("{\"actionName\":\"com.other.Main\",\"packageName\":\"com.other\",\"from\":\"web\"}");
		i = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.other/com.other.Main", i.getComponent().flattenToString());
		assertEquals("web", i.getStringExtra("from"));
		// With an empty packageName the action alone starts the activity, with no component set.
		wr.startApk("{\"actionName\":\"com.other.PLAY\",\"packageName\":\"\"}");
		assertEquals("com.other.PLAY", shadowOf(activity).getNextStartedActivity().getAction());
		// 本应用未导出的页面不由网页打开
		wr.startApk("{\"actionName\":\"android.app.Activity\",\"packageName\":\"" + activity.getPackageName() + "\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		wr.openHistory();
		assertEquals("com.wasutv.action.openhistory", shadowOf(activity).getNextStartedActivity().getAction());

		// 页面后退在视图的线程上执行
		final WR_Term term = (WR_Term) shadowOf(webView).getJavascriptInterface("WR_Term");
		shadowOf(webView).setCanGoBack(true);
		// goBack is called from another thread, as page script would call it. The count stays 0
		// until the main looper runs, which shows the call is posted to the view's thread.
		Thread js = new Thread(new Runnable() {
			@Override
			public void run() {
				term.goBack();
			}
		});
		js.start();
		js.join();
		assertEquals(0, shadowOf(webView).getGoBackInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		// 不在对话框里时 closePage 结束页面所在的 Activity
		term.closePage();
		assertTrue(activity.isFinishing());
	}
}
