/*
 * Exercises the MTK media players against ShadowMediaPlayer, whose registered data sources play
 * the part of the TV's media service. Each test registers a MediaInfo under the exact string the
 * player is expected to pass down, so a test passes only if the player rewrites its source into
 * that form. That form is the stream prefix plus the URL for MTKPlayer, the CMPB prefix plus the
 * path for a local file, and a descriptor-derived key for a content URI. Events are collected in a
 * list and compared through its toString, which also checks their order.
 */
package com.nornezo.comp.videoview.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.mediatek.MtkMediaMetadataRetrieverTest;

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
	/**
	 * Registered with the stream prefix in the first test and bare in the last, which expects the
	 * bare form to be refused.
	 */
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
		// Records "error" and returns false, so an unexpected error both shows in the event list
		// and is reported as not handled.
		player.setOnErrorListener((mp, what, extra) -> events.add("error") && false);

		player.setDataSource(URL);
		player.prepareAsync();
		// Preparation is posted to the main looper; idling it delivers onPrepared before the
		// assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[prepared]", events.toString());
		assertEquals(3000, player.getDuration());

		player.setVolume(0.5f, 0.5f);
		player.start();
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		player.pause();
		assertFalse(player.isPlaying());
		// Worked timing: 1 s plays before the pause, then the seek to 2500 ms leaves 500 ms of the
		// 3000 ms stream. The next 1 s of idling therefore reaches the end, and completion follows
		// the seek event.
		player.seekTo(2500);
		player.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[prepared, seek, completion]", events.toString());
		assertFalse(player.isPlaying());
	}

	/** A local file goes to the TV's CMPB player (mtk://player_type=6 + path), its descriptor handed on by invoke. */
	@Test
	public void cmpbPlaysALocalFileToCompletion() throws Exception {
		File file = File.createTempFile("clip", ".mkv");
		file.deleteOnExit();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("mtk://player_type=6" + file.getPath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		List<String> events = new ArrayList<>();
		// Built directly so the player type can be set before the data source, because the
		// registered key carries the CMPB prefix.
		com.mediatek.MtkMediaPlayer player = new com.mediatek.MtkMediaPlayer();
		player.setPlayerType(com.mediatek.MtkMediaPlayer.PlayerType.CMPB_PLAYER);
		player.setOnPreparedListener(mp -> events.add("prepared"));
		player.setOnCompletionListener(mp -> events.add("completion"));
		player.setDataSource(file.getPath());
		player.prepare();
		player.start();
		// Idling 2500 ms runs past the 2000 ms clip, so completion has fired and the position
		// rests at the full duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("[prepared, completion]", events.toString());
		assertEquals(2000, player.getCurrentPosition());
	}

	/** A content URI on the default player: the provider's descriptor is handed to the player. */
	@Test
	public void defaultPlayerPlaysAContentUri() throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		file.deleteOnExit();
		// Makes ShadowMediaPlayer key descriptor sources as "fd" plus the offset, so a descriptor
		// handed over at offset 0 matches the "fd0" info registered next.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd" + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd0"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		com.mediatek.MtkMediaPlayer player = new com.mediatek.MtkMediaPlayer();
		player.setDataSource(RuntimeEnvironment.getApplication(), MtkMediaMetadataRetrieverTest.Files.uri(file));
		player.prepare();
		assertEquals(2000, player.getDuration());
	}

	/**
	 * Only the bare URL is registered here. MTKPlayer passes the prefixed form down, so no info
	 * matches and setDataSource must throw IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void aSourceIsNotPlayedWithoutThePrefix() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MTKPlayer player = new MTKPlayer(RuntimeEnvironment.getApplication());
		player.setDataSource(URL);
	}
}
