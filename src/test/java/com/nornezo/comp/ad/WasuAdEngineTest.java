/*
 * Tests how WasuAdEngine picks video and image ads for a playback position in UE and VAST modes,
 * and checks VMAPParser directly. The configs, VMAP, VAST and tracking URLs are all served through
 * StandInServer. setUp resets the engine and AuthSDK singletons, then initialises logging, HTTP,
 * data fetch, image fetch and AuthSDK before taking the engine. Tests wait with VASTTest.loop, and
 * count tells how often a tracking or fetch URL was requested. show puts an ad view on the
 * activity's screen; the tests then wait for its pings.
 */
package com.nornezo.comp.ad;

import static com.nornezo.vast.VASTTest.count;
import static com.nornezo.vast.VASTTest.loop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.AuthSDKTest;
import com.nornezo.module.WasuPlayerSDKTest;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.module.log.LogLevel;
import com.nornezo.module.log.WLog;
import com.nornezo.ue.UEView;
import com.nornezo.vast.VASTView;
import com.nornezo.vmap.VMAPParser;
import com.nornezo.vmap.VMAPParserListener;
import com.nornezo.vmap.model.AdBreak;
import com.nornezo.vmap.model.VMAPModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

/** WasuAdEngine: which ad a break gets (UE StartTime, VMAP timeOffset), the UE image ad's rotation and PV pings. */
@RunWith(RobolectricTestRunner.class)
public class WasuAdEngineTest {

	/**
	 * The host whose recorded requests count inspects.
	 */
	static final String AD = "delivery.example";
	private Activity act;
	private WasuAdEngine engine;

	@Before
	public void setUp() throws Exception {
		// Clears both singletons so each test starts without loaded ads or auth state.
		WasuPlayerSDKTest.reset(WasuAdEngine.class, AuthSDK.class);
		StandInServer.start();
		StandInServer.clearRequests();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		Context ctx = act.getApplicationContext();
		com.nornezo.vast.VASTTest.device(act);
		WLog.getInstance().init(1, LogLevel.VERBOSE, null);
		HttpRequestModule.getInstance().init(ctx);
		DataFetchModule.getInstance().init(ctx);
		ImageFetcherModule.getInstance().init(ctx);
		// Uses the tvid prefix ENG4 for this engine's device.
		AuthSDK.getInstance().init(ctx, AuthSDKTest.config("ENG4"));
		engine = WasuAdEngine.getInstance();
	}

	private void show(AdView v) {
		// A new FrameLayout each time replaces whatever an earlier show put on screen.
		act.setContentView(new FrameLayout(act));
		((FrameLayout) act.findViewById(android.R.id.content)).addView(v);
	}

	@Test
	public void ue_videoAdByStartTime_andImageAdRotatingWithPvPings() throws Exception {
		// Before init there is no ad for any position.
		assertNull(engine.getVideoAd(0, 0, null));
		engine.init(act, new AdConfig(AdConfig.AdType.UE, null, "http://delivery.example/ue/config", new HashMap<String, String>(), null));
		// The head ad is ready only after the config loads asynchronously.
		assertTrue(loop(5000, () -> engine.hasHeadVideoAd()));
		assertTrue(engine.hasTailVideoAd(0));
		// A position of 5000 ms matches no ad.
		assertNull(engine.getVideoAd(5000, 0, null));
		assertTrue(engine.getVideoAd(0, 0, null) instanceof UEView);
		// Each ad is handed out once, so a second request at 0 gets null.
		assertNull(engine.getVideoAd(0, 0, null));
		// -1 asks for the tail ad.
		assertTrue(engine.getVideoAd(-1, 0, null) instanceof UEView);
		// 600000 ms, ten minutes in, picks a mid ad.
		AdView mid = engine.getVideoAd(600000, 0, null);
		assertTrue(mid instanceof UEView);
		show(mid);
		// Showing the mid ad sends its ev=a ping exactly once.
		assertTrue(loop(5000, () -> count(AD, "/track/ue?ad=ue-v-2&ev=a") == 1));
		// refreshAD makes ads already handed out available again.
		engine.refreshAD();
		assertTrue(engine.getVideoAd(0, 0, null) instanceof UEView);

		// slot 52 (play_stop): two pictures of 1 s each, in a loop, a PV ping as each shows
		AdView pause = engine.getImageAd(52, 0, true, null, null);
		// The wait needs at least two shows of the first picture and one of the second, so the
		// rotation has wrapped around.
		show(pause);
		assertTrue(loop(6000, () -> count(AD, "/track/ue?ad=ue-i-1&ev=a") >= 2));
		assertTrue(count(AD, "/track/ue?ad=ue-i-2&ev=a") >= 1);
		// The slot's image list was fetched once, with the path running on past ';'; no other slot
		// was fetched.
		assertEquals(1, count(AD, "GET delivery.example /ue/image/play_stop;"));
		assertEquals(0, count(AD, "/ue/image/recommend"));

		// ADComp answers a fetch once, when the config has come (the video ads follow on their own)
		int[] calls = { 0 };
		ADComp comp = new ADComp(act);
		// The callback only counts its calls.
		comp.fetchAdGet("http://delivery.example/ue/config", null, (code, msg) -> calls[0]++);
		assertTrue(loop(5000, () -> comp.getVideoAd() != null));
		// Waits a further 300 ms with a condition that is never true, so a late second callback
		// would be counted.
		loop(300, () -> false);
		assertEquals(1, calls[0]);
	}

