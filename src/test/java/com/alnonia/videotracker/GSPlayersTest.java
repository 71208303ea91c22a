/*
 * Robolectric tests of the tracking wrappers GSMediaPlayer and GSVideoView. Each wrapper is driven
 * through prepare, play, buffering, pause, error and stop, and the reports its VideoTracker sends
 * to StandInServer are read back through PlayTest.reports. Each test gets its own profile pair, so
 * playID can pick out that test's requests by the vp parameter. Real sleeps give the tracker's
 * timers measurable durations, so timing values are checked as ranges. The last test checks that a
 * stopped view can be garbage collected.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.PlayTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GSPlayersTest {

	private Context ctx;

	/**
	 * StandInServer is started before each test so that the tracker's report requests have a
	 * receiver and can be listed afterwards.
	 */
	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	private static VideoInfo video(String id, String name) {
		VideoInfo info = new VideoInfo();
		info.VideoID = id;
		info.VideoName = name;
		return info;
	}

	@Test
	public void mediaPlayerDrivesPlay() throws Exception {
		VideoTracker vt = VideoTracker.getInstance("vd-gsmp", "sd-gsmp", ctx);
		String url = "http://media.example/a.mp4";
		// Registers 60000 ms of media for the URL so the shadow player can prepare it; the
		// report's d of 60 is this length in seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		GSMediaPlayer mp = new GSMediaPlayer(ctx, vt, GSMediaPlayer.PLAYTYPE_VOD, video("gm1", "film"));
		final int[] completions = { 0 };
		mp.setOnCompletionListener(m -> completions[0]++);
		mp.setOnErrorListener((m, what, extra) -> true); // the app handles errors itself
		mp.setDataSource(url);
		mp.prepare();
		// The prepared callback is posted to the main looper; idling runs it before start is
		// called.
		shadowOf(Looper.getMainLooper()).idle(); // the player's prepared callback
		mp.start();
		Thread.sleep(1100);
		// One buffering start and end pair appears in the report as ba=1.
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		Thread.sleep(300);
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		mp.pause();
		// the same video, its ID an equal but other string, with a new name
		mp.setVideoInfo(video(new String("gm1"), "renamed"));
		// The error listener set above returns true, so no completion follows; the report's e
		// holds the error's name with a count of 1.
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		mp.release();
		assertEquals(0, completions[0]);

		// Waits for at least two reports of this play; the last one by sn is the vopl play report.
		List<Map<String, String>> r = PlayTest.reports(playID(vt), 2);
		Map<String, String> last = r.get(r.size() - 1);
		assertEquals("vopl", last.get("gscm"));
		assertEquals("0", last.get("f"));
		assertEquals("60", last.get("d"));
		assertEquals("1", last.get("ba"));
		assertEquals("1", last.get("pt"));
		assertEquals("MEDIA_ERROR_SERVER_DIED!1~", last.get("e"));
		assertEquals("renamed", last.get("n"));
	}

	@Test
	public void videoViewDrivesPlay() throws Exception {
		VideoTracker vt = VideoTracker.getInstance("vd-gsvv", "sd-gsvv", ctx);
		final Position pos = new Position();
		// The overridden getCurrentPosition reads pos, so the test decides when the position
		// advances and when it stands still.
		GSVideoView view = new GSVideoView(ctx) {
			@Override
			public int getCurrentPosition() {
				return pos.get();
			}
		};
		// The fixed 120000 ms duration is reported as d=120.
		MediaPlayer mp = new MediaPlayer() {
			@Override
			public int getDuration() {
				return 120000;
			}
		};
		view.setVideoTracker(vt, video("gv1", "film"), GSVideoView.PLAYTYPE_VOD);
		view.setVideoURI(Uri.parse("http://media.example/b.mp4"));
		Thread.sleep(200);
		// Calls the view's prepared listener directly with the overriding player, in place of a
		// real preparation.
		shadowOf(view).getOnPreparedListener().onPrepared(mp);
		pos.run(true);
		view.start();
		Thread.sleep(1200);
		pos.run(false); // the stream stalls: the view sees the position stand still
		Thread.sleep(500);
		pos.run(true);
		Thread.sleep(300);
		pos.run(false);
		view.pause();
		Thread.sleep(400); // paused: not buffering
		view.start();
		pos.run(true);
		Thread.sleep(300);
		view.stopPlayback();

		List<Map<String, String>> r = PlayTest.reports(playID(vt), 2);
		Map<String, String> last = r.get(r.size() - 1);
		assertEquals("vopl", last.get("gscm"));
		assertEquals("0", last.get("f"));
		assertEquals("120", last.get("d"));
		assertEquals("1", last.get("ba"));
		int pt = Integer.parseInt(last.get("pt"));
		// Play counts follow timer ticks measured against real sleeps, so any value from 2 to 3 is
		// accepted.
		assertTrue("pt=" + pt, pt >= 2 && pt <= 3);
		int l = Integer.parseInt(last.get("l"));
		// l covers roughly the 200 ms between setting the URI and the prepared call, with slack
		// for scheduling.
		assertTrue("l=" + l, l >= 180 && l < 1000);
	}

	@Test
	public void videoViewHandledErrorAndStop() throws Exception {
		GSVideoView view = new GSVideoView(ctx);
		view.setVideoTracker(VideoTracker.getInstance("vd-gsvs", "sd-gsvs", ctx), video("gv2", "film"), GSVideoView.PLAYTYPE_VOD);
		view.setOnErrorListener((m, what, extra) -> true);
		// The view's own error listener must pass on the true returned by the app's listener.
		assertTrue(shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		view.start();
		view.stopPlayback();
		// After view is nulled only this weak reference remains; up to 50 rounds of gc, 20 ms
		// apart, give the tracker time to let go of the view.
		WeakReference<GSVideoView> ref = new WeakReference<GSVideoView>(view);
		view = null;
		for (int t = 0; t < 50 && ref.get() != null; t++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull("the stopped view is still held", ref.get());
	}

	/** The ID of the play the tracker's first request for this profile carried. */
	private static String playID(VideoTracker vt) throws Exception {
		// Reports are sent asynchronously, so the request log is polled up to 100 times, 50 ms
		// apart, about 5 s in all.
		for (int t = 0; t < 100; t++) {
			for (String line : StandInServer.requests("vd.stats.example").split("\n")) {
				// The trailing & stops one profile ID from matching a longer ID that begins with
				// it.
				if (line.contains("vp=" + vt.getVdProfileID() + "&")) {
					// The ID runs from just after "&p=" (three characters) to the next &; for
					// "...&p=abc&..." it returns abc.
					int i = line.indexOf("&p=") + 3;
					return line.substring(i, line.indexOf('&', i));
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing reported");
	}

	/** A playback position that moves with the clock while running. */
	private static class Position {
		/**
		 * base is the position gathered before the current running stretch; since is when that
		 * stretch began, or -1 while stopped.
		 */
		private long base = 0;
		private long since = -1;

		synchronized int get() {
			return (int) (base + (since < 0 ? 0 : System.currentTimeMillis() - since));
		}

		synchronized void run(boolean on) {
			// Folding the elapsed time into base before since changes keeps the position
			// continuous: after 1200 ms of running, a stop holds get() at 1200 until the next
			// run(true).
			base = get();
			since = on ? System.currentTimeMillis() : -1;
		}
	}
}
