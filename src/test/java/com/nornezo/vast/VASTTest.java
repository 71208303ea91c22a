/*
 * Tests the VAST ad stack against StandInServer, which answers the delivery hosts and records each
 * request as a "GET host path" line. pings and count read those lines back. setUp clears the
 * AuthSDK and VastDatabaseHelp singletons and writes the device id. It then initialises AuthSDK,
 * the image fetcher and the frequency store in that order. Background work completes only while
 * loop drives the main looper, so every wait goes through loop with a deadline. The tests cover
 * parsing, VASTView playback and its VPAID request, the boot logo cache, AsyncImage, and
 * Statistics' macro filling, each checking both callbacks and the exact requests sent.
 */
package com.nornezo.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.AuthSDKTest;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.vast.db.VastDatabaseHelp;
import com.nornezo.vast.model.AdModel;
import com.nornezo.vast.model.CreativeModel;
import com.nornezo.vast.model.MediaFileModel;
import com.nornezo.vast.model.VASTModel;
import com.nornezo.vast.util.FileUtil;
import com.nornezo.vast.util.MD5;
import com.nornezo.vast.player.AsyncImage;
import com.nornezo.vast.player.AsyncImageListener;
import com.nornezo.vast.util.RequestPamars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** VAST: the served document parsed, a VASTView playing it with countdown and pings, the boot logo, tracking macros. */
@RunWith(RobolectricTestRunner.class)
public class VASTTest {

