/*
 * Robolectric tests of MtkMediaMetadataRetriever against ShadowMediaMetadataRetriever, which
 * answers from metadata registered under each data source string. Registering different durations
 * under the prefixed and plain forms of a path shows which string the retriever passed to
 * setDataSource. Files is a minimal ContentProvider that serves local files, so the content-URI
 * path can be tested without a real media store.
 */
package com.mediatek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The retriever asks the TV's media service for mtk://player_type=N plus the path. */
@RunWith(RobolectricTestRunner.class)
public class MtkMediaMetadataRetrieverTest {
	private static final int DURATION = MediaMetadataRetriever.METADATA_KEY_DURATION;

	/**
	 * Sets the source and reads the duration; the value returned shows which registered key the
	 * source string matched.
	 */
	private static String duration(MtkMediaMetadataRetriever r, String path) {
		r.setDataSource(path);
		return r.extractMetadata(DURATION);
	}

	@Test
	public void prefixesThePlayerType() {
		ShadowMediaMetadataRetriever.addMetadata("mtk://player_type=7http://media.example/a.ts", DURATION, "7000");
		ShadowMediaMetadataRetriever.addMetadata("mtk://player_type=6/mnt/usb/b.mkv", DURATION, "6000");
		// The plain path has its own duration, so a retriever without a player type that added a
		// prefix would not get 1000.
		ShadowMediaMetadataRetriever.addMetadata("/mnt/usb/b.mkv", DURATION, "1000");

		MtkMediaMetadataRetriever r = new MtkMediaMetadataRetriever();
		// Setting the type by enum gives the prefix with 7, and setting it by int constant gives
		// the prefix with 6, as the keys registered above expect.
		r.setPlayerType(MtkMediaMetadataRetriever.PlayerType.MTK_STREAM_PLAYER);
		assertEquals("7000", duration(r, "http://media.example/a.ts"));

		r = new MtkMediaMetadataRetriever();
		r.setPlayerType(MtkMediaMetadataRetriever.PLAYER_ID_CMPB_PLAYER);
		assertEquals("6000", duration(r, "/mnt/usb/b.mkv"));

		// With no player type set, the path is passed on unchanged.
		assertEquals("1000", duration(new MtkMediaMetadataRetriever(), "/mnt/usb/b.mkv"));
	}

	/** content://files.example/<path> serves the local file at that path */
	public static class Files extends ContentProvider {
		public static Uri uri(File f) {
			// Registers the provider under files.example on every call; the temp file's path then
			// becomes the URI path.
			Robolectric.setupContentProvider(Files.class, "files.example");
			return Uri.parse("content://files.example" + f.getPath());
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opens the file read-only and throws FileNotFoundException when it does not exist.
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The remaining operations do nothing here and return null or 0.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A content URI on the default player reads the provider's descriptor; one the provider lacks goes to the service, whose failure the caller gets. */
	@Test
	public void contentUriOnTheDefaultPlayer() throws Exception {
		File f = File.createTempFile("clip", ".mp4");
		f.deleteOnExit();
		// The transform names each descriptor source "fd" plus its offset, so a descriptor opened
		// at offset 0 matches the "fd0" entry.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd" + offset);
		ShadowMediaMetadataRetriever.addMetadata("fd0", DURATION, "4000");
		MtkMediaMetadataRetriever r = new MtkMediaMetadataRetriever();
		r.setDataSource(RuntimeEnvironment.getApplication(), Files.uri(f), null);
		assertEquals("4000", r.extractMetadata(DURATION));

		Uri gone = Files.uri(new File(f.getPath() + ".gone"));
		// Opening the missing file fails, so the retriever falls back to the URI string, which is
		// registered to throw.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone.toString()), new IllegalArgumentException("cannot open"));
		try {
			new MtkMediaMetadataRetriever().setDataSource(RuntimeEnvironment.getApplication(), gone, null);
			// This line runs only if setDataSource returns without throwing.
			fail("the source is not set");
		} catch (IllegalArgumentException expected) {
		}
	}
}
