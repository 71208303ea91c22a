/*
 * Tests WasuStatistics by reading each reported event back from a UTAnalytics tracker's sent()
 * list and checking it field by field. wasu_play, wasu_regist, wasu_load, homeitem_click, wasu_log
 * and send_data go to the tracker named Alistatistic.WASU_TRACKER. consume, collect and the
 * recommendation and search events go to the default tracker. setUp clears the static singletons
 * of WasuStatistics, UTAnalytics and UTPageHitHelper, so each test starts with fresh hit lists.
 * tearDown resets WatchDog's timeOffset, which sendDataWithServerTime moves. Times built from
 * Thread.sleep are checked only as lower bounds, because a sleep can overrun but never fall short.
 */
package com.nornezo.statistics;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nornezo.decode.WatchDog;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.UTTracker;

@RunWith(RobolectricTestRunner.class)
public class WasuStatisticsTest {

	private WasuStatistics ws;

	/**
	 * Sets a static field by name regardless of its access modifier; with null it discards a
	 * lazily created singleton, so the next getInstance builds a new one.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Before
	public void setUp() throws Exception {
		setStatic(WasuStatistics.class, "instance", null);
		setStatic(UTAnalytics.class, "instance", null);
		setStatic(UTPageHitHelper.class, "instance", null);
		ws = WasuStatistics.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		// timeOffset is an instance field, so it is reset on the WatchDog singleton, not on the
		// class.
		Field f = WatchDog.class.getDeclaredField("timeOffset");
		f.setAccessible(true);
		f.set(WatchDog.getInstance(), 0L);
	}

	private static UTTracker wasu() {
		return UTAnalytics.getInstance().getTracker(Alistatistic.WASU_TRACKER);
	}

	private static UTTracker def() {
		return UTAnalytics.getInstance().getDefaultTracker();
	}

	/** 最后一个标签为 label 的打点 */
	private static Map<String, String> hit(UTTracker tracker, String label) {
		// Scans from the newest hit backwards, so a label sent more than once yields its latest
		// map; _field_arg1 carries the label, and the full list goes into the failure message when
		// no hit matches.
		List<Map<String, String>> hits = tracker.sent();
		for (int i = hits.size() - 1; i >= 0; i--)
			if (label.equals(hits.get(i).get("_field_arg1")))
				return hits.get(i);
		throw new AssertionError("no hit " + label + " in " + hits);
	}

	private static long num(Map<String, String> hit, String key) {
		return Long.parseLong(hit.get(key));
	}

	/**
	 * One program's details; the tests check which of these fields appear in wasu_play, consume
	 * and the page properties.
	 */
	private PlayInfo playInfo() {
		PlayInfo info = new PlayInfo();
		info.mVideoId = "V1";
		info.traceid = "T9";
		info.mVideoName = "片名";
		info.mVideoPpv = "m1:2:3";
		info.cdnOrP2p = "p2p";
		info.channel = "ch";
		info.price = "5";
		return info;
	}

