package com.nornezo.comp.videoview.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * MTKPlayer driven the way VideoView drives an engine, on a TV media service that knows only the
 * MediaTek stream player's sources (mtk://player_type=7 + url). There is no getprop here.
 */
@RunWith(RobolectricTestRunner.class)
public class MTKPlayerTest {
	private static final String URL = "http://media.example/vod/a.ts";

	@Test
	public void playsAStreamToCompletion() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("mtk://player_type=7" + URL),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<String> events = new ArrayList<>();
		MTKPlayer player = new MTKPlayer(RuntimeEnvironment.getApplication());
		player.setOnPreparedListener(mp -> {
			assertSame(player, mp);
			events.add("prepared");
		});
		player.setOnCompletionListener(mp -> events.add("completion"));
		player.setOnSeekCompleteListener(mp -> events.add("seek"));
		player.setOnErrorListener((mp, what, extra) -> events.add("error") && false);

		player.setDataSource(URL);
		player.prepareAsync();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[prepared]", events.toString());
		assertEquals(3000, player.getDuration());

		player.setVolume(0.5f, 0.5f);
		player.start();
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		player.pause();
		assertFalse(player.isPlaying());
		player.seekTo(2500);
		player.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[prepared, seek, completion]", events.toString());
		assertFalse(player.isPlaying());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aSourceIsNotPlayedWithoutThePrefix() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MTKPlayer player = new MTKPlayer(RuntimeEnvironment.getApplication());
		player.setDataSource(URL);
	}
}