	/**
	 * The host the served ads use; pings(AD) returns only the requests made to it.
	 */
	static final String AD = "delivery.example";
	private Context ctx;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { AuthSDK.class, VastDatabaseHelp.class }) {
			// AuthSDK keeps its singleton in "instance" and VastDatabaseHelp keeps its singleton
			// in "g_Instance"; nulling both forces a fresh init in every test.
			Field f = c.getDeclaredField(c == AuthSDK.class ? "instance" : "g_Instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// clearRequests is called so each test sees only its own traffic in pings and count.
		StandInServer.start();
		StandInServer.clearRequests();
		ctx = RuntimeEnvironment.getApplication();
		device(ctx);
		AuthSDK.getInstance().init(ctx, AuthSDKTest.config("VST4"));
		ImageFetcherModule.getInstance().init(ctx);
		VastDatabaseHelp.getInstance().init(ctx);
	}

	/** The device's id: Statistics reads it through Settings.System, as older devices answer it. */
	public static void device(Context ctx) {
		// The id is written under the Secure key name but into Settings.System; the tests expect
		// it raw as aid1 and, hashed by MD5.hash32, as muid, uuid, the ANDROIDID macro and getUID.
		Settings.System.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "8a9b7c6d5e4f3a2b");
	}

	/** The main looper run as the device runs it: the clock moves on with the wall clock. */
	public static boolean loop(long ms, BooleanSupplier until) throws InterruptedException {
		// Returns the condition's value after the last round: true as soon as it holds, false if
		// the deadline passes first; a condition that is never true simply runs the looper for the
		// whole time.
		long end = System.currentTimeMillis() + ms;
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return until.getAsBoolean();
	}

	/**
	 * All recorded requests to host, one per line, for example "GET delivery.example
	 * /media/spring.png".
	 */
	static String pings(String host) throws Exception {
		return StandInServer.requests(host);
	}

	private VASTModel parse(String url) throws Exception {
		// The listener stores the model, or "error" or "cancelled"; parse returns null for
		// anything but a model, and the test fails if no callback arrives within 5 s.
		final Object[] out = { null };
		new VASTParser(new VASTParserListener() {
			public void onComplete(VASTModel model) { out[0] = model; }
			public void onError() { out[0] = "error"; }
			public void onCancelled() { out[0] = "cancelled"; }
		}).parse(url);
		assertTrue(loop(5000, () -> out[0] != null));
		return out[0] instanceof VASTModel ? (VASTModel) out[0] : null;
	}

	@Test
	public void parser_readsTheServedVast() throws Exception {
		VASTModel m = parse("http://delivery.example/d/vast/3.0?pos=7");
		assertEquals("3.0", m.version);
		assertEquals(3, m.adList.size());
		// the backup ad sits inside the first ad's extensions, so it ends first
		AdModel backup = m.adList.get(0), ad = m.adList.get(1), ad2 = m.adList.get(2);
		assertTrue(backup.isBackup);
		assertEquals("wasu-0900", backup.id);
		assertFalse(ad.isBackup || ad2.isBackup);
		assertEquals("wasu-1001", ad.id);
		assertEquals("InLine", ad.type);
		assertEquals("Spring tea", ad.adTitle);
		assertEquals("Spring Tea Co.", ad.advertiser);
		// Parsing leaves the __MAC__, __TVID__ and __TS__ macros in place; they are filled only
		// when the ping is sent, as the VASTView test shows.
		assertEquals(Arrays.asList("http://delivery.example/track/imp?ad=1001&mac=__MAC__&tvid=__TVID__&ts=__TS__"), ad.impressions);
		// the companion creative is left out, the HLS file too; the type is lower-cased and the URL trimmed
		assertEquals(1, ad.creatives.size());
		CreativeModel img = ad.creatives.get(0), film = ad2.creatives.get(0);
		assertEquals(2000, img.duration);
		assertEquals("http://delivery.example/media/spring.png", img.mediaFiles.get(0).uri);
		assertEquals("image/png", img.mediaFiles.get(0).type);
		assertEquals(Arrays.asList("http://delivery.example/track/start?cr=1001-img&aaid=__AAID__"), img.trackingEvents.get("start"));
		assertEquals(Arrays.asList("http://delivery.example/landing/1001"), img.videoClicks.get("ClickThrough"));
		assertEquals(Arrays.asList("http://delivery.example/track/click?cr=1001-img"), img.videoClicks.get("ClickTracking"));
		assertEquals(3500, film.duration);
		assertEquals(1500, film.skipOffset);
		assertEquals(1, film.mediaFiles.size());
		MediaFileModel mp4 = film.mediaFiles.get(0);
		assertEquals("video/mp4", mp4.type);
		assertEquals(1500, mp4.bitrate);
		assertFalse(mp4.scalable);
		assertEquals(1, film.trackingEvents.get("complete").size());
		assertTrue(film.videoClicks.isEmpty());
		// totals over the ads that are not backups; frequency data, lent to the backup ad
		assertEquals(5500, m.duration);
		assertEquals(2, m.adSize);
		assertTrue(m.hasVedio);
		assertFalse(m.Slider);
		assertEquals("1735732800000", ad.adotherInfo.currentDay);
		assertEquals("1893499200000", ad.adotherInfo.endDate);
		assertEquals(7, ad.adotherInfo.frequentDay);
		assertEquals(3, ad2.adotherInfo.frequentDay);
		// The backup ad holds the very same AdExtension object as the first ad, not an equal copy.
		assertSame(ad.adotherInfo, backup.adotherInfo);
		// findNextCreative returns the picture, then the film, then null once they are used up;
		// the backup ad's creative is not returned.
		assertSame(img, m.findNextCreative());
		assertSame(film, m.findNextCreative());
		assertNull(m.findNextCreative());

		// Neither a missing document nor a PNG file yields a model, so both come back as null.
		assertNull(parse("http://delivery.example/media/missing.xml"));
		assertNull(parse("http://delivery.example/media/spring.png"));
	}

	@Test
	public void vastView_playsThePictureWithCountdownThenTheFilm() throws Exception {
		// Gives ShadowMediaPlayer the film's length (3500 ms) and a 100 ms preparation delay, so
		// the player can prepare that URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://delivery.example/media/spring.mp4"),
				new ShadowMediaPlayer.MediaInfo(3500, 100));
		// VASTView is placed in a real Activity so its children lay out and play.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// as WasuAdEngine.getVideoAd makes it for the AdTagURI of an ad break
		VASTView v = new VASTView(activity, "TVID-1", "http://delivery.example/d/vast/3.0?break=preroll", 0, 0,
				new RequestPamars(), true, listener());
		activity.setContentView(v);
		// The countdown text starts with a fixed prefix followed by the seconds left.
		assertTrue(loop(5000, () -> events.contains("started") && countdown(v) != null && countdown(v).startsWith("广告剩余 ")));
		assertEquals(Arrays.asList("loaded", "started"), events);
		assertTrue(v.getChildAt(0) instanceof ImageView);
		String sent = pings(AD);
		// The ad request keeps the AdTagURI's own query and appends pos, maxc, muid (the hashed
		// device id), brand (the tvid), os and rslt.
		assertTrue(sent, sent.contains("GET delivery.example /d/vast/3.0?break=preroll&pos=0&maxc=5&muid=" + MD5.hash32("8a9b7c6d5e4f3a2b") + "&brand=TVID-1&os=Android&rslt="));
		// __MAC__ becomes the hash of the first network address, upper-cased with colons removed,
		// and __TVID__ becomes the view's tvid.
		assertTrue(sent, sent.contains("/track/imp?ad=1001&mac=" + MD5.hash32(new Statistics(ctx).getNetworkAddress(ctx)[0].toUpperCase().replace(":", "")) + "&tvid=TVID-1&ts="));
		// __AAID__ becomes the hash of the ad id.
		assertTrue(sent, sent.contains("/track/start?cr=1001-img&aaid=" + MD5.hash32("wasu-1001")));
		// A count of 4 to 6 seconds matches the break's 5500 ms total rather than the picture's
		// own 2000 ms.
		int left = Integer.parseInt(countdown(v).replaceAll("\\D", ""));
		assertTrue(countdown(v), left >= 4 && left <= 6);

		// after the picture's 2 s the film follows in a SurfaceView; the device then makes its surface
		assertTrue(loop(4000, () -> v.getChildAt(0) instanceof SurfaceView));
		SurfaceView surface = (SurfaceView) v.getChildAt(0);
		// The fake holder never reports a surface by itself, so the test calls every registered
		// surfaceCreated callback to let the film go on.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		assertTrue(loop(6000, () -> events.contains("stopped")));
		// AdStarted fires once for each creative, and AdStopped fires once, after the last
		// creative.
		assertEquals(Arrays.asList("loaded", "started", "started", "stopped"), events);
		sent = pings(AD);
		assertTrue(sent, sent.contains("/track/start?cr=1002-film"));
		assertTrue(sent, sent.contains("/track/complete?cr=1002-film"));
		assertTrue(sent, sent.contains("/track/imp?ad=1002&"));
		// The picture sends no complete ping, the backup ad sends no request, and no "__" macro
		// marker is left unfilled in any request.
		assertFalse(sent, sent.contains("/track/complete?cr=1001-img"));
		assertFalse(sent, sent.contains("ad=0900"));
		assertFalse(sent, sent.contains("__"));
	}

	/**
	 * Text of the first TextView child, or null while no countdown is shown.
	 */
	private static String countdown(ViewGroup v) {
		for (int i = 0; i < v.getChildCount(); i++)
			if (v.getChildAt(i) instanceof TextView)
				return ((TextView) v.getChildAt(i)).getText().toString();
		return null;
	}

	/**
	 * Records each callback's name in events, in call order.
	 */
	private AdViewListener listener() {
		return new AdViewListener() {
			public void AdLoaded() { events.add("loaded"); }
			public void AdStarted() { events.add("started"); }
			public void AdStopped() { events.add("stopped"); }
			public void AdSkipped() { events.add("skipped"); }
			public void AdError() { events.add("error"); }
			public void AdClickThru(String a, String b, Boolean c) { events.add("click"); }
			public void AdUserClose() { events.add("close"); }
		};
	}

	@Test
	public void bootLogo_cachedShownWithItsImpressionAndRefreshed() throws Exception {
		// The logo cache sits under external storage when FileUtil reports a directory there,
		// otherwise under the app's files directory; deleting both cache files makes this a first
		// boot.
		File dir = FileUtil.getExternalStorageDirectory() != null ? FileUtil.getExternalStorageDirectory() : ctx.getFilesDir();
		File logo = new File(dir, "wasuad/" + ctx.getPackageName() + "/ad/files/logo");
		File picture = new File(logo, "picture"), model = new File(logo, "vast");
		picture.delete();
		model.delete();
		// The boot logo is requested from this host, not from delivery.example.
		String host = "delivery.wasu.cn";

		// first boot: nothing cached; the logo of slot 54 is fetched and kept for the next boot
		VASTLogoStartView first = new VASTLogoStartView(ctx, "TVID-1", null, 54, 0, new RequestPamars());
		assertTrue(loop(5000, () -> picture.length() > 0));
		String sent = pings(host);
		// The logo request puts muid before pos and has no maxc, unlike VASTView's request.
		assertTrue(sent, sent.contains("GET delivery.wasu.cn /d/vast/3.0?muid=" + MD5.hash32("8a9b7c6d5e4f3a2b") + "&pos=54&brand=TVID-1"));
		assertTrue(sent, sent.contains("/media/boot.png"));
		// On a first boot no impression or tracking ping is sent.
		assertFalse(sent, sent.contains("/track/"));
		// The saved picture must have the byte length of the served boot.png, found relative to
		// the test classes' root.
		assertEquals(picture.length(), new File(getClass().getResource("/").getPath() + "../../stubs/server/ads/media/boot.png").length());
		// On a first boot the ImageView gets no background.
		assertNull(((ImageView) first.getChildAt(0)).getBackground());

		// next boot: the cached picture shows at once and its impression goes out; the same logo is not fetched again
		StandInServer.clearRequests();
		VASTLogoStartView second = new VASTLogoStartView(ctx, "TVID-1", null, 54, 0, new RequestPamars());
		// The cached picture is set as the background already inside the constructor.
		assertNotNull(((ImageView) second.getChildAt(0)).getBackground());
		// One model request plus two tracking pings, the impression and the start.
		assertTrue(loop(5000, () -> count(host, "/d/vast/3.0") == 1 && count(host, "/track/") == 2));
		// Drives the looper another 500 ms, so any late extra request is caught by the assertions
		// below.
		loop(500, () -> false);
		sent = pings(host);
		assertTrue(sent, sent.contains("/track/imp?ad=boot-7&mac="));
		assertTrue(sent, sent.contains("/track/start?cr=boot-7-img"));
		// The served logo URL matches the cached one, so the picture is not downloaded again.
		assertFalse(sent, sent.contains("/media/"));

		// the server's logo has changed since: the new one is fetched for the next boot
		VASTModel cached = VASTModel.readVastDataFromFile(ctx, model.getPath());
		// After the cached URL is altered and the picture deleted, the served model differs, so
		// both the new model and its picture are fetched and saved.
		cached.adList.get(0).creatives.get(0).mediaFiles.get(0).uri = "http://delivery.wasu.cn/media/old.png";
		cached.saveVastMoled2File(ctx, model.getPath());
		picture.delete();
		StandInServer.clearRequests();
		new VASTLogoStartView(ctx, "TVID-1", null, 54, 0, new RequestPamars());
		assertTrue(loop(5000, () -> picture.length() > 0));
		assertEquals("http://delivery.wasu.cn/media/boot.png", VASTModel.readVastDataFromFile(ctx, model.getPath())
				.getFirstCreative().mediaFiles.get(0).uri);
	}

	/**
	 * Counts occurrences of part in host's requests: with limit -1, split keeps trailing empty
	 * pieces, so a match at the very end still counts; returns -1 if reading fails.
	 */
	public static int count(String host, String part) {
		try {
			return pings(host).split(java.util.regex.Pattern.quote(part), -1).length - 1;
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void vpaidInitAd_asksTheViewsServerWithTheCreativeData() throws Exception {
		String uid = MD5.hash32("8a9b7c6d5e4f3a2b");
		// Without an AdTagURI, the creative data "break=preroll" becomes the query on
		// delivery.example's /d/vast/3.0; with one, the data is appended after the URI's own
		// query, and both requests then add uuid and pos.
		new VASTView(ctx, "TVID-1", null, 7, 0, null).initAd(0, 0, "normal", 0, "break=preroll");
		new VASTView(ctx, "TVID-1", "http://delivery.example/d/vast/3.0?break=midroll-1", 7, 0, null).initAd(0, 0, "normal", 0, "maxc=2");
		assertTrue(loop(5000, () -> count(AD, "uuid=") == 2));
		String sent = pings(AD);
		// The trailing \n proves the request line ends right after pos=7.
		assertTrue(sent, sent.contains("GET delivery.example /d/vast/3.0?break=preroll&uuid=" + uid + "&pos=7\n"));
		assertTrue(sent, sent.contains("GET delivery.example /d/vast/3.0?break=midroll-1&maxc=2&uuid=" + uid + "&pos=7\n"));
	}

	@Test
	public void asyncImage_getsThePicture() throws Exception {
		final Object[] out = { null };
		// The listener records which outcome callback fired; start and cancel are ignored.
		new AsyncImage(new ImageView(ctx), new AsyncImageListener() {
			public void onImageStart() { }
			public void onImageComplete() { out[0] = "loaded"; }
			public void onImageFailed() { out[0] = "failed"; }
			public void onImageCancelled() { }
		}).execute("http://delivery.example/media/spring.png");
		assertTrue(loop(5000, () -> out[0] != null));
		assertEquals("loaded", out[0]);
		assertTrue(pings(AD), pings(AD).contains("GET delivery.example /media/spring.png"));
	}

	@Test
	public void statistics_fillsTheMacrosAndSendsTheGet() throws Exception {
		Statistics s = new Statistics(ctx);
		s.setTvid("TVID-9");
		s.setAAid("wasu-1001");
		// For __DRA__ the two values are joined with "^^" and URL-encoded; __CNAME__ gets the
		// first value alone.
		s.setDra("电影", "战狼");
		// With a null name, __APP__ becomes the app's label and version name joined by "_",
		// URL-encoded.
		s.setAppName(null);
		// __OS__ becomes 0, __ANDROIDID__ the hashed id, __ANDROIDID1__ the raw id, __STBID__ the
		// tvid, __AAID__ the hashed aaid and __MATERIALID__ the raw aaid, while the unknown
		// __XYZ__ is left as it is.
		s.sendRequest("http://delivery.example/track/m?os=__OS__&aid=__ANDROIDID__&aid1=__ANDROIDID1__&pkg=__PACKAGE__"
				+ "&stb=__STBID__&aaid=__AAID__&mat=__MATERIALID__&dra=__DRA__&cn=__CNAME__&app=__APP__&other=__XYZ__");
		assertTrue(loop(5000, () -> count(AD, "/track/m?") == 1));
		String sent = pings(AD).trim();
		assertEquals("GET delivery.example /track/m?os=0&aid=" + MD5.hash32("8a9b7c6d5e4f3a2b") + "&aid1=8a9b7c6d5e4f3a2b"
				+ "&pkg=" + ctx.getPackageName() + "&stb=TVID-9&aaid=" + MD5.hash32("wasu-1001") + "&mat=wasu-1001"
				+ "&dra=%E7%94%B5%E5%BD%B1%5E%5E%E6%88%98%E7%8B%BC&cn=%E7%94%B5%E5%BD%B1&app="
				+ java.net.URLEncoder.encode(Statistics.getApplicationName(ctx) + "_" + Statistics.getAppVersionName(ctx), "UTF-8")
				+ "&other=__XYZ__", sent);
		assertEquals(MD5.hash32("8a9b7c6d5e4f3a2b"), s.getUID());

		// a device that gives no MAC address: the macros are left empty
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		// The match on "mac1=\n" requires an empty value that ends the request line.
		shadowOf(noMac).setMacAddress(null);
		shadowOf(ctx.getSystemService(WifiManager.class)).setConnectionInfo(noMac);
		new Statistics(ctx).sendRequest("http://delivery.example/track/n?mac1=__MAC1__");
		assertTrue(loop(5000, () -> count(AD, "/track/n?mac1=\n") == 1));
	}
}