	/** init(ALI_OPEN) 后一次播放：暂停/缓冲/拖动/准备的次数和时长、净播放时长、流量、节目信息都在 wasu_play 里，另发 consume */
	@Test
	public void playReportedWithItsCounts() throws Exception {
		// After an init with an empty second argument, the test expects registEnd to send nothing;
		// the init below with "key" is the one that enables hits.
		ws.init(RuntimeEnvironment.getApplication(), "", "secret", "TV1", "U1", WasuStatistics.ALI_OPEN);
		ws.registEnd("1");
		assertTrue(wasu().sent().isEmpty());

		ws.init(RuntimeEnvironment.getApplication(), "key", "secret", "TV1", "U1", WasuStatistics.ALI_OPEN);
		long t0 = System.currentTimeMillis();
		// Timeline up to playEnd: prepare about 60 ms, pause about 100 ms, two buffers of about 80
		// ms, seek about 60 ms, then about 300 ms of plain play.
		ws.playBegin(playInfo(), "home");
		ws.prepareBegin();
		Thread.sleep(60);
		ws.prepareEnd();
		ws.onPause();
		Thread.sleep(100);
		ws.onResume();
		for (int i = 0; i < 2; i++) {
			ws.bufferBegin();
			Thread.sleep(80);
			ws.bufferEnd();
		}
		ws.seekBegin();
		Thread.sleep(60);
		ws.seekEnd();
		Thread.sleep(300);
		// Both values are in milliseconds: wasu_play reports them divided by 1000 (30000 becomes
		// currentposition "30", 600000 becomes duration "600"), while consume keeps 30000 as
		// real_pay.
		ws.playEnd(30000, 600000);
		long t1 = System.currentTimeMillis();

		Map<String, String> p = hit(wasu(), "wasu_play");
		assertEquals("TV1", p.get("tvid"));
		assertEquals("U1", p.get("userkey"));
		assertEquals("home", p.get("enter"));
		assertEquals("1", p.get("ptimes"));
		assertEquals("2", p.get("btimes"));
		assertEquals("1", p.get("stimes"));
		assertTrue(num(p, "pauseTotal") >= 100);
		assertTrue(num(p, "bufferTotal") >= 160);
		// bufferTimes lists each buffer's length joined by '#', for example "81#80", and the parts
		// must sum to bufferTotal.
		String[] buffers = p.get("bufferTimes").split("#");
		assertEquals(2, buffers.length);
		assertEquals(num(p, "bufferTotal"), Long.parseLong(buffers[0]) + Long.parseLong(buffers[1]));
		assertTrue(num(p, "seekTotal") >= 60);
		assertTrue(num(p, "prepareTotal") >= 60);
		long spent = num(p, "endtime") - num(p, "begintime");
		assertTrue(num(p, "begintime") >= t0 && num(p, "endtime") <= t1);
		// Net play time is the wall span minus the pause, buffer, seek and prepare totals; after
		// those are taken out, at least the final 300 ms sleep remains.
		assertEquals(spent - num(p, "pauseTotal") - num(p, "bufferTotal") - num(p, "seekTotal") - num(p, "prepareTotal"),
				num(p, "_field_arg3"));
		assertTrue(num(p, "_field_arg3") >= 300);
		// These are only parsed: rxBytes and txBytes must be present and numeric, but their values
		// depend on the machine.
		num(p, "rxBytes");
		num(p, "txBytes");
		assertEquals("30", p.get("currentposition"));
		assertEquals("600", p.get("duration"));
		assertEquals("V1", p.get("mVideoId"));
		assertEquals("m1:2:3", p.get("mVideoPpv"));
		assertEquals("p2p", p.get("cdnOrP2p"));
		assertEquals("ch", p.get("Channel"));
		// No field may have been stored under an empty key.
		assertFalse(p.containsKey(""));

		Map<String, String> c = hit(def(), "consume");
		assertEquals("V1", c.get("item_id"));
		assertEquals("T9", c.get("trace_id"));
		assertEquals("30000", c.get("real_pay"));
		// consume's start_time is wasu_play's begintime in whole seconds.
		assertEquals(num(p, "begintime") / 1000, num(c, "start_time"));
	}