	@Test
	public void ue_videoAdEndsOnItsError_orAfterItsPicture_andPlaysAgainWhenPutBack() throws Exception {
		// Robolectric media of 3000 ms with a 100 ms preparation delay, failing 500 ms in with
		// what 1 and extra 0.
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 100);
		broken.scheduleErrorAtOffset(500, 1, 0);
		// Registered for the head ad's URL before init, so the player takes these media.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://delivery.example/media/ue-pre.mp4"), broken);
		engine.init(act, new AdConfig(AdConfig.AdType.UE, null, "http://delivery.example/ue/config", new HashMap<String, String>(), null));
		assertTrue(loop(5000, () -> engine.hasHeadVideoAd()));
		List<String> events = new ArrayList<String>();
		AdViewListener l = new AdViewListener() {
			public void AdLoaded() { events.add("loaded"); }
			public void AdStarted() { events.add("started"); }
			public void AdStopped() { events.add("stopped"); }
			public void AdSkipped() { events.add("skipped"); }
			public void AdError() { events.add("error"); }
			public void AdClickThru(String a, String b, Boolean c) { }
			public void AdUserClose() { }
		};
		// the film fails while playing: the error alone, neither its end ping nor the next ad
		AdView pre = engine.getVideoAd(0, 0, l);
		show(pre);
		// Robolectric's fake surface does not call surfaceCreated itself, so the test calls each
		// registered callback to let playback begin.
		SurfaceView surface = (SurfaceView) pre.getChildAt(0);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		assertTrue(loop(5000, () -> events.contains("error")));
		// An extra wait, so any late event would show in the list.
		loop(500, () -> false);
		assertEquals(Arrays.asList("loaded", "started", "error"), events);
		// No end ping was sent for the failed ad.
		assertEquals(0, count(AD, "/track/ue?ad=ue-v-1&ev=b"));

		// a picture ad: taken off the screen and put back, it plays again, and ends after its PlayTime
		events.clear();
		AdView mid = engine.getVideoAd(600000, 0, l);
		show(mid);
		assertTrue(loop(5000, () -> count(AD, "/track/ue?ad=ue-v-2&ev=a") == 1));
		FrameLayout box = (FrameLayout) mid.getParent();
		// Removing the view and adding it back restarts the ad, and startAd is called as well.
		box.removeView(mid);
		box.addView(mid);
		mid.startAd();
		assertTrue(loop(5000, () -> events.contains("stopped")));
		// The second show sent a second ev=a ping, and the ad stopped after its PlayTime.
		assertEquals(2, count(AD, "/track/ue?ad=ue-v-2&ev=a"));
	}

	@Test
	public void vast_breakChosenByTimeOffset() throws Exception {
		engine.init(act, new AdConfig(AdConfig.AdType.VAST, "http://delivery.example/vmap", null, new HashMap<String, String>(), null));
		assertTrue(loop(5000, () -> engine.hasHeadVideoAd()));
		// A tail ad also exists for a 90-minute film.
		assertTrue(engine.hasTailVideoAd(5400000));
		assertTrue(engine.getVideoAd(0, 0, null) instanceof VASTView);
		assertNull(engine.getVideoAd(0, 0, null));
		// Five minutes in matches no break.
		assertNull(engine.getVideoAd(300000, 0, null));
		assertTrue(engine.getVideoAd(600000, 0, null) instanceof VASTView);
		// NN% is a share of the second argument
		assertNull(engine.getVideoAd(30000, 0, null));
		assertTrue(engine.getVideoAd(30000, 60000, null) instanceof VASTView);
		assertTrue(engine.getVideoAd(-1, 0, null) instanceof VASTView);
		// The end ad is handed out once.
		assertNull(engine.getVideoAd(-1, 0, null));
		for (String b : new String[] { "preroll", "midroll-1", "midroll-2", "end" })
			assertTrue(b, loop(5000, () -> count(AD, "/d/vast/3.0?break=" + b + "&pos=0&maxc=5&muid=") == 1));
		engine.refreshAD();
		assertTrue(engine.getVideoAd(0, 0, null) instanceof VASTView);
		// VAST mode also returns an image ad.
		assertFalse(engine.getImageAd(0, 0, false, null, null) == null);
	}

	@Test
	public void vmap_attributesByNameTrackingUrlsInlineVast() throws Exception {
		VMAPModel[] out = { null };
		// parse works asynchronously and reports through the listener, so the test waits for
		// out[0].
		new VMAPParser(new VMAPParserListener() {
			public void onComplete(VMAPModel m) { out[0] = m; }
			public void onError() { }
		}).parse("http://delivery.example/vmap");
		assertTrue(loop(5000, () -> out[0] != null));
		List<AdBreak> breaks = out[0].getAdBreaks();
		AdBreak pre = breaks.get(0), mid2 = breaks.get(2);
		assertEquals("start|linear|preroll", pre.getTimeOffset() + "|" + pre.getBreakType() + "|" + pre.getBreakId());
		assertEquals("http://delivery.example/track/break?id=preroll", pre.getTrackingEvent().getTrackings().get(0).getContent());
		// A missing followRedirects attribute stays null.
		assertNull(mid2.getAdSource().getFollowRedirects());
		// The fourth break carries inline VAST, kept as text.
		String inline = breaks.get(3).getAdSource().getVastAdData().getContent();
		assertTrue(inline, inline.startsWith("<VAST version=\"3.0\">") && inline.trim().endsWith("</VAST>")
				&& inline.contains("<Tracking event=\"start\">http://delivery.example/track/start?cr=2001-film</Tracking>"));
		// the one-argument form takes NN% of the model's own duration
		out[0].setDuration(5400000);
		// 2700000 is 50% of 5400000, which selects the third break, the same one the 50% share
		// matched above.
		assertSame(mid2, out[0].getAdBreak(2700000));
	}
}
