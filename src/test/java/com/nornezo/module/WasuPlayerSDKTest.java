/*
 * Starts the whole SDK under Robolectric and then checks what WasuCompFactory builds. Order
 * matters: the factory cannot be built before WasuPlayerSDK.init, and init with a null auth config
 * throws. Only a valid init brings up every module, AuthSDK and the ad engine, whose UE config and
 * head video ad requests are counted on StandInServer. The reset helper is shared with other tests
 * that need fresh singletons.
 */
package com.nornezo.module;

import static com.nornezo.vast.VASTTest.count;
import static com.nornezo.vast.VASTTest.loop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.AuthSDKTest;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.ad.AdConfig;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.comp.upmproxy.UpmProxy;
import com.nornezo.comp.userlogin.DialogLogin;
import com.nornezo.comp.videoview.UrlVideoView;
import com.nornezo.comp.videoview.WasuPlayerView;
import com.nornezo.comp.videoview.WasuVastPlayerView;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.module.log.WLog;
import com.nornezo.module.msgqueue.MsgQueueModule;
import com.nornezo.vast.VASTLogoStartView;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.util.RequestPamars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** The SDK's own start: every module, AuthSDK, the ad engine (UE); then each product of WasuCompFactory. */
@RunWith(RobolectricTestRunner.class)
public class WasuPlayerSDKTest {

	/**
	 * Nulls the private static field named instance on each class through reflection, so the next
	 * getInstance builds a new object. Each class passed in must declare that exact field, or
	 * getDeclaredField throws NoSuchFieldException.
	 */
	public static void reset(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void init_startsModulesAuthAndAdEngine_thenTheFactoryMakesEachProduct() throws Exception {
		// All three singletons are cleared so init runs from scratch even if another test already
		// started them.
		reset(WasuPlayerSDK.class, WasuAdEngine.class, AuthSDK.class);
		StandInServer.start();
		StandInServer.clearRequests();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		com.nornezo.vast.VASTTest.device(act);
		try {
			new WasuCompFactory();
			fail("the factory needs the SDK started");
		} catch (IllegalStateException e) {
			// expected
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "U77");
		// A UE ad config with the config URL and a userid param; the expected requests below carry
		// that param in the config query and inside the video path.
		AdConfig ad = new AdConfig(AdConfig.AdType.UE, null, "http://delivery.example/ue/config", params, null);
		try {
			WasuPlayerSDK.getInstance().init(act, null, ad);
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
		WasuPlayerSDK.getInstance().init(act, AuthSDKTest.config("SDK4"), ad);
		assertTrue(WasuPlayerSDK.getInstance().isInited());
		assertTrue(WLog.getInstance().isInited() && MsgQueueModule.getInstance().isInited() && ImageFetcherModule.getInstance().isInited()
				&& HttpRequestModule.getInstance().isInited() && DataFetchModule.getInstance().isInited() && AuthSDK.getInstance().isInited());
		// the engine fetched the UE config, then the video ads with the user filled into the URL
		assertTrue(loop(5000, () -> WasuAdEngine.getInstance().hasHeadVideoAd()));
		// Exactly one request of each kind, so the engine fetched neither the config nor the ads
		// twice.
		assertEquals(1, count("delivery.example", "GET delivery.example /ue/config?userid=U77"));
		assertEquals(1, count("delivery.example", "GET delivery.example /ue/video;userid=U77;columnid=;"));

		WasuCompFactory f = new WasuCompFactory();
		assertTrue(f.createCompAd(act) instanceof ADComp);
		assertTrue(f.createUniPay(act, "CP1") instanceof DialogPay);
		assertTrue(f.createUpmProxy(act) instanceof UpmProxy);
		assertTrue(f.createUniLogin(act, "U77") instanceof DialogLogin);
		assertTrue(f.createWasuVideoView(act, "CP1") instanceof WasuPlayerView);
		assertTrue(f.createWasuVideoView(act, f.createUniPay(act, "CP1")) instanceof WasuPlayerView);
		assertTrue(f.createVideoView(act) instanceof UrlVideoView);
		assertTrue(f.createWasuWebView(act) instanceof WasuWebView);
		// The sixth argument chooses the view: 0 gives a VASTView, 1 a VASTLogoStartView and 2
		// gives null.
		assertTrue(f.createImageAdView(act, "TVID", null, 3, 0, 0, new RequestPamars()) instanceof VASTView);
		assertTrue(f.createImageAdView(act, "TVID", null, 54, 0, 1, null) instanceof VASTLogoStartView);
		assertNull(f.createImageAdView(act, "TVID", null, 3, 0, 2, null));
		// The boolean chooses the inner player: true gives a UrlVideoView, and false gives a
		// WasuPlayerView for the given CP id.
		WasuVastPlayerView paster = f.createWasuVastPlayerView(act, true, null, null);
		assertTrue(paster.getVideoView() instanceof UrlVideoView);
		WasuVastPlayerView paid = f.createWasuVastPlayerView(act, false, "CP1", new RequestPamars());
		assertTrue(paid.getVideoView() instanceof WasuPlayerView);
		// the image ad views ask the ad server for their slot
		assertTrue(loop(5000, () -> count("delivery.example", "/d/vast/3.0?pos=3&maxc=5") == 1
				&& count("delivery.wasu.cn", "/d/vast/3.0?muid=") == 1));
	}
}
