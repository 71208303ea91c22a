/*
 * Plays media through UrlVideoView, VideoView and WasuPlayer under Robolectric, where
 * ShadowMediaPlayer gets durations and scheduled errors only for URLs registered with media.
 * Listeners are dynamic proxies from recorder that append each callback to the shared events list
 * under an i: or o: prefix. The opened list records, in order, each registered URL a player
 * actually resolved. Tests advance playback by idling the main looper for simulated milliseconds
 * and compare filtered event sequences. They cover interception, clip end, error retries, engine
 * choice, multisource ads, replay after stop and unopenable sources. WasuPlayerViewTest reuses
 * these static helpers.
 */
package com.nornezo.comp.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.nornezo.base.mediaplayer.AdXmlBuilder;
import com.nornezo.base.mediaplayer.WasuPlayer;
import com.nornezo.comp.videoview.mediaplayer.MTKPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

	/**
	 * Shared by every recorder and cleared in host; it is static so other test classes can reach
	 * it by static import.
	 */
	static final List<String> events = new ArrayList<String>();
	/** 媒体宿主（Robolectric 的 MediaPlayer 影子）认识的媒体，以及按顺序打开过的地址 */
	static final Map<String, MediaInfo> medias = new LinkedHashMap<String, MediaInfo>();
	/**
	 * The provider below appends here each time a player resolves a registered URL, so a URL
	 * opened twice appears twice.
	 */
	static final List<String> opened = new ArrayList<String>();

	@Before
	public void host() {
		events.clear();
		medias.clear();
		opened.clear();
		// Returns the MediaInfo of the registered URL whose DataSource equals the one being
		// opened. Unregistered URLs get null and are not added to opened.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			for (String url : medias.keySet())
				if (DataSource.toDataSource(url).equals(ds)) {
					opened.add(url);
					return medias.get(url);
				}
			return null;
		});
	}

	/** 记录事件的监听者（拦截者前缀 i:，观察者前缀 o:），拦截者对 consumed 中的事件返回 true；onStatusChanged 带状态 */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type, final String prefix, final String... consumed) {
		// Methods inherited from Object are answered directly and never recorded: identity
		// hashCode, reference equals, and the prefix as toString.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
				if (m.getDeclaringClass() == Object.class)
					return m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("equals") ? p == a[0] : prefix;
				String n = m.getName();
				// The suffix is the second argument for onStatusChanged and the first argument for
				// onProgress and every onAd* or onWasu* method. So onProgress(1000) records
				// o:onProgress1000.
				events.add(prefix + n + (n.equals("onStatusChanged") ? a[1] : n.equals("onProgress") || n.startsWith("onAd") || n.startsWith("onWasu") ? a[0] : ""));
				// Boolean methods return true only for names listed in consumed, which is how an
				// interceptor marks an event as handled.
				return m.getReturnType() == boolean.class ? (Object) Arrays.asList(consumed).contains(n) : null;
			}
		});
	}

	/**
	 * Keeps events, in recording order, that start with prefix plus any of the names, and strips
	 * the prefix. Matching is by prefix, so onSeek selects both onSeeking and onSeekComplete.
	 */
	static List<String> events(String prefix, String... names) {
		List<String> l = new ArrayList<String>();
		for (String e : events)
			for (String n : names)
				if (e.startsWith(prefix + n))
					l.add(e.substring(prefix.length()));
		return l;
	}

	static MediaInfo media(String url, int duration) {
		// The second MediaInfo argument is ShadowMediaPlayer's preparation delay, here 100 ms.
		MediaInfo info = new MediaInfo(duration, 100);
		medias.put(url, info);
		return info;
	}

	/** 宿主建好 surface */
	static VideoView surfaceCreated(VideoView v) {
		// No surface is created without a host, so the registered SurfaceHolder callbacks are
		// invoked by hand. They are iterated over a copy in case a callback changes the list.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			cb.surfaceCreated(holder);
		return v;
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs everything that falls due; this is how
		// simulated playback time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** 宿主销毁 surface */
	static void surfaceDestroyed(VideoView v) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			cb.surfaceDestroyed(holder);
	}

	/** 播放控件只弱引用观察者，由测试持有 */
	static IMediaListener observer;

	static VideoView play(String url, UrlProperty prop) {
		// The surface exists before setVideoPath and start, the same order the other tests use.
		VideoView v = surfaceCreated(new UrlVideoView(RuntimeEnvironment.getApplication()));
		// Keeps the recorder in the static field so the view's weak reference to it stays alive.
		v.addObserver(observer = recorder(IMediaListener.class, "o:"));
		v.setVideoPath(url, prop);
		v.start();
		return v;
	}

	@Test
	public void playsUrlWithEventsToInterceptorFirst() {
		media("http://media.example/film.mp4", 3500);
		VideoView v = surfaceCreated(new UrlVideoView(RuntimeEnvironment.getApplication()));
		IMediaInterceptListener intercept = recorder(IMediaInterceptListener.class, "i:", "onPause");
		v.setInterceptListener(intercept);
		v.addObserver(observer = recorder(IMediaListener.class, "o:"));
		v.setVideoPath("http://media.example/film.mp4", null);
		v.start();
		// 2100 ms covers the 100 ms preparation plus the progress ticks at 0, 1000 and 2000.
		idle(2100);
		assertTrue(v.isPlaying());
		v.pause();
		assertFalse(v.isPlaying());
		// Seeking to 1000 while paused makes the progress reports after the restart begin again at
		// 1000.
		v.seekTo(1000);
		v.start();
		// 5000 ms exceeds the 2500 ms left in the 3500 ms file, so playback reaches completion.
		idle(5000);

		assertEquals(Arrays.asList("onStart", "onPreparing", "onPrepareComplete", "onProgress0", "onProgress1000", "onProgress2000",
				"onSeeking", "onSeekComplete", "onProgress1000", "onProgress2000", "onCompletion"),
				events("o:", "onStart", "onPreparing", "onPrepareComplete", "onProgress", "onPause", "onSeek", "onCompletion"));
		// Only statuses with the listed suffixes are kept, and their whole sequence is compared.
		assertEquals(Arrays.asList("onStatusChanged1", "onStatusChanged2", "onStatusChanged4", "onStatusChanged5", "onStatusChanged4", "onStatusChanged4",
				"onStatusChanged6", "onStatusChanged6"), events("o:", "onStatusChanged1", "onStatusChanged2", "onStatusChanged4", "onStatusChanged5", "onStatusChanged6"));
		// 拦截者先收到每个事件；它拦下的 onPause 不再通知观察者
		for (int i = 0; i < events.size(); i++)
			if (events.get(i).startsWith("o:"))
				assertEquals("i:" + events.get(i).substring(2), events.get(i - 1));
		assertTrue(events.contains("i:onPause"));
	}

	@Test
	public void clipStopsAtItsEnd() {
		media("http://media.example/film.mp4", 10000);
		VideoView v = surfaceCreated(new UrlVideoView(RuntimeEnvironment.getApplication()));
		v.addObserver(observer = recorder(IMediaListener.class, "o:"));
		// Only the first four matching events are compared below, so anything after onStop is
		// ignored.
		v.setVideoClips(2000, 4000);
		v.setPlayType(IMediaControl.PlayType.CLIP);
		v.setVideoPath("http://media.example/film.mp4", null);
		v.start();
		idle(5000);
		assertEquals(Arrays.asList("onProgress0", "onProgress1000", "onProgress2000", "onStop"), events("o:", "onProgress", "onStop", "onCompletion").subList(0, 4));
		assertFalse(v.isPlaying());
	}

	@Test
	public void reopensTwiceOnIoErrorsThenReports() {
		// A server-died error 500 ms in. Three onPreparing events mean the view reopens twice
		// before its single onError.
		media("http://media.example/died.mp4", 5000).scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		play("http://media.example/died.mp4", null);
		idle(5000);
		assertEquals(3, events("o:", "onPreparing").size());
		assertEquals(Arrays.asList("onError"), events("o:", "onError"));

		// events is cleared here but opened is not. A not-valid-for-progressive error leads to one
		// preparation only, with no reopen.
		events.clear();
		media("http://media.example/bad.mp4", 5000).scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, 0);
		play("http://media.example/bad.mp4", null);
		idle(5000);
		assertEquals(1, events("o:", "onPreparing").size());
		assertEquals(Arrays.asList("onError"), events("o:", "onError"));
	}

	@Test
	public void choosesEngineByPreferredPlayer() {
		media("http://media.example/film.mp4", 5000);
		// The sony_mtk engine opens the URL with this prefix, so it must be registered too or that
		// player cannot prepare.
		media("mtk://player_type=7http://media.example/film.mp4", 5000);
		Map<UrlProperty.PreferPlayer, Class<?>> engines = new LinkedHashMap<UrlProperty.PreferPlayer, Class<?>>();
		engines.put(UrlProperty.PreferPlayer.SYSTEM, MediaPlayer.class);
		engines.put(UrlProperty.PreferPlayer.DEFAULT, MediaPlayer.class);
		engines.put(UrlProperty.PreferPlayer.ArcSoft, WasuPlayer.class);
		engines.put(UrlProperty.PreferPlayer.sony_mtk, MTKPlayer.class);
		for (UrlProperty.PreferPlayer p : engines.keySet()) {
			UrlProperty prop = new UrlProperty();
			prop.setPreferPlayer(p);
			VideoView v = play("http://media.example/film.mp4", prop);
			// mMediaPlayer is read directly, which works because the test shares VideoView's
			// package.
			assertEquals(p.name(), engines.get(p), v.mMediaPlayer.getClass());
			idle(500);
			assertTrue(p.name(), v.isPlaying());
			// Stopped so that each engine gets a fresh view from play.
			v.stopPlayback();
		}
	}

	@Test
	public void playsMultisourceAdsBeforeInAndAfterTheFilm() {
		media("http://ad.example/pre.mp4", 2000);
		media("http://ad.example/mid.mp4", 1000);
		media("http://ad.example/post.mp4", 1000);
		media("http://media.example/film.mp4", 6000);
		// Ads are listed out of order; the expected opened order shows start 0 playing first, 3
		// interrupting the film, and -1 playing after it.
		String xml = "<root><AdList>"
				+ ad("-1", "video", "post", "http://ad.example/post.mp4", "1")
				+ ad("0", "video", "pre", "http://ad.example/pre.mp4", "2")
				+ ad("3", "video", "mid", "http://ad.example/mid.mp4", "1")
				+ ad("2", "pic", "pic", "http://ad.example/pic.jpg", "3")
				+ "</AdList></root>";
		AdXmlBuilder builder = new AdXmlBuilder(RuntimeEnvironment.getApplication());
		builder.setAdContent(xml);
		builder.setPlayUrl("http://media.example/film.mp4", 0);
		String url = builder.getMultiSource("tv1", true, null);
		assertTrue(url, url.startsWith("multisource://mediaurl=http%3A%2F%2Fmedia.example%2Ffilm.mp4;advpath="));

		play(url, new UrlProperty());
		idle(15000);
		// The film is opened twice, before and after the mid-roll ad. The picture ad opens no
		// media, so it is absent.
		assertEquals(Arrays.asList("http://ad.example/pre.mp4", "http://media.example/film.mp4", "http://ad.example/mid.mp4",
				"http://media.example/film.mp4", "http://ad.example/post.mp4"), opened);
		assertEquals(Arrays.asList("onAdStatusChanged1", "onAdStatusChanged2", "onAdStatusChanged1", "onAdStatusChanged2",
				"onAdStatusChanged1", "onAdStatusChanged2", "onCompletion"), events("o:", "onAdStatusChanged1", "onAdStatusChanged2", "onCompletion"));
		assertEquals(3, events("o:", "onAdStatusChanged3").size());
		assertEquals(3, events("o:", "onAdStatusChanged4").size());
	}

	static String ad(String start, String type, String id, String src, String time) {
		return "<Ad><StartTime>" + start + "</StartTime><ID>" + id + "</ID><VerTYPE>" + type + "</VerTYPE><VerID>" + id
				+ "</VerID><VerSRC>" + src + "</VerSRC><PlayTime>" + time + "</PlayTime><TimeURL>http://stats.example/t;a=1;/?</TimeURL></Ad>";
	}

	/** 缓冲结束后 500ms 内停止、或 surface 重建后准备中停止，都不妨碍下一次播放 */
	@Test
	public void playsAgainAfterAStop() {
		// A buffering-end info at 500 ms. Stopping at 700 ms lands within 500 ms of it.
		media("http://media.example/film.mp4", 5000).scheduleInfoAtOffset(500, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		VideoView v = play("http://media.example/film.mp4", null);
		idle(700);
		v.stopPlayback();
		idle(1000);
		v.setVideoPath("http://media.example/film.mp4", null);
		v.start();
		idle(500);
		assertTrue(v.isPlaying());

		surfaceDestroyed(v);
		surfaceCreated(v);
		// Stopped right after the surface is rebuilt, before any idle, while the new player is
		// still preparing.
		v.stopPlayback();
		v.setVideoPath("http://media.example/film.mp4", null);
		v.start();
		idle(500);
		assertTrue(v.isPlaying());
	}

	/** 不带类型创建的 WasuPlayer 能播放，也能播放带 headers 的地址 */
	@Test
	public void wasuPlayerPlaysAPathWithHeaders() throws Exception {
		media("http://media.example/film.mp4", 3000);
		WasuPlayer p = new WasuPlayer();
		p.setDataSource("http://media.example/film.mp4", Collections.singletonMap("User-Agent", "tv"));
		p.prepareAsync();
		// 200 ms covers the 100 ms preparation delay set by media.
		idle(200);
		p.start();
		assertTrue(p.isPlaying());
	}

	/** 广告配置里有空的时间点、打不开的广告时照常播放正片（中插广告打不开则从打断处继续）；正片打不开则上报错误 */
	@Test
	public void multisourceWithSourcesThatCannotBeOpened() throws Exception {
		String film = "http://media.example/film.mp4", gone = "http://media.example/gone.mp4", goneAd = "http://ad.example/gone.mp4";
		media(film, 2000);
		media("http://ad.example/pre.mp4", 500);
		// An info with an empty StartTime plus an unregistered pre-roll: only the film is opened,
		// and the 2000 ms film completes within 3000 ms.
		assertEquals("[onCompletion]", playAds(film, "<Info><StartTime>-1</StartTime></Info>" + info(0, goneAd), 3000));
		assertEquals(Arrays.asList(film), opened);
		// The film is unregistered, so even a playable pre-roll ends in a single onError.
		assertEquals("[onError]", playAds(gone, info(0, "http://ad.example/pre.mp4"), 6000));
		assertEquals("[onError]", playAds(gone, info(0, goneAd), 1000));
		// An unopenable ad at 1 second lets the film continue from the break and still complete
		// within 2500 ms.
		assertEquals("[onCompletion]", playAds(film, info(1, goneAd), 2500));
	}

	/** 播放带广告配置的多源地址 ms 毫秒，返回观察者收到的完成与错误 */
	static String playAds(String film, String infos, int ms) throws Exception {
		// Clears events but not opened, so opened is only meaningful right after the first call.
		events.clear();
		play(multisource(film, infos), new UrlProperty());
		idle(ms);
		return events("o:", "onCompletion", "onError").toString();
	}

	static String info(int start, String src) {
		// Only VerID, VerSRC and PlayTime carry values; moretime and lesstime are left empty.
		return "<Info><StartTime>" + start + "</StartTime><AdList><Ad><VerID>" + src + "</VerID><VerSRC>" + src
				+ "</VerSRC><PlayTime>1</PlayTime><moretime></moretime><lesstime></lesstime></Ad></AdList></Info>";
	}

	/** 播放器读取的多源地址：正片加一份广告配置 */
	static String multisource(String film, String infos) throws Exception {
		// The ad config must be a file because the multisource URL refers to it by path;
		// deleteOnExit removes it when the JVM ends.
		File xml = File.createTempFile("adv", ".xml");
		xml.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(xml)) {
			out.write(("<root><InfoList>" + infos + "</InfoList></root>").getBytes("UTF-8"));
		}
		// The film URL is encoded so its ':' and '/' characters become %3A and %2F inside the
		// multisource URL; the file path is appended as it is.
		return "multisource://mediaurl=" + URLEncoder.encode(film, "UTF-8") + ";advpath=" + xml.getPath();
	}
}
