/*
 * Drives MainActivity against StandInServer and reads the outcome from the AuthSDK singleton,
 * geturl callbacks and the log lines ShadowLog captured. setUp nulls the WasuVRSdk and AuthSDK
 * singleton fields by reflection, starts the server and builds a new activity, so each test starts
 * from nothing. Asynchronous work is awaited with AppHost.waitFor, either until enough matching
 * log lines appear (waitLogs) or until a callback list fills. serverUp stops and restarts the
 * server, letting tests make the content server unreachable.
 */
package com.nornezo.vr;

import static com.nornezo.vr.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Log;

import com.nornezo.authsdk.AuthSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** The demo app's jobs: init at start, register, geturl, printsign; against the stand-in servers (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Group 1 is the file name, episode then rate (2_2300000 is episode 2 at 2300000); group 2 is
	 * wsTime in seconds; wsSecret must be 16 lowercase hex digits.
	 */
	private static final Pattern CDN_URL = Pattern.compile(
			"http://vod\\.example/vr/2622245/(\\d+_\\d+)\\.m3u8\\?wsSecret=[0-9a-f]{16}&wsTime=(\\d+)&domain=vr");

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// a fresh app process: the SDK singletons start empty
		clearStatic(WasuVRSdk.class, "g_instance");
		clearStatic(AuthSDK.class, "instance");
		// Started before the activity is built, because building it runs the start-up init checked
		// in start_initialisesSdkWithMacTvid.
		StandInServer.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void start_initialisesSdkWithMacTvid() throws Exception {
		assertTrue(AuthSDK.getInstance().isInited());
		String tvid = AuthSDK.getInstance().getValue("tvid");
		assertTrue(tvid, tvid.startsWith("APP_ID"));
		// substring(6) drops the 6-character APP_ID prefix, and the rest is lower-cased to match
		// macs(); for example APP_ID0242AC110002 must match 0242ac110002.
		assertTrue(tvid + " not in " + macs(), macs().contains(tvid.substring(6).toLowerCase()));
		// The tvid must be the very first line logged under WasuVRSdk.
		assertEquals("tvid=" + tvid, logs("WasuVRSdk").get(0));
	}

	@Test
	public void printsign_logsTheStoreSignatureOrNull() {
		click(R.id.printsign);
		// With no com.vrseen.vrstore package installed, the activity logs the text null.
		assertEquals("null", lastInfo());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.vrseen.vrstore";
		store.signatures = new Signature[] { new Signature("3082025d3082") };
		// Once the shadow package manager knows the package, the next click logs its signature as
		// hex text.
		shadowOf(activity.getPackageManager()).installPackage(store);
		click(R.id.printsign);
		assertEquals("3082025d3082", lastInfo());
	}

	@Test
	public void register_registersDeviceLogsInAndMakesAccount() throws Exception {
		final AuthSDK auth = AuthSDK.getInstance();
		assertFalse(auth.isDeviceRegister());
		register(1);
		assertTrue(auth.isDeviceRegister());
		assertTrue(auth.isDeviceLogin());
		final String tvid = auth.getValue("tvid");
		// The token is filled in after register has logged, so it is polled rather than read at
		// once.
		waitFor(() -> !auth.getValue("token").isEmpty());
		assertEquals(tvid, auth.getValue("account"));
		String deviceId = auth.getValue("deviceId");
		String userKey = auth.getValue("userKey");
		final String token = auth.getValue("token");
		assertFalse(userKey.isEmpty());

		// a second register logs the same device and account in again: new token, same user
		register(2);
		// A token different from the first one shows that a new login has happened.
		waitFor(() -> !auth.getValue("token").equals(token));
		assertEquals(deviceId, auth.getValue("deviceId"));
		assertEquals(userKey, auth.getValue("userKey"));
		assertEquals(tvid, auth.getValue("account"));
	}

	@Test
	public void geturl_resolvesFreeAssetAndRefusesPaidOfflineOrUnregistered() throws Exception {
		click(R.id.geturl);
		// The double space after geturl is part of the logged format.
		assertEquals("geturl  ret=-1,extra=请先注册", waitLogs("MainActivity", "geturl", 1).get(0));

		register(1);
		click(R.id.geturl);
		String line = waitLogs("MainActivity", "geturl", 2).get(1);
		assertTrue(line, line.startsWith("geturl  ret=0,extra="));
		Matcher m = CDN_URL.matcher(line.substring("geturl  ret=0,extra=".length()));
		assertTrue(line, m.matches());
		assertEquals("1_1300000", m.group(1));
		// wsTime must lie within two minutes of the current time in seconds.
		assertTrue(Math.abs(Long.parseLong(m.group(2)) - System.currentTimeMillis() / 1000) < 120);

		// Each of these answers is a single -1 line: a price message for 2622246 and an offline
		// message for 2622247.
		assertEquals("-1,资产价格：500", geturl("2622246", 1, 1300000L).get(0));
		assertEquals("-1,资产已下线", geturl("2622247", 1, 1300000L).get(0));
	}

	@Test
	public void geturl_picksEpisodeAndNearestRate() throws Exception {
		register(1);
		// Nearest rate: asking for 2000000 gives 2300000 (300000 away rather than 700000 for
		// 1300000), 9000000 gives the top rate 2300000, and 100000 gives the lowest rate 800000.
		assertEquals("2_2300000", played(geturl("2622245", 2, 2000000L)));
		assertEquals("3_2300000", played(geturl("2622245", 3, 9000000L)));
		assertEquals("1_800000", played(geturl("2622245", 1, 100000L)));
		// episode 2 only at another rate: that rate's episode 2
		String other = geturl("2622248", 2, 800000L).get(0);
		// Only the prefix is checked, because CDN_URL is fixed to asset 2622245.
		assertTrue(other, other.startsWith("0,http://vod.example/vr/2622248/2_1300000.m3u8?"));
	}

	@Test
	public void demandProgram_mergesAnotherPageOnlyIntoRatesItHas() throws Exception {
		DemandProgram p = program("{rate:800000,items:[{episode:1}]},{rate:1300000,items:[{episode:1}]}");
		// The added page only has rate 1300000, so only that list grows, to 2 episodes, while
		// 800000 stays at 1.
		p.addPlaySeriesInfo(program("{rate:1300000,items:[{episode:2}]}"));
		assertEquals(1, p.getPlayInfo(800000).getSeriesList().size());
		assertEquals(2, p.getPlayInfo(1300000).getSeriesList().size());
	}

	@Test
	public void geturl_retriesWhileContentServerIsDown() throws Exception {
		register(1);
		// down for the first attempt only: the retry resolves the URL
		serverUp(false);
		final List<String> out = new ArrayList<String>();
		try {
			WasuVRSdk.getInstance().geturl("231536", "2622245", 1, 1300000L, (ret, msg) -> out.add(ret + "," + msg));
			long end = System.currentTimeMillis() + 10000;
			// While the looper is idle, the failed first attempt has not posted anything back yet;
			// once it has, the finally block restarts the server in time for the retry.
			while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
				Thread.sleep(10); // until the failed attempt is handed to the main thread
			// Fails if the 10 s ran out with nothing posted.
			assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		} finally {
			serverUp(true);
		}
		waitFor(() -> !out.isEmpty());
		assertEquals("1_1300000", played(out));

		// down for good: one "网络错误" after the retries
		serverUp(false);
		List<String> failed;
		try {
			failed = geturl("2622245", 1, 1300000L);
		} finally {
			serverUp(true);
		}
		// Exactly one answer is expected after all retries fail, not one per attempt.
		assertEquals(Collections.singletonList("-1,网络错误"), failed);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void register(int n) throws Exception {
		click(R.id.register);
		// The n-th register line is awaited, counting the earlier ones in this test, so n must
		// equal how many times register has run so far.
		String line = waitLogs("MainActivity", "register", n).get(n - 1);
		assertTrue(line, line.startsWith("register ret=0,"));
	}

	private List<String> geturl(String assetId, int index, long rate) throws Exception {
		final List<String> out = new ArrayList<String>();
		WasuVRSdk.getInstance().geturl("231536", assetId, index, rate, (ret, msg) -> out.add(ret + "," + msg));
		waitFor(() -> !out.isEmpty());
		return out;
	}

	/** "rate_episode" file of the one URL a geturl answered */
	private static String played(List<String> results) {
		assertEquals(results.toString(), 1, results.size());
		// substring(2) drops the leading 0, of a success; a -1 answer fails the startsWith check
		// below.
		Matcher m = CDN_URL.matcher(results.get(0).substring(2));
		assertTrue(results.get(0), results.get(0).startsWith("0,") && m.matches());
		return m.group(1);
	}

	private static DemandProgram program(String tags) throws Exception {
		DemandProgram p = new DemandProgram();
		// Wraps the tag groups in a code-200 response for asset 2622248, with unquoted keys and
		// single quotes, so it relies on createFromResponse accepting that loose JSON.
		p.createFromResponse("{code:200,data:{detail:{id:'2622248'},tags:[" + tags + "]}}");
		return p;
	}

	private String lastInfo() {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("MainActivity");
		// The scan runs from the newest item back, so the latest INFO line wins; null if there is
		// none.
		for (int i = items.size() - 1; i >= 0; i--)
			if (items.get(i).type == Log.INFO)
				return items.get(i).msg;
		return null;
	}

	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			out.add(item.msg);
		return out;
	}

	private static List<String> waitLogs(final String tag, final String prefix, final int n) throws Exception {
		final List<String> found = new ArrayList<String>();
		waitFor(() -> {
			// Logs are read again from the start on every poll, so found is emptied first to avoid
			// counting the same line twice.
			found.clear();
			for (String msg : logs(tag))
				if (msg.startsWith(prefix))
					found.add(msg);
			return found.size() >= n;
		});
		return found;
	}


	/** this machine's hardware addresses, hex without colons */
	private static Set<String> macs() throws Exception {
		Set<String> out = new HashSet<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] hw = ni.getHardwareAddress();
			// Interfaces without a hardware address are skipped.
			if (hw == null)
				continue;
			StringBuilder sb = new StringBuilder();
			for (byte b : hw)
				sb.append(String.format("%02x", b));
			out.add(sb.toString());
		}
		File[] sys = new File("/sys/class/net").listFiles();
		if (out.isEmpty() && sys != null) {
			// an own network namespace (the offline build) lists only lo; sysfs still shows the machine's interfaces
			for (File f : sys) {
				File a = new File(f, "address");
				if (a.exists())
					out.add(new String(Files.readAllBytes(a.toPath())).trim().replace(":", ""));
			}
		}
		return out;
	}

	private static void clearStatic(Class<?> c, String name) throws Exception {
		// getDeclaredField fails the test with NoSuchFieldException if the field name is wrong.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** stops or restarts the stand-in server of this test run */
	private static void serverUp(boolean up) throws Exception {
		if (up) {
			StandInServer.start();
			return;
		}
		Field f = StandInServer.class.getDeclaredField("server");
		f.setAccessible(true);
		((HttpServer) f.get(null)).stop(0);
		f.set(null, null);
	}
}
