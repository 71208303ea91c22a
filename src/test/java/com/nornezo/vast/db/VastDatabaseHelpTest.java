package com.nornezo.vast.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.nornezo.vast.model.AdExtension;
import com.nornezo.vast.model.AdModel;
import com.nornezo.vast.util.FileUtil;
import com.nornezo.vast.util.RequestPamars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;

/** The frequency-cap store: records per ad (file + preference), periods, expiry, and the ur parameter of ad requests. */
@RunWith(RobolectricTestRunner.class)
public class VastDatabaseHelpTest {

	static final long DAY = 24L * 3600 * 1000, D1 = 1735732800000L; // 2025-01-01 12:00 UTC
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		File dir = FileUtil.getExternalStorageDirectory() != null ? FileUtil.getExternalStorageDirectory() : ctx.getFilesDir();
		// Removes the record file and the preferences so no record from an earlier run survives.
		new File(dir, "adUrVast.data").delete();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
		restart();
	}

	private static VastDatabaseHelp restart() throws Exception {
		Field f = VastDatabaseHelp.class.getDeclaredField("g_Instance");
		f.setAccessible(true);
		f.set(null, null);
		return VastDatabaseHelp.getInstance();
	}

	private static AdModel ad(String id, long day, long end, int period) {
		AdModel a = new AdModel();
		a.id = id;
		a.adotherInfo = new AdExtension();
		a.adotherInfo.currentDay = String.valueOf(day);
		a.adotherInfo.endDate = String.valueOf(end);
		a.adotherInfo.frequentDay = period;
		return a;
	}

	@Test
	public void recordsCountPeriodsExpireAndTravelAsUr() throws Exception {
		VastDatabaseHelp db = VastDatabaseHelp.getInstance();
		db.AdRecordEntry(ad("A", D1, D1 + 3650 * DAY, 7));
		// Before init nothing is recorded, getDirectPamars returns null, and requests carry ur=0.
		assertNull(db.getDirectPamars(ctx));
		assertTrue(new RequestPamars().getPamars(ctx, "TV1", "UIDKEY").endsWith("&ur=0"));

		db.init(ctx);
		db.AdRecordEntry(ad("A", D1, D1 + 3650 * DAY, 7));
		// A second play of A on the same day raises its counts to 2.
		db.AdRecordEntry(ad("A", D1 + 1000, D1 + 3650 * DAY, 7));
		db.AdRecordEntry(ad("B", D1, D1 + DAY, 1));
		// A null ad is ignored.
		db.AdRecordEntry(null);
		// The day comes before '@' and records are separated by '_'; B ends one day after D1.
		assertEquals("20250101@A:2:2:20250101:2:2:20341230_B:1:1:20250101:1:1:20250102", db.getDirectPamars(ctx));

		// eight days on: B has expired, A's 7-day period is over (a new period that counts this play, the totals go on)
		db.AdRecordEntry(ad("A", D1 + 8 * DAY, D1 + 3650 * DAY, 7));
		String day9 = "20250109@A:1:1:20250109:3:3:20341230";
		assertEquals(day9, db.getDirectPamars(ctx));

		// the next start reads the records back from the file
		db = restart();
		db.init(ctx);
		assertEquals(day9, db.getDirectPamars(ctx));

		// every ad request carries them as ur: XOR with a byte of the uid, Base64, URL-encoded
		String p = new RequestPamars().getPamars(ctx, "TV1", "UIDKEY");
		byte[] ur = Base64.decode(URLDecoder.decode(p.substring(p.indexOf("&ur=") + 4), "UTF-8"), 0);
		// The key byte is picked by the string's length modulo the uid's length. For day9, 36 % 6
		// = 0, so the first byte of "UIDKEY" is used.
		byte key = "UIDKEY".getBytes()[day9.length() % 6];
		for (int i = 0; i < ur.length; i++)
			ur[i] ^= key;
		assertEquals(day9, new String(ur));
	}
}
