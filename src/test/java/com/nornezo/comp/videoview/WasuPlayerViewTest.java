/*
 * Runs WasuPlayerView, which gates playback behind a price query, a DialogPay and ads, with media
 * supplied through VideoViewTest's helpers. setUp starts an HttpServer that logs each request's
 * Msg header, path and body and answers /m with a fixed success and /p with priceReply. It then
 * points AuthSDK at that server. The tests cover a free film, a paid film paused after a 300 s
 * preview until the pay page's success callback, a failed price query with and without the free
 * flag, and UE ads loaded through WasuPlayerSDK that play before, during and after the film.
 */
package com.nornezo.comp.videoview;

import static com.nornezo.comp.videoview.VideoViewTest.events;
import static com.nornezo.comp.videoview.VideoViewTest.idle;
import static com.nornezo.comp.videoview.VideoViewTest.media;
import static com.nornezo.comp.videoview.VideoViewTest.opened;
import static com.nornezo.comp.videoview.VideoViewTest.recorder;
import static com.nornezo.vast.VASTTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornezo.authsdk.AuthConfig;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.ad.AdConfig;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.module.WasuPlayerSDK;
import com.nornezo.module.WasuPlayerSDKTest;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.image.ImageFetcherModule;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** 价格查询由本测试自己的 HTTP 服务（127.0.0.1 上的临时端口）应答，广告由替身广告服务应答 */
@RunWith(RobolectricTestRunner.class)
public class WasuPlayerViewTest {

	static final String FILM = "http://media.example/film.mp4";
	/**
	 * Volatile because the server's handler thread reads it while the test thread sets it before
	 * each play.
	 */
	static volatile String priceReply;
	/**
	 * A copy-on-write list because server threads add to it while the test thread reads it.
	 */
	static final List<String> requests = new CopyOnWriteArrayList<String>();
	HttpServer server;
	String base;
	Activity activity;
	AuthConfig config;
	FrameLayout parent;

