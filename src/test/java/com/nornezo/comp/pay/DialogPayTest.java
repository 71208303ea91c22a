/*
 * Drives DialogPay under Robolectric. Each test seeds AuthSDK with a device id, token and user
 * key, builds the dialog over a WasuWebView, shows it, and reads the order back from the query
 * string of the last URL the web view loaded. The page's side is played by calling the object
 * registered as the WR_Term JavaScript interface from a separate thread and then draining the main
 * looper. The PayStatusListener only records each status into results. The tests check the
 * parameters for each pay type, that a callback or a plain dismiss yields one status, and that an
 * unknown pay type throws on show.
 */
package com.nornezo.comp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.nornezo.authsdk.AuthConfig;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.videoview.PayInfo;
import com.nornezo.comp.wasuwebview.WasuWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogPayTest {

	private Activity activity;
	private WasuWebView webView;
	private DialogPay dialog;
	/**
	 * Statuses in the order onPay delivered them, with the progress argument dropped, so
	 * assertions compare toString, such as [0] after one success.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private final DialogPay.PayStatusListener listener = new DialogPay.PayStatusListener() {
		@Override
		public void onPay(int status, int progress) {
			results.add(status);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// AuthSDK is reached through getInstance, so unInit comes before init to drop whatever
		// configuration an earlier test left in it.
		AuthSDK.getInstance().unInit();
		AuthSDK.getInstance().init(activity, new AuthConfig("SITE_ID", "APP_ID", "http://auth.example/um",
				"http://auth.example/p", "http://auth.example/pay", null, true));
		// These saved values reappear later as the deviceId, token and userKey query parameters.
		AuthSDK.getInstance().saveValue("deviceId", "DEV-1");
		AuthSDK.getInstance().saveValue("token", "T1");
		AuthSDK.getInstance().saveValue("userKey", "U1");
		webView = new WasuWebView(activity);
		dialog = new DialogPay(activity, webView, "http://pay.example/tv/pay");
	}

	/** 页面（测试扮演）调用 window.WR_Term.callback_pay，和 JS 桥一样在另一个线程上 */
	private void pageCallsBack(final String arg) throws InterruptedException {
		// The cast below requires that show registered a DialogPay.JsImp under the name WR_Term.
		final Object term = shadowOf(webView).getJavascriptInterface("WR_Term");
		Thread js = new Thread(new Runnable() {
			@Override
			public void run() {
				((DialogPay.JsImp) term).callback_pay(arg);
			}
		});
		// Start and join run the callback off the main thread and wait for it. Work it posted to
		// the main looper runs only at idle(), so callers see the finished result.
		js.start();
		js.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void payPageGetsTheOrderAndItsCallbackEndsInOnPay() throws Exception {
		dialog.setPayInfo(new PayInfo().setPayType("GodBuy").setPrice(500).setResourceId("R1").setResourceName("西游记"), listener);
		dialog.show();

		Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertEquals("pay.example", url.getHost());
		assertEquals("/tv/pay", url.getPath());
		// setUp never saves tvid. The test reads whatever AuthSDK holds and requires that value
		// both as tvId and as the prefix of cmsOrderKey.
		String tvid = AuthSDK.getInstance().getValue("tvid");
		assertEquals(tvid, url.getQueryParameter("tvId"));
		assertEquals("DEV-1", url.getQueryParameter("deviceId"));
		assertEquals("2", url.getQueryParameter("v"));
		assertEquals("GodBuy", url.getQueryParameter("optType"));
		assertEquals("500", url.getQueryParameter("price"));
		assertEquals("R1", url.getQueryParameter("resourceId"));
		assertEquals("西游记", url.getQueryParameter("resourceName"));
		assertEquals("T1", url.getQueryParameter("token"));
		assertEquals("U1", url.getQueryParameter("userKey"));
		// The order key must be the tvid followed by exactly 14 digits and then 1 to 3 more
		// digits.
		assertTrue(url.getQueryParameter("cmsOrderKey").matches(tvid + "\\d{14}\\d{1,3}"));
		// Showing the dialog alone must not report any status.
		assertTrue(results.isEmpty());

		// A success callback is "true," plus an order id. It must report 0, close the dialog and
		// blank the web view.
		pageCallsBack("true,ORDER-1");
		assertEquals("[0]", results.toString());
		assertFalse(dialog.isShowing());
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

		// 第三方（海信）支付带上调用方给的订单号和通知地址
		dialog.setPayInfo(new PayInfo().setPayType("HaixinPay").setPrice(300).setThirdTradeNo("HX-7")
				.setThirdNotifyUrl("http://shop.example/notify?o=7"), listener);
		// The same dialog is shown again with new PayInfo. The notify URL contains '?' and '=', so
		// it only reads back intact if it was encoded into the query.
		dialog.show();
		url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertEquals("HX-7", url.getQueryParameter("TradeNo"));
		assertEquals("http://shop.example/notify?o=7", url.getQueryParameter("notifyUrl"));
	}

	@Test
	public void failedOrAbandonedPaymentIsReportedFailed() throws Exception {
		dialog.setPayInfo(new PayInfo().setPayType("PlanBuy").setResourceId("P9"), listener);
		dialog.show();
		Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		// For PlanBuy the resource id is sent as planBizId, and no resourceId parameter appears at
		// all.
		assertEquals("P9", url.getQueryParameter("planBizId"));
		assertNull(url.getQueryParameter("resourceId"));
		// A bare "false" with no order id counts as failure and reports 1.
		pageCallsBack("false");
		assertEquals("[1]", results.toString());

		// 用户不付款直接关掉支付页
		results.clear();
		dialog.setPayInfo(new PayInfo().setPayType("GodBuy").setResourceId("R1"), listener);
		dialog.show();
		dialog.dismiss();
		// Lets anything dismiss posted to the main looper run before the check; closing without a
		// callback must still report exactly one 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", results.toString());
	}

	@Test
	public void unknownPayTypeIsRefused() {
		dialog.setPayInfo(new PayInfo().setPayType("FreeBuy").setResourceId("R1"), listener);
		try {
			// The pay type is rejected in show, not in setPayInfo, and the exception message must
			// name the rejected type.
			dialog.show();
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("FreeBuy"));
		}
	}
}
