package com.mediatek;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The retriever asks the TV's media service for mtk://player_type=N plus the path. */
@RunWith(RobolectricTestRunner.class)
public class MtkMediaMetadataRetrieverTest {
	private static final int DURATION = MediaMetadataRetriever.METADATA_KEY_DURATION;

	private static String duration(MtkMediaMetadataRetriever r, String path) {
		r.setDataSource(path);
		return r.extractMetadata(DURATION);
	}

	@Test
	public void prefixesThePlayerType() {
		ShadowMediaMetadataRetriever.addMetadata("mtk://player_type=7http://media.example/a.ts", DURATION, "7000");
		ShadowMediaMetadataRetriever.addMetadata("mtk://player_type=6/mnt/usb/b.mkv", DURATION, "6000");
		ShadowMediaMetadataRetriever.addMetadata("/mnt/usb/b.mkv", DURATION, "1000");

		MtkMediaMetadataRetriever r = new MtkMediaMetadataRetriever();
		r.setPlayerType(MtkMediaMetadataRetriever.PlayerType.MTK_STREAM_PLAYER);
		assertEquals("7000", duration(r, "http://media.example/a.ts"));

		r = new MtkMediaMetadataRetriever();
		r.setPlayerType(MtkMediaMetadataRetriever.PLAYER_ID_CMPB_PLAYER);
		assertEquals("6000", duration(r, "/mnt/usb/b.mkv"));

		assertEquals("1000", duration(new MtkMediaMetadataRetriever(), "/mnt/usb/b.mkv"));
	}
}