	@Before
	public void setUp() throws Exception {
		// host is not static, so an instance is made just to clear the shared lists and install
		// the media provider.
		new VideoViewTest().host();
		requests.clear();
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().toString();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(ex.getRequestHeaders().getFirst("Msg") + " " + path + " " + body);
			String reply = path.equals("/m") ? "{\"code\":0,\"encryptV\":0}"
					: path.equals("/p") ? priceReply : null;
			byte[] b = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
			// Unknown paths get 404. A length of -1 tells HttpServer there is no body, which is
			// needed when b is empty.
			ex.sendResponseHeaders(reply == null ? 404 : 200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		DataFetchModule.getInstance().init(activity);
		ImageFetcherModule.getInstance().init(activity);
		AuthSDK.getInstance().unInit();
		AuthSDK.getInstance().init(activity, config = new AuthConfig("site1", "tv", base + "/m", base + "/p", base + "/pay", "k", false));
		AuthSDK.getInstance().saveValue("deviceId", "dev1");
		// 600 s is long enough for the 300 s preview limit and later checks.
		media(FILM, 600000);
	}

	@After
	public void tearDown() {
		server.stop(0);
		AuthSDK.getInstance().unInit();
	}

	/**
	 * Polls for up to 5 s, advancing the looper 20 ms and sleeping 20 ms of real time per round so
	 * replies from server threads get handled. The final assert fails on timeout.
	 */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(20);
			Thread.sleep(20);
		}
		assertTrue(cond.getAsBoolean());
	}

	WasuPlayerView play(DialogPay pay, UrlProperty prop) throws Exception {
		WasuPlayerView v = new WasuPlayerView(activity, new ADComp(activity.getApplicationContext()), pay);
		parent = new FrameLayout(activity);
		parent.addView(v);
		activity.setContentView(parent);
		VideoViewTest.surfaceCreated(v);
		// Held in VideoViewTest.observer so the view's weak reference stays alive.
		v.addObserver(VideoViewTest.observer = recorder(IMediaListener.class, "o:"));
		prop.setResourceId("r1");
		prop.setResourceName("film");
		prop.setNodeId("n1");
		v.setVideoPath(FILM, prop);
		v.start();
		return v;
	}

	@Test
	public void freeFilmPlaysOn() throws Exception {
		priceReply = "{\"code\":0,\"resourceId\":\"r1\",\"sourceId\":7,\"price\":0}";
		WasuPlayerView v = play(null, new UrlProperty());
		waitFor(v::isPlaying);
		assertEquals(Arrays.asList("onWasuPlayLimit2"), events("o:", "onWasuPlayLimit", "onWasuError"));
		// The second logged request must be the price query, with Msg 1104011 and the resource id
		// in its JSON body.
		assertTrue(requests.toString(), requests.get(1).startsWith("1104011 /p {") && requests.get(1).contains("\"resourceId\":\"r1\""));
		// 400 s is past the 300 s cut a paid film gets, so a free film must keep playing.
		idle(400000);
		assertTrue(v.isPlaying());
	}

	@Test
	public void paidFilmPreviewsFiveMinutesThenOnlyPaymentGoesOn() throws Exception {
		priceReply = "{\"code\":0,\"resourceId\":\"r1\",\"sourceId\":7,\"price\":500,\"originalPrice\":800}";
		WasuWebView web = new WasuWebView(activity);
		DialogPay pay = new DialogPay(activity, web, base + "/pay");
		WasuPlayerView v = play(pay, new UrlProperty());
		waitFor(v::isPlaying);
		assertEquals(Arrays.asList("onWasuPlayLimit1"), events("o:", "onWasuPlayLimit", "onWasuError"));
		// At 299 s the preview still runs. Two more seconds cross 300 s, which pauses playback and
		// shows the pay dialog.
		idle(299000);
		assertTrue(v.isPlaying());
		assertFalse(pay.isShowing());
		idle(2000);
		assertFalse(v.isPlaying());
		assertTrue(pay.isShowing());
		assertEquals(Arrays.asList("onWasuPlayLimit1", "onWasuPlayLimit4"), events("o:", "onWasuPlayLimit", "onWasuError"));
		// A further minute with the dialog open must not resume playback.
		idle(60000);
		assertFalse(v.isPlaying());

		// 支付页面回调支付成功后才继续播放
		Object js = shadowOf(web).getJavascriptInterface("WR_Term");
		// The method is looked up on the runtime class and made accessible, then invoked on the
		// test thread.
		Method callback = js.getClass().getDeclaredMethod("callback_pay", String.class);
		callback.setAccessible(true);
		callback.invoke(js, "true,order1");
		idle(1000);
		assertFalse(pay.isShowing());
		assertEquals(Arrays.asList("onWasuPlayLimit1", "onWasuPlayLimit4", "onWasuPlayLimit2"), events("o:", "onWasuPlayLimit", "onWasuError"));
		assertTrue(v.isPlaying());
		// Playback resumes from where the preview stopped, not from the start.
		assertTrue(v.getCurrentPosition() >= 300000);
	}

	@Test
	public void failedPriceQueryStopsUnlessCmsSaysFree() throws Exception {
		// A non-zero code makes the view report onWasuError-2 and not play.
		priceReply = "{\"code\":5,\"description\":\"no price\"}";
		WasuPlayerView v = play(null, new UrlProperty());
		waitFor(() -> !events("o:", "onWasuError").isEmpty());
		assertEquals(Arrays.asList("onWasuError-2"), events("o:", "onWasuPlayLimit", "onWasuError"));
		idle(3000);
		assertFalse(v.isPlaying());

		events.clear();
		UrlProperty free = new UrlProperty();
		// With the free flag the same failing reply raises no error, and the film plays.
		free.setFree(true);
		v = play(null, free);
		waitFor(v::isPlaying);
		assertTrue(events("o:", "onWasuError").isEmpty());
	}

	@Test
	public void standInUeAdsPlayBeforeTheFilmAtTheirSecondAndAfterIt() throws Exception {
		priceReply = "{\"code\":0,\"resourceId\":\"r1\",\"sourceId\":7,\"price\":0}";
		String pre = "http://delivery.example/media/ue-pre.mp4", post = "http://delivery.example/media/ue-post.mp4";
		media(pre, 3000);
		media(post, 4000);
		media(FILM, 660000);
		// 引擎的 ADComp 拉取替身广告服务的 UE 配置并缓存为 adv.dat，播放器自己的 ADComp 读取它
		StandInServer.start();
		StandInServer.clearRequests();
		// Resets both SDK singletons so init runs again with this config and the UE ad config.
		WasuPlayerSDKTest.reset(WasuPlayerSDK.class, WasuAdEngine.class);
		WasuPlayerSDK.getInstance().init(activity, config, new AdConfig(AdConfig.AdType.UE, null,
				"http://delivery.example/ue/config", new HashMap<String, String>(), null));
		waitFor(() -> activity.getFileStreamPath("adv.dat").isFile());
		WasuPlayerView v = play(null, new UrlProperty());
		waitFor(() -> opened.contains(FILM));
		// Exactly one request for the video ads must carry the tvid, node id n1 and resource id r1
		// set on the UrlProperty.
		assertEquals(1, count("delivery.example", "/ue/video;userid=" + AuthSDK.getInstance().getValue("tvid")
				+ ";columnid=n1;programid=r1;featureid=false;"));
		assertEquals(Arrays.asList(pre, FILM), opened);

		// 图片广告在正片第 600 秒盖在播放器上，放完 2 秒后移除，正片继续
		idle(598000);
		// At 598 s only the player is in parent. The image ad is added as a second child at 600 s
		// while the film is paused.
		assertEquals(1, parent.getChildCount());
		waitFor(() -> parent.getChildCount() == 2);
		assertFalse(v.isPlaying());
		assertTrue(v.getCurrentPosition() / 1000 == 600 && parent.getChildAt(1) instanceof ImageView);
		// 2500 ms covers the 2 s image time, after which the overlay is removed and the film goes
		// on.
		idle(2500);
		assertEquals(1, parent.getChildCount());
		assertTrue(v.isPlaying());
		// 70 s more passes the 660 s end of the film, so the post-roll opens.
		idle(70000);
		assertEquals(Arrays.asList(pre, FILM, post), opened);
		assertEquals(Arrays.asList("onAdStatusChanged1", "onAdStatusChanged2", "onAdStatusChanged1", "onAdStatusChanged2",
				"onAdStatusChanged1", "onAdStatusChanged2"), events("o:", "onAdStatusChanged1", "onAdStatusChanged2"));
	}
}
