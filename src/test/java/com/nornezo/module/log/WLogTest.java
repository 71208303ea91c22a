/*
 * Tests WLog's two outputs under Robolectric: day files in a "log" folder under a temporary root,
 * and logcat lines captured by ShadowLog. The file test reaches FileLogger's private static
 * DAY_FORMAT by reflection. It shifts that formatter's time zone so that two writes at the same
 * instant land in two different day files. tearDown restores the default zone and uninitialises
 * the WLog singleton, so each test starts again from init.
 */
package com.nornezo.module.log;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.util.Log;

@RunWith(RobolectricTestRunner.class)
public class WLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the shared formatter object itself, so a time zone set on it changes the file names
	 * FileLogger builds until tearDown resets it.
	 */
	private SimpleDateFormat day() throws Exception {
		Field f = FileLogger.class.getDeclaredField("DAY_FORMAT");
		f.setAccessible(true);
		return (SimpleDateFormat) f.get(null);
	}

	@After
	public void tearDown() throws Exception {
		day().setTimeZone(TimeZone.getDefault());
		WLog.getInstance().unInit();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "utf-8");
	}

	/** TYPE_FILE: 每天一个文件；启动时只留最新的一个，更早的删除；级别以下的不写 */
	@Test
	public void fileLogRotatesByDayAndCleansOld() throws Exception {
		File logDir = new File(tmp.getRoot(), "log");
		logDir.mkdirs();
		long now = System.currentTimeMillis();
		String[] old = { "log_0101", "log_0102", "log_0103" };
		for (int i = 0; i < old.length; i++) {
			File f = new File(logDir, old[i]);
			f.createNewFile();
			// Ages the files 10, 9 and 8 days, so log_0103 is the newest and is the only one init
			// may keep.
			f.setLastModified(now - (10 - i) * 86400000L);
		}

		// unInit comes first because the singleton may still hold the writer from an earlier test.
		WLog.getInstance().unInit();
		WLog.getInstance().init(WLog.TYPE_FILE, LogLevel.INFO, tmp.getRoot().getPath());
		assertEquals(Arrays.asList("log_0103"), Arrays.asList(logDir.list()));

		// GMT-12 and GMT+14 lie 26 hours apart, so the same instant always formats to two
		// different days; assertNotEquals guards that.
		day().setTimeZone(TimeZone.getTimeZone("GMT-12:00"));
		String day1 = "log_" + day().format(new Date());
		WLog.i("T1", "first day");
		// DEBUG is below INFO, so this line must not reach the day1 file; the exact regex on s1
		// allows only the single INFO line.
		WLog.d("T1", "too low");
		day().setTimeZone(TimeZone.getTimeZone("GMT+14:00"));
		String day2 = "log_" + day().format(new Date());
		assertNotEquals(day1, day2);
		WLog.e("T2", "next day");

		String s1 = read(new File(logDir, day1));
		assertTrue(s1, s1.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\t\\[I\\]\t<T1>\tfirst day\n"));
		assertTrue(read(new File(logDir, day2)).endsWith("\t[E]\t<T2>\tnext day\n"));

		// 次日重启：前一天的文件删除
		new File(logDir, day1).setLastModified(now - 86400000L);
		// The day1 file was just backdated by a day, so on this restart day2 is the newest file
		// and init deletes day1.
		WLog.getInstance().unInit();
		WLog.getInstance().init(WLog.TYPE_FILE, LogLevel.INFO, tmp.getRoot().getPath());
		assertEquals(Arrays.asList(day2), Arrays.asList(logDir.list()));
	}

	/** TYPE_ANDROID: 到 logcat，级别过滤 */
	@Test
	public void androidLogFiltersByLevel() {
		ShadowLog.clear();
		WLog.getInstance().unInit();
		WLog.getInstance().init(WLog.TYPE_ANDROID, LogLevel.WARNING, null);
		WLog.v("LT", "v");
		WLog.d("LT", "d");
		WLog.i("LT", "i");
		WLog.w("LT", "w");
		WLog.e("LT", "e");
		assertEquals(2, ShadowLog.getLogsForTag("LT").size());
		assertEquals(Log.WARN, ShadowLog.getLogsForTag("LT").get(0).type);
		assertEquals("e", ShadowLog.getLogsForTag("LT").get(1).msg);
	}
}
