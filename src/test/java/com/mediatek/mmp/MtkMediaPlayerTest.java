/*
 * Drives MtkMediaPlayer under Robolectric, with a system property overridden before the player is
 * built. Every listener callback is recorded as a string in the shared events list, so tests can
 * wait for a callback and compare the order. Media are zero-filled temp files whose length sets
 * the reported duration. until polls a condition while draining the main looper, where the
 * callbacks are delivered. The tests cover the prepare, play, pause, seek and complete path, a
 * missing source, and the speed, track, subtitle and reset calls.
 */
package com.mediatek.mmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** The TV's JNI player (libmediaplayer_mtk stand-in) driven through com.mediatek.mmp.MtkMediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MtkMediaPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> events = new ArrayList<>();
	private MtkMediaPlayer mp;

	@Before
	public void onTheTv() {
		// Set before the player is constructed, so any read of the property during construction
		// already sees it.
		ShadowSystemProperties.override("mtk.inside", "1");
		mp = new MtkMediaPlayer();
		mp.setOnPreparedListener(p -> events.add("prepared"));
		mp.setOnSeekCompleteListener(p -> events.add("seek"));
		mp.setOnCompletionListener(p -> events.add("completion"));
		// add returns true, so the listener returns true && false, which is false; the
		// missing-source test expects completion to follow the error.
		mp.setOnErrorListener((p, what, extra) -> events.add("error " + what) && false);
	}

	/** 16 bytes a millisecond to the stand-in */
	private String media(String name, int ms) throws Exception {
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Only the length matters: 600 ms gives 9600 zero bytes.
			out.write(new byte[ms * 16]);
		}
		return f.getPath();
	}

	private static void until(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds, each idling the main looper so posted callbacks run and then sleeping
		// 20 ms, which is about 4 s in all.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked once more after the loop, so a condition that never became true fails here.
		assertTrue(condition.call());
	}

	@Test
	public void playsASourceToCompletion() throws Exception {
		mp.setDataSource(media("a.ts", 600));
		mp.prepareAsync();
		until(() -> events.contains("prepared"));
		assertEquals(600, mp.getDuration());

		mp.start();
		assertTrue(mp.isPlaying());
		mp.pause();
		int paused = mp.getCurrentPosition();
		// The position must stay the same over a 50 ms wait while paused.
		Thread.sleep(50);
		assertEquals(paused, mp.getCurrentPosition());
		mp.seekTo(400);
		until(() -> events.contains("seek"));
		// The seek lands exactly on the requested 400 ms.
		assertEquals(400, mp.getCurrentPosition());

		mp.start();
		until(() -> events.contains("completion"));
		assertFalse(mp.isPlaying());
		// After completion the position equals the 600 ms duration.
		assertEquals(600, mp.getCurrentPosition());
		// The events list is the failure message, so a stray error shows the full sequence.
		assertFalse(events.toString(), events.contains("error -5004"));
	}

	@Test
	public void aMissingSourceIsAnErrorThenCompletion() throws Exception {
		mp.setDataSource(new File(tmp.getRoot(), "gone.ts").getPath());
		mp.prepareAsync();
		until(() -> events.contains("completion"));
		// Exact order: the error comes first and then completion, with no prepared event.
		assertEquals("[error -5004, completion]", events.toString());
	}

	@Test
	public void speedTracksAndSubtitles() throws Exception {
		mp.setDataSource(media("b.mkv", 1000));
		mp.prepare();

		assertEquals(0, mp.setPlayMode(com.mediatek.MtkMediaPlayer.PlayerSpeed.SPEED_FF_2X));
		// The mode read back is 200000 for SPEED_FF_2X.
		assertEquals(200000, mp.getPlayMode());
		assertTrue(mp.canDoTrick(com.mediatek.MtkMediaPlayer.PlayerSpeed.SPEED_FF_2X));

		assertEquals(1, mp.getAllAudioTrackInfo(false).length);
		assertNotNull(mp.getAudioTrackInfo(false));
		assertTrue(mp.setAudioTrack(0));
		// Only one audio track exists, so index 1 is refused.
		assertFalse(mp.setAudioTrack(1));

		assertEquals(0, mp.getAllSubtitleTrackInfo().length);
		mp.setSubtitleDataSource(media("b.srt", 1));
		// This subtitle file does not exist, so after both calls the count is still one.
		mp.setSubtitleDataSourceEx(new File(tmp.getRoot(), "none.ass").getPath(), "UTF-8");
		assertEquals(1, mp.getAllSubtitleTrackInfo().length);
		assertNotNull(mp.getSubtitleTrackInfo(0));
		assertNull(mp.getSubtitleTrackInfo(1));
		assertTrue(mp.enableTimedTextTrackIndex(0));
		assertFalse(mp.enableTimedTextTrackIndex(1));

		assertNotNull(mp.getMetaDataInfo());
		assertNull(mp.getDivxDRMInfo(com.mediatek.MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_BASIC));

		mp.reset();
		// reset clears both the audio and the subtitle track lists.
		assertEquals(0, mp.getAllAudioTrackInfo(false).length);
		assertEquals(0, mp.getAllSubtitleTrackInfo().length);
	}
}
