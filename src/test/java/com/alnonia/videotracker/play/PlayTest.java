/*
 * Robolectric tests of the VideoTracker play objects: vod, live and shift plays, and an ad play
 * inside a film. The plays are driven directly through beginPerparing, generalEndPerparing,
 * onStateChanged, setVisibility and endPlay, with no real player. Each play sends GET requests to
 * StandInServer; reports collects the requests of one play ID as decoded query maps, and the tests
 * assert on their parameters. Real sleeps set the timings, so durations are checked against ranges
 * or tolerances. Each test uses its own profile IDs so that plays from different tests do not mix.
 * GSPlayersTest also uses reports.
 */
package com.alnonia.videotracker.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;


import com.alnonia.videotracker.GSVideoState;
import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.ShiftMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.provider.MediaPlayerLiveInfoProvider;
import com.alnonia.videotracker.provider.MediaPlayerShiftInfoProvider;
import com.alnonia.videotracker.provider.MediaPlayerVodInfoProvider;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * This is the host whose requests StandInServer lists for the tests.
	 */
	static final String HOST = "vd.stats.example";

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	/** The GETs the stand-in received for one play, as query maps ordered by sn; waits for at least n. */
	public static List<Map<String, String>> reports(String playID, int n) throws Exception {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		// Requests arrive asynchronously, so the list is rebuilt on each of up to 100 polls, 50 ms
		// apart. Polling stops once n are found, so an n of 0 returns after the first pass.
		for (int t = 0; t < 100; t++) {
			out.clear();
			for (String line : StandInServer.requests(HOST).split("\n")) {
				// The & on both sides stops one play ID from matching another ID that contains it.
				if (!line.contains("&p=" + playID + "&")) continue;
				Map<String, String> q = new LinkedHashMap<String, String>();
				for (String kv : line.substring(line.indexOf('?') + 1).split("&")) {
					// Splits at the first '=' only, so a value that contains '=' stays whole; only
					// values are URL-decoded.
					int i = kv.indexOf('=');
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
				out.add(q);
			}
			if (out.size() >= n) break;
			Thread.sleep(50);
		}
		// The sort is numeric, so sn 10 comes after 9, and the list follows sending order whatever
		// order the requests arrived in.
		out.sort((a, b) -> Integer.parseInt(a.get("sn")) - Integer.parseInt(b.get("sn")));
		return out;
	}

	static VideoInfo video(String id, String name) {
		VideoInfo info = new VideoInfo();
		info.VideoID = id;
		info.VideoName = name;
		return info;
	}

	/**
	 * A fixed position makes the viewed clip predictable: 10500 ms in a 50 s video falls in clip
	 * 10.
	 */
	static MediaPlayer playerAt(final int positionMs) {
		return new MediaPlayer() {
			@Override
			public int getCurrentPosition() {
				return positionMs;
			}
		};
	}

	@Test
	public void vodPlayIsReportedWithItsCountsAndTimes() throws Exception {
		VideoTracker vt = VideoTracker.getInstance("vd-vod", "sd-vod", ctx);
		MediaPlayerVodInfoProvider provider = new MediaPlayerVodInfoProvider(playerAt(10500));
		provider.setBitrate(1500);
		provider.setFramesPerSecond(25);
		VodPlay play = vt.newVodPlay(video("v1", "film"), provider);
		String id = play.getVideoResult().getPlayerId();

		// About 300 ms pass between the start and the end of preparing; this becomes l, which is
		// checked as 280 to under 1000.
		play.beginPerparing();
		Thread.sleep(300);
		VodMetaInfo meta = new VodMetaInfo();
		meta.videoDuration = 50;
		meta.setIsBitrateChangeable(true);
		play.generalEndPerparing(true, meta);
		play.onStateChanged(GSVideoState.PLAYING);
		Thread.sleep(1100);
		play.onStateChanged(GSVideoState.BUFFERING);
		Thread.sleep(400);
		play.onStateChanged(GSVideoState.PAUSED);
		// The same event traced twice succeeds both times, and ac records it with a count of 2. A
		// null second argument is refused.
		assertTrue(play.traceEvent("click", "ui", "menu", 1));
		assertTrue(play.traceEvent("click", "ui", "menu", 1));
		assertFalse(play.traceEvent("click", null, "menu", 1));
		// beginEvent returns a handle, and only the first endEvent on that handle succeeds.
		int ev = play.beginEvent("ad", "ui", "banner", 1);
		assertTrue(play.endEvent(ev));
		assertFalse(play.endEvent(ev));
		play.onError("E1");
		play.endPlay();

		List<Map<String, String>> r = reports(id, 2);
		assertEquals(2, r.size());
		Map<String, String> loading = r.get(0), last = r.get(1);
		assertEquals("1", loading.get("f"));
		assertEquals("sd-vod", loading.get("sp"));
		assertEquals("vopl", last.get("gscm"));
		assertEquals("vd-vod", last.get("vp"));
		assertEquals(vt.getCookieID(), last.get("v"));
		assertEquals("0", last.get("f"));
		int l = Integer.parseInt(last.get("l"));
		assertTrue("l=" + l, l >= 280 && l < 1000);
		assertEquals("1", last.get("pt"));
		assertEquals("1", last.get("ba"));
		assertEquals("1", last.get("pc"));
		assertEquals("50", last.get("d"));
		// 50 clips of 1 s: 1.1 s played at 10.5 s is one view of clip 10
		assertEquals("0~0(10)10(39)", last.get("cv"));
		// One viewed clip out of 50 gives a vr of 0.02.
		assertEquals("0.02", last.get("vr"));
		assertEquals("1", last.get("b"));
		// The time after the bitrate depends on real sleeps, so it is matched against a pattern
		// rather than an exact value.
		assertTrue(last.get("r"), last.get("r").matches("1500!1\\.[1-4]~"));
		// The 25 frames per second set on the provider is reported with two decimals.
		assertEquals("25.00", last.get("af"));
		assertEquals("E1!1~", last.get("e"));
		assertTrue(last.get("ac"), last.get("ac").contains("click!ui!menu!1!1!0!2~"));
		assertTrue(last.get("ac"), last.get("ac").contains("ad!ui!banner!1!2!"));
		assertEquals("film", last.get("n"));
		assertEquals("1", last.get("s"));
		assertEquals("1", last.get("ss"));
		assertEquals("0", last.get("fl"));
	}

	@Test
	public void liveAndShiftPlays() throws Exception {
		VideoTracker vt = VideoTracker.getInstance("vd-live", "sd-live", ctx);
		// This provider has no player. Its bitrate is set directly and is reported as cr=800.0.
		MediaPlayerLiveInfoProvider live = new MediaPlayerLiveInfoProvider(null);
		live.setBitrate(800);
		LivePlay lp = vt.newLivePlay(video("ch1", "news"), live);
		lp.beginPerparing();
		Thread.sleep(100);
		LiveMetaInfo liveMeta = new LiveMetaInfo();
		liveMeta.setIsBitrateChangeable(true);
		lp.generalEndPerparing(true, liveMeta);
		lp.onStateChanged(GSVideoState.PLAYING);
		Thread.sleep(300);
		lp.onStateChanged(GSVideoState.STOPPED);

		// a shift provider that has no position yet: no clip viewed
		ShiftPlay sp = vt.newShiftPlay(video("ch1", "news"), new MediaPlayerShiftInfoProvider(null));
		sp.beginPerparing();
		Thread.sleep(100);
		sp.generalEndPerparing(true, new ShiftMetaInfo());
		sp.onStateChanged(GSVideoState.PLAYING);
		Thread.sleep(300);
		// A shift provider without a player gives the play no video date.
		assertNull(sp.getVideoDate());
		sp.endPlay();

		// The second report by sn is each play's final report. A live play sends no cv.
		Map<String, String> l = reports(lp.getVideoResult().getPlayerId(), 2).get(1);
		assertEquals("lvpl", l.get("gscm"));
		assertFalse(l.containsKey("cv"));
		assertEquals("1", l.get("b"));
		assertEquals("800.0", l.get("cr"));
		assertEquals("0", l.get("f"));
		Map<String, String> s = reports(sp.getVideoResult().getPlayerId(), 2).get(1);
		assertEquals("sfpl", s.get("gscm"));
		assertEquals("288~", s.get("cv"));
		// recent counts of this visitor: both plays started and opened
		assertEquals("2", s.get("rs"));
		assertEquals("2", s.get("rss"));
		assertEquals("0", s.get("rf"));
		// Both plays are counted here, where the single vod play in the first test gave a pc of 1.
		assertEquals("2", s.get("pc"));
	}

	@Test
	public void adPlayInsideFilmPlay() throws Exception {
		VideoTracker vt = VideoTracker.getInstance("vd-ad", "sd-ad", ctx);
		VodPlay film = vt.newVodPlay(video("f1", "film"), new MediaPlayerVodInfoProvider(playerAt(0)));
		film.beginPerparing();
		Thread.sleep(100);
		// The ad is created from the film and runs while the film is still preparing; its final
		// report names the film in pp.
		Play ad = film.newAdPlay(video("a1", "ad"), new MediaPlayerVodInfoProvider(playerAt(0)));
		ad.beginPerparing();
		Thread.sleep(100);
		VodMetaInfo adMeta = new VodMetaInfo();
		adMeta.videoDuration = 15;
		ad.generalEndPerparing(true, adMeta);
		ad.onStateChanged(GSVideoState.PLAYING);
		Thread.sleep(1100);
		ad.onStateChanged(GSVideoState.STOPPED);
		VodMetaInfo meta = new VodMetaInfo();
		meta.videoDuration = 600;
		film.generalEndPerparing(true, meta);
		film.endPlay();

		String filmID = film.getVideoResult().getPlayerId();
		List<Map<String, String>> a = reports(ad.getVideoResult().getPlayerId(), 2);
		assertEquals("adpl", a.get(1).get("gscm"));
		assertEquals(filmID, a.get(1).get("pp"));
		assertEquals("1", a.get(0).get("b"));
		assertEquals("0", a.get(1).get("b"));
		assertEquals("15.0", a.get(1).get("d"));
		Map<String, String> f = reports(filmID, 2).get(1);
		// The film's report counts the finished ad, and the ad's status is kept in advStatusInfos.
		assertEquals("1", f.get("adc"));
		assertEquals("1", f.get("at"));
		assertTrue(film.getVideoResult().advStatusInfos.get(0).isFinished);
		// the ad's ID as an equal string of its own
		assertTrue(film.notifyAdvEnd(new String(ad.getVideoResult().getPlayerId()), true));
	}

	@Test
	public void hiddenTimeIsNotLoadingTime() throws Exception {
		VideoTracker vt = VideoTracker.getInstance("vd-hide", "sd-hide", ctx);
		// The play has no provider because only loading time is measured.
		VodPlay play = vt.newVodPlay(video("h1", "film"), null);
		long begin = System.currentTimeMillis();
		play.beginPerparing();
		Thread.sleep(200);
		// A true call while the play is already visible leaves the loading clock running.
		play.setVisibility(true); // already visible: loading goes on
		Thread.sleep(100);
		long hidden = System.currentTimeMillis();
		play.setVisibility(false);
		// The repeated false must not restart the hidden interval.
		play.setVisibility(false);
		Thread.sleep(300);
		long shown = System.currentTimeMillis();
		play.setVisibility(true);
		Thread.sleep(100);
		VodMetaInfo meta = new VodMetaInfo();
		meta.videoDuration = 50;
		play.generalEndPerparing(true, meta);
		// Only the visible stretches count: about 300 ms before hiding plus about 100 ms after
		// showing, so about 400 ms, not the roughly 700 ms that elapsed.
		long visible = (hidden - begin) + (System.currentTimeMillis() - shown);
		play.endPlay();
		// Waits for four reports and reads l from the fourth by sn.
		int l = Integer.parseInt(reports(play.getVideoResult().getPlayerId(), 4).get(3).get("l"));
		// A tolerance of 50 ms allows for scheduling delay.
		assertEquals(visible, l, 50);
	}

	@Test
	public void visitorsAreSampledOutByRate() throws Exception {
		VideoTracker vt = VideoTracker.getInstance("vd-rate", "sd-rate", ctx);
		// The visitor's code lies between 0 and 9999. The two rates sit half a step below and
		// above it; for code 4321 they are 0.43205 and 0.43215. Only the higher rate samples the
		// visitor in.
		int code = Math.abs(UniqueIDGenerator.GetCodeOfID(vt.getCookieID()) % 10000);
		List<String> ids = new ArrayList<String>();
		try {
			for (double rate : new double[] { (code - 0.5) / 10000, (code + 0.5) / 10000 }) {
				VideoTracker.setSamplingRate(rate);
				VodPlay play = vt.newVodPlay(video("s1", "film"), null);
				ids.add(play.getVideoResult().getPlayerId());
				play.beginPerparing();
				play.endPlay();
			}
		} finally {
			// The sampling rate is static, so full sampling is restored for later tests.
			VideoTracker.setSamplingRate(1);
		}
		// sampled in: the timer's first tick and endPlay race, so one or two reports
		assertFalse(reports(ids.get(1), 1).isEmpty());
		// With n=0, reports returns after one pass, so this checks that the play sampled out sent
		// nothing.
		assertEquals(0, reports(ids.get(0), 0).size());
	}

	@Test
	public void unchangedReportIsNotSentAgain() throws Exception {
		// no SD profile: a report equal to the previous one but for its serial number is suppressed
		VideoTracker vt = VideoTracker.getInstance("vd-dup", null, ctx);
		LivePlay play = vt.newLivePlay(video("ch2", "sport"), null);
		play.beginPerparing();
		Thread.sleep(200);
		play.generalEndPerparing(true, new LiveMetaInfo());
		play.onStateChanged(GSVideoState.PAUSED);
		// Pausing, hiding twice and ending would otherwise produce equal reports, but only two
		// reports are allowed to arrive.
		play.setVisibility(false);
		play.setVisibility(false);
		play.endPlay();
		// The wait gives any duplicate time to arrive before the reports are counted.
		Thread.sleep(500);
		List<Map<String, String>> r = reports(play.getVideoResult().getPlayerId(), 2);
		assertEquals(2, r.size());
		assertEquals("0", r.get(1).get("f"));
		// No SD profile was given, so no sp parameter is sent.
		assertFalse(r.get(1).containsKey("sp"));
	}
}