	/** 各类事件的打点字段：注册/加载时长、推荐/搜索列表、首页点击、日志、页面属性、userkey 进 meta */
	@Test
	public void eventHits() throws Exception {
		ws.init(RuntimeEnvironment.getApplication(), "key", "secret", "TV1", "U1", WasuStatistics.ALI_OPEN);
		ws.registBegin();
		Thread.sleep(50);
		ws.registEnd("1");
		Map<String, String> h = hit(wasu(), "wasu_regist");
		assertEquals("1", h.get("success"));
		// Registration time is carried in _field_arg3 and must be at least the 50 ms slept.
		assertTrue(num(h, "_field_arg3") >= 50);
		assertEquals("U1", h.get("userkey"));
		// meta joins the tvid, the key name, an enum name and the userkey with control-character
		// separators; once setValue changes userkey to U2, later hits carry U2 in meta.
		assertEquals("TV1\002userkey\003sv_enum\004U1", h.get("meta"));
		ws.loadBegin();
		ws.loadEnd("0");
		assertEquals("0", hit(wasu(), "wasu_load").get("success"));

		// Named values set here read back through getValue; a name never set reads back as null.
		ws.setValue("userkey", "U2");
		assertEquals("U2", ws.getValue("userkey"));
		assertNull(ws.getValue("other"));
		ws.collect("I1", "T1");
		h = hit(def(), "collect");
		assertEquals("I1", h.get("item_id"));
		assertEquals("T1", h.get("trace_id"));
		assertEquals("TV1\002userkey\003sv_enum\004U2", h.get("meta"));

		ws.recommendListView("I2", "T2", new String[] { "a", "b" }, new String[] { "ta", "tb" });
		h = hit(def(), "rec_view");
		// String arrays are joined with the \001 character, and an empty array becomes an empty
		// string.
		assertEquals("a\001b", h.get("rec_list"));
		assertEquals("ta\001tb", h.get("rec_item_trace_id"));
		ws.recommendItemClick("I3", "T3", new String[] { "c" }, new String[] {}, "4");
		h = hit(def(), "itemclick");
		assertEquals("rec_click", h.get("action"));
		assertEquals("c", h.get("rec_list"));
		assertEquals("", h.get("rec_item_trace_id"));
		assertEquals("4", h.get("rank_idx"));
		ws.search("q", new String[] { "x", "y" });
		assertEquals("x\001y", hit(def(), "search").get("search_res_list"));
		ws.searchClick("q", "x", "0", new String[] { "x" });
		h = hit(def(), "searchClick");
		assertEquals("search_click", h.get("action"));
		assertEquals("x", h.get("item_id"));
		ws.detailView("I4", "T4");
		assertEquals("I4", hit(def(), "detail_view").get("item_id"));

		// The arguments map in order to pagenum, item_id, position, item_name and pagename.
		ws.homeItemClick(2, "item7", "col3", "name7", "movie");
		h = hit(wasu(), "homeitem_click");
		assertEquals("2", h.get("pagenum"));
		assertEquals("movie", h.get("pagename"));
		assertEquals("col3", h.get("position"));
		assertEquals("item7", h.get("item_id"));
		assertEquals("name7", h.get("item_name"));
		ws.uploadLog(WasuStatistics.ERROR, "Tag", "boom");
		h = hit(wasu(), "wasu_log");
		assertEquals("error", h.get("type"));
		assertEquals("boom", h.get("log"));

		PlayInfo info = playInfo();
		// addPageElem accepts a PlayInfo, whose fields land in the page properties with traceid
		// renamed trace_id, or a plain map that is merged in; the page meta matches the meta the
		// hits carry.
		ws.addPageElem(info);
		Map<String, String> page = UTPageHitHelper.getInstance().getPageProperties();
		assertEquals("V1", page.get("mVideoId"));
		assertEquals("m1:2:3", page.get("mVideoPpv"));
		assertEquals("T9", page.get("trace_id"));
		Map<String, String> elem = new HashMap<String, String>();
		elem.put("block", "b1");
		ws.addPageElem(elem);
		assertEquals("b1", UTPageHitHelper.getInstance().getPageProperties().get("block"));
		assertEquals(h.get("meta"), UTPageHitHelper.getInstance().getPageProperties().get("meta"));
	}

	/** 带宽统计开启后：send_data 按间隔分钟报 p2p 上下行、cdn 流量增量，发送时间按 WatchDog 的服务器时间偏移校正 */
	@Test
	public void sendDataWithServerTime() throws Exception {
		// Puts WatchDog's server offset one day ahead, so sendtime must read one day later than
		// the local clock.
		Field off = WatchDog.class.getDeclaredField("timeOffset");
		off.setAccessible(true);
		off.set(WatchDog.getInstance(), 86400000L);
		// Cumulative counters for p2p download, p2p upload and CDN; send_data reports their growth
		// during the play, so CDN going from 5000 to 14000 is reported as cdn "9000".
		final long[] data = { 1000, 200, 5000 };
		ws.init(RuntimeEnvironment.getApplication(), "key", "secret", "TV1", "U1", WasuStatistics.ALI_OPEN);
		ws.setP2PCallBack(new Alistatistic.StreamDataCallback() {
			public long getP2PLoadData() { return data[0]; }
			public long getP2PUpLoadData() { return data[1]; }
			public long getCDNData() { return data[2]; }
			public String getP2PShareNum() { return "3"; }
		});
		ws.setP2pDataSend(true);
		Thread.sleep(300);
		ws.playBegin(playInfo(), "home");
		data[0] += 4000;
		data[1] += 700;
		data[2] += 9000;
		long sent = System.currentTimeMillis();
		ws.playEnd(1000, 2000);

		Map<String, String> h = hit(wasu(), "send_data");
		assertEquals("4000", h.get("p2pload_p2p"));
		assertEquals("700", h.get("p2pupload_p2p"));
		assertEquals("9000", h.get("cdn"));
		assertEquals("3", h.get("shareNum"));
		// A play lasting well under a minute still reports one minute.
		assertEquals("1", h.get("usedMinutes"));
		assertEquals("V1", h.get("mVideoId"));
		// sendtime is a "yyyy-MM-dd HH:mm:ss" string in the default zone; parsed back, it must
		// equal the send instant plus the offset, within 3 s.
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(h.get("sendtime")).getTime();
		assertEquals(sent + 86400000L, at, 3000);

		// 未设节目信息的播放：照样发送，只是不带节目字段
		ws.playBegin(null, "home");
		ws.playEnd(1000, 2000);
		assertFalse(hit(wasu(), "send_data").containsKey("mVideoId"));
	}
}
