/*
 * Checks that UpmImpl keeps its auth values in the WASU_AUTH_INFO SharedPreferences, so a second
 * instance on the same Context reads them back and counts as registered. deviceId is stored under
 * the tvid value as key, and null is stored as an empty string. The same test uses DataUtils'
 * delete, load, key and session-id helpers, whose delete works on that same store.
 */
package com.nornezo.authsdk;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;

import net.nornezo.tools.DataUtils;

@RunWith(RobolectricTestRunner.class)
public class UpmValueStoreTest {

	private UpmImpl start(Context ctx) {
		UpmImpl upm = new UpmImpl();
		upm.init(ctx, new AuthConfig("SITE_ID", "APP_ID", "http://auth.example/um", "http://auth.example/p",
				"http://auth.example/pay", null, true));
		return upm;
	}

	/** 认证值存在 SharedPreferences WASU_AUTH_INFO：deviceId 以 tvid 的值为键，重启后仍在 */
	@Test
	public void authValuesSurviveRestart() {
		Context ctx = RuntimeEnvironment.getApplication();
		UpmImpl upm = start(ctx);
		String tvid = upm.getValue("tvid");
		// The tvid is the configured prefix plus more characters, so it is longer than the 6
		// characters of APP_ID.
		assertTrue(tvid, tvid.startsWith("APP_ID") && tvid.length() > 6);
		assertFalse(upm.isRegister());
		upm.saveValue("deviceId", "D1");
		upm.saveValue("token", "T1");
		// Saving null stores an empty string, as checked below.
		upm.saveValue("userKey", null);

		SharedPreferences sp = ctx.getSharedPreferences("WASU_AUTH_INFO", Context.MODE_PRIVATE);
		assertEquals("D1", sp.getString(tvid, null));
		assertEquals("", sp.getString("userKey", null));

		UpmImpl again = start(ctx);
		// A new instance counts as registered because a deviceId was stored.
		assertTrue(again.isRegister());
		assertEquals("T1", again.getValue("token"));
		// delete returns the value it removed.
		assertEquals("T1", DataUtils.delete(ctx, "token"));
		assertFalse(sp.contains("token"));
		// An unknown key loads as an empty string.
		assertEquals("", DataUtils.load(ctx, " "));

		DataUtils.saveKey(ctx, "abc");
		// A short key comes back padded with '0' characters.
		assertEquals("abc000000000000000000000", DataUtils.loadKey(ctx));
		// Before any save the session id reads as 1.
		assertEquals(1, DataUtils.loadSessionId(ctx));
		DataUtils.saveSessionId(ctx, 42L);
		assertEquals(42L, DataUtils.loadSessionId(ctx));
	}
}
