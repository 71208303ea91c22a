/*
 * Collects playback and browsing statistics for a video app and reports them as custom events
 * through the UTAnalytics library. The playback path starts with playBegin. Any mix of
 * pause/resume, seek, prepare and buffer begin/end pairs then adds to totals and counts held in
 * fields. Finally playEnd subtracts the non-playing time, sends one wasu_play event and clears the
 * counters through resetTime. Registration, loading, log upload, home clicks and the periodic
 * bandwidth samples go to the named tracker WASU_TRACKER, while recommendation and search actions
 * go to the default tracker with tag rec_plat. When SEND_DATA_OPEN is on, a daemon Timer reads P2P
 * and CDN counters from an outside StreamDataCallback every five minutes, and an NTPTime thread
 * supplies a clock offset for the sample timestamp.
 */
package com.nornezo.statistics;

import android.app.Application;
import android.net.TrafficStats;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.UTTracker;
import com.ut.mini.WVUserTrack;
import com.nornezo.module.log.WLog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: Alistatistic
 * @Description: 阿里测量加CDN和p2p数据的统计
 */
public class Alistatistic implements IUTCrashCaughtListner, IStatistics {

	/**
	 * Application whose uid is used to read this app's received bytes for the bandwidth samples.
	 */
	Application app;
	/**
	 * Name passed to getTracker for the playback, registration, load, log, home-click and
	 * bandwidth events.
	 */
	public final static String WASU_TRACKER = "wasu";
	public final static String TAG = "Alistatistic";

	/**
	 * Only registBegin sets registBeginTime and nothing resets it, so registEnd always measures
	 * from the latest registBegin.
	 */
	private long registBeginTime = 0;
	private long registEndTime = 0;

	private long loadBeginTime = 0;
	private long loadEndTime = 0;

	/**
	 * Each onPause sets pauseBeginTime and counts in ptimes; onResume adds the elapsed
	 * milliseconds to pauseTotal. resetTime clears ptimes and pauseTotal but not pauseBeginTime.
	 */
	private long pauseBeginTime = 0;
	private long pauseEndTime = 0;
	private long pauseTotal = 0;
	private int ptimes = 0;

	/**
	 * bufferDurations keeps each finished buffer's capped duration, as a string, in arrival order;
	 * playEnd joins them with '#'.
	 */
	private long bufferBeginTime = 0;
	private long bufferEndTime = 0;
	private long bufferTotal = 0;
	private int btimes = 0;
	private ArrayList<String> bufferDurations = new ArrayList<String>();

	/**
	 * A playBeginTime of 0 means no session is open; playEnd refuses to report in that state.
	 */
	private long playBeginTime = 0;
	private long playEndTime = 0;

	/**
	 * seekBeginTime goes back to 0 after every seekEnd, so an end with no matching begin is logged
	 * instead of counted.
	 */
	private long seekBeginTime = 0;
	private long seekEndTime = 0;
	private long seekTotal = 0;
	private int stimes = 0;

	/**
	 * prepareTotal is subtracted from the reported play time, like the buffer, pause and seek
	 * totals.
	 */
	private long prepareBeginTime = 0;
	private long prepareEndTime = 0;
	private long prepareTotal = 0;

	/**
	 * Device-wide byte counters taken at playBegin and playEnd; their differences become rxBytes
	 * and txBytes.
	 */
	private long rxBytesBegin = 0;
	private long txBytesBegin = 0;
	private long rxBytesEnd = 0;
	private long txBytesEnd = 0;

	/**
	 * Baselines for bandwidth sampling: when the last sample was taken and the cumulative counter
	 * values at that moment. Each SendSingleData reports the change since these values and then
	 * moves them forward.
	 */
	private long p2pDataSendTime = 0;
	private long cdnData = 0;
	private long p2pLoadData = 0;
	private long p2pUploadData = 0;
	private long alldata = 0;

	/**
	 * Set by playBegin or setPlayinfo; when info is null, playEnd sends empty video fields and
	 * skips consume.
	 */
	private PlayInfo info;
	private String enter;
	private String tvid;
	private String userkey;

	/**
	 * 5 * 60 * 1000 = 300000 ms, used as both the first delay and the repeat period of the
	 * sampling timer.
	 */
	private int SENDDATA_DURATION = 5 * 60 * 1000;// 定时发送数据间隔
	/**
	 * Off by default, so the constructor starts no NTP thread and startSendDataByTimer does
	 * nothing until setP2pDataSend(true).
	 */
	private boolean SEND_DATA_OPEN = false;// 是否开始定时发送带宽统计数据

	/**
	 * Configures the UTAnalytics singleton with the context and request signing from appKey and
	 * appSecret. It turns off automatic page tracking, so pages are reported only through the
	 * calls in this class, and registers this object for crash callbacks. It then initializes
	 * WindVane in online mode and registers WVUserTrack under the plugin name WVTBUserTrack.
	 */
	public Alistatistic(Application app, String appKey, String appSecret, String tvid, String userkey) {
		this.app = app;
		this.tvid = tvid;
		this.userkey = userkey;
		UTAnalytics.getInstance().turnOffAutoPageTrack();
		UTAnalytics.getInstance().setContext(app);
		UTAnalytics.getInstance().setAppApplicationInstance(app);
		UTAnalytics.getInstance().setRequestAuthentication(new UTBaseRequestAuthentication(appKey, appSecret));
		UTAnalytics.getInstance().setCrashCaughtListener(this);
		WindVaneSDK.setEnvMode(EnvEnum.ONLINE);
		WindVaneSDK.init(app, null, 10, null);
		WVAPI.setup();
		WVPluginManager.registerPlugin("WVTBUserTrack", WVUserTrack.class, true);
		// Stores the offset reported by NTPTime; the callback runs on the NTP thread, and the
		// value is read when formatting a sample's sendtime.
		callback = new NTPTime.TimeAdjustCallback() {

			@Override
			public void adjustTime(long offsettime) {
				Alistatistic.this.offsettime = offsettime;
			}
		};
		if (SEND_DATA_OPEN)
			new Thread(new NTPTime(callback)).start();
	}

	/**
	 * Returns an empty map, so this listener adds no extra properties to crash reports.
	 */
	@Override
	public Map<String, String> onCrashCaught(Thread thread, Throwable throwable) {
		Map<String, String> map = new HashMap<String, String>();

		return map;
	}

	@Override
	public void registBegin() {
		registBeginTime = System.currentTimeMillis();
		WLog.i(TAG, "registBegin");
	}

	/**
	 * Sends a wasu_regist event carrying the time since the latest registBegin, device details
	 * from android.os.Build and the given result under "success".
	 */
	@Override
	public void registEnd(String result) {
		WLog.i(TAG, "registEnd");
		registEndTime = System.currentTimeMillis();
		Map<String, String> pageMap = new HashMap<String, String>();
		pageMap.put("tvid", tvid);
		pageMap.put("userkey", userkey);
		pageMap.put("device", android.os.Build.DEVICE);
		pageMap.put("chip", android.os.Build.HARDWARE);
		pageMap.put("osName", "android");
		pageMap.put("manufacturer", android.os.Build.MANUFACTURER);
		pageMap.put("osVersion", android.os.Build.VERSION.SDK_INT + "");
		pageMap.put("meta", getMeta());
		UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_regist");
		builder.setDurationOnEvent(registEndTime - registBeginTime);
		builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPageName());
		builder.setProperties(pageMap);
		builder.setProperty("success", result);
		Map data = builder.build();
		tracker.send(data);
		WLog.i(TAG, "registEnd");
	}

	@Override
	public void loadBegin() {
		WLog.i(TAG, "loadBegin");
		loadBeginTime = System.currentTimeMillis();
		WLog.i(TAG, "loadBegin");
		return;
	}

	/**
	 * Same shape as registEnd, but timed from loadBegin and named wasu_load; the properties are
	 * also written to the log.
	 */
	@Override
	public void loadEnd(String result) {
		WLog.i(TAG, "loadEnd");
		loadEndTime = System.currentTimeMillis();
		Map<String, String> pageMap = new HashMap<String, String>();
		pageMap.put("tvid", tvid);
		pageMap.put("userkey", userkey);
		pageMap.put("device", android.os.Build.DEVICE);
		pageMap.put("chip", android.os.Build.HARDWARE);
		pageMap.put("osName", "android");
		pageMap.put("manufacturer", android.os.Build.MANUFACTURER);
		pageMap.put("osVersion", android.os.Build.VERSION.SDK_INT + "");
		pageMap.put("meta", getMeta());
		UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_load");
		builder.setDurationOnEvent(loadEndTime - loadBeginTime);
		builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPageName());
		builder.setProperties(pageMap);
		builder.setProperty("success", result);
		WLog.i(TAG, pageMap.toString());
		Map data = builder.build();
		tracker.send(data);
		WLog.i(TAG, "loadEnd");
	}

	/**
	 * Clears the previous session's counters before stamping the begin time, so no totals leak
	 * between sessions. It then takes the traffic baseline and starts bandwidth sampling, which
	 * does nothing unless the switch is on and a callback is set.
	 */
	@Override
	public void playBegin(PlayInfo info, String enter) {
		this.info = info;
		this.enter = enter;
		resetTime();
		playBeginTime = System.currentTimeMillis();
		WLog.i(TAG, "playBegin");
		trafficInfosBegin();
		startSendDataByTimer();
	}

	/**
	 * Counts every pause, even one that never gets a matching onResume.
	 */
	@Override
	public void onPause() {
		ptimes++;
		pauseBeginTime = System.currentTimeMillis();
		WLog.i(TAG, "onPause");
	}

	/**
	 * Adds the time since the latest onPause; nothing is added while onPause has never run on this
	 * object.
	 */
	@Override
	public void onResume() {
		pauseEndTime = System.currentTimeMillis();
		if (pauseBeginTime != 0)
			pauseTotal += (pauseEndTime - pauseBeginTime);
		WLog.i(TAG, "resume (p1-p0)=" + (pauseEndTime - pauseBeginTime) + "" + pauseTotal);
	}

	/**
	 * Closes a session, sends one consume event and one wasu_play event, and then clears the
	 * counters.
	 */
	@Override
	public void playEnd(int currentposition, int duration) {
		WLog.i(TAG, "playEnd");
		// Traffic capture and stopping the timer come before the guard, so sampling stops even
		// when no play event is sent.
		trafficInfosEnd();
		endSendDataByTimer();
		playEndTime = System.currentTimeMillis();
		// playBeginTime is 0 before the first playBegin and after a previous playEnd's resetTime,
		// so a repeated playEnd returns here without sending.
		if (playBeginTime == 0 || playEndTime == 0) {
			WLog.i(TAG, "" + playBeginTime + "" + playEndTime);
			return;
		}
		trafficInfosEnd();
		// Example: begin 1000, end 61000, buffer 5000, pause 10000, seek 2000, prepare 3000 gives
		// 61000 - 1000 - 20000 = 40000 ms of actual playback.
		long playtime = playEndTime - playBeginTime - bufferTotal - pauseTotal - seekTotal - prepareTotal;
		WLog.i(TAG, "playEnd playtime=" + (playtime));
		// consume receives the raw position string as its playtime argument and the begin and end
		// stamps in whole seconds.
		if (info != null)
			consume(info.mVideoId, info.traceid, currentposition + "", info.price, playBeginTime / 1000 + "", playEndTime / 1000 + "");
		Map<String, String> pageMap = new HashMap<String, String>();
		pageMap.put("tvid", tvid);
		pageMap.put("meta", getMeta());
		pageMap.put("userkey", userkey);
		pageMap.put("device", android.os.Build.DEVICE);
		pageMap.put("chip", android.os.Build.HARDWARE);
		pageMap.put("osName", "android");
		pageMap.put("manufacturer", android.os.Build.MANUFACTURER);
		pageMap.put("osVersion", android.os.Build.VERSION.SDK_INT + "");
		pageMap.put("begintime", playBeginTime + "");
		pageMap.put("endtime", playEndTime + "");
		// Integer division to whole seconds, e.g. 40999 ms becomes "40".
		pageMap.put("time", playtime / 1000 + "");
		pageMap.put("pauseTotal", pauseTotal + "");
		pageMap.put("bufferTotal", bufferTotal + "");
		// Examples: no buffers gives "0"; one gives its value; ["300","1200"] builds "#300#1200",
		// and dropping the first character leaves "300#1200".
		String bufferTimes = "";
		if (bufferDurations.size() < 1) {
			bufferTimes = "0";
		} else if (bufferDurations.size() == 1) {
			bufferTimes = bufferDurations.get(0);
		} else {
			String str = "";
			for (String s : bufferDurations)
				str += "#" + s;
			bufferTimes = str.substring(1);
		}
		pageMap.put("bufferTimes", bufferTimes);
		pageMap.put("seekTotal", seekTotal + "");
		pageMap.put("prepareTotal", prepareTotal + "");
		pageMap.put("ptimes", ptimes + "");
		pageMap.put("btimes", btimes + "");
		pageMap.put("stimes", stimes + "");
		// TrafficStats totals cover the whole device, so these deltas include traffic from every
		// app during the session.
		pageMap.put("rxBytes", (rxBytesEnd - rxBytesBegin) + "");
		pageMap.put("txBytes", (txBytesEnd - txBytesBegin) + "");
		pageMap.put("enter", enter);
		// Position and duration arrive in milliseconds and are reported in whole seconds.
		pageMap.put("currentposition", currentposition / 1000 + "");
		pageMap.put("duration", duration / 1000 + "");
		// Both branches write the same key set, so the event always has these fields, empty when
		// info is null.
		if (info != null) {
			pageMap.put("mVideoId", info.mVideoId);
			pageMap.put("mVideoName", info.mVideoName);
			pageMap.put("mVideoUrl", info.mVideoUrl);
			pageMap.put("mVideoBit", info.mVideoBit);
			pageMap.put("mVideoPpv", info.mVideoPpv);
			pageMap.put("mVideoSite", info.mVideoSite);
			pageMap.put("assetType", info.assetType);
			pageMap.put("price", info.price);
			pageMap.put("index", info.index);
			pageMap.put("ADFree", info.adFree);
			pageMap.put("cdnOrP2p", info.cdnOrP2p);
			pageMap.put("Channel", info.channel);
		} else {
			pageMap.put("mVideoId", "");
			pageMap.put("mVideoName", "");
			pageMap.put("mVideoUrl", "");
			pageMap.put("mVideoBit", "");
			pageMap.put("mVideoPpv", "");
			pageMap.put("mVideoSite", "");
			pageMap.put("assetType", "");
			pageMap.put("price", "");
			pageMap.put("index", "");
			pageMap.put("ADFree", "");
			pageMap.put("cdnOrP2p", "");
			pageMap.put("Channel", "");
		}
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_play");
		builder.setDurationOnEvent(playtime);
		builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPageName());
		builder.setProperties(pageMap);

		Map data = builder.build();

		UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);

		// Throttle: a play event is dropped when the previous playEnd ran within 2000 ms. For
		// example, calls at t=0 and t=1500 send only the first.
		if (System.currentTimeMillis() - sendPlayDataTime > 2000) {
			WLog.i(TAG, "playend senddata=" + pageMap.toString());
			tracker.send(data);
		}

		// Stamped whether or not the event was sent, so a chain of calls each under 2000 ms apart
		// keeps being suppressed.
		sendPlayDataTime = System.currentTimeMillis();
		// Also zeroes playBeginTime, which makes the guard above reject further playEnd calls
		// until the next playBegin.
		resetTime();
	}

	/**
	 * Clears per-session totals, counts, traffic values and the play stamps. It leaves the pause,
	 * seek, prepare and buffer begin stamps, the register and load times, and the bandwidth
	 * baselines untouched.
	 */
	private void resetTime() {
		pauseTotal = 0;
		ptimes = 0;

		seekTotal = 0;
		stimes = 0;

		bufferTotal = 0;
		bufferDurations.clear();
		btimes = 0;

		prepareTotal = 0;

		rxBytesBegin = 0;
		txBytesBegin = 0;
		rxBytesEnd = 0;
		txBytesEnd = 0;
		playBeginTime = 0;
		playEndTime = 0;
	}

	/**
	 * Time of the last playEnd, compared against by the 2000 ms throttle.
	 */
	long sendPlayDataTime = 0;

	/**
	 * Counts the seek when it starts, so a seek that never ends still appears in stimes.
	 */
	@Override
	public void seekBegin() {
		stimes++;
		seekBeginTime = System.currentTimeMillis();
		WLog.i(TAG, "seekBegin s0=" + seekBeginTime);
	}

	/**
	 * Adds the seek duration only when a begin is pending, then clears the begin so a second
	 * seekEnd cannot count the same span again.
	 */
	@Override
	public void seekEnd() {
		seekEndTime = System.currentTimeMillis();
		if (seekBeginTime != 0)
			seekTotal += (seekEndTime - seekBeginTime);
		else
			WLog.e(TAG, "seek 统计丢失一次");
		WLog.i(TAG, "seekEnd (s1-s0)=" + (seekEndTime - seekBeginTime) + "" + seekTotal);
		seekBeginTime = 0;
	}

	@Override
	public void prepareBegin() {
		prepareBeginTime = System.currentTimeMillis();
		WLog.i(TAG, "prepareBegin z0=" + prepareBeginTime);
	}

	/**
	 * Same pairing rule as seekEnd; prepare has no count field, only a total.
	 */
	@Override
	public void prepareEnd() {
		prepareEndTime = System.currentTimeMillis();
		if (prepareBeginTime != 0)
			prepareTotal += (prepareEndTime - prepareBeginTime);
		else
			WLog.e(TAG, "prepare 统计丢失一次");
		WLog.i(TAG, "prepareEnd (z1-z0)=" + (prepareEndTime - prepareBeginTime) + "" + prepareTotal);
		prepareBeginTime = 0;
	}

	/**
	 * btimes counts at the start, so an unfinished buffer is counted but adds no duration.
	 */
	@Override
	public void bufferBegin() {
		btimes++;
		bufferBeginTime = System.currentTimeMillis();
		WLog.i(TAG, "bufferBegin b0=" + bufferBeginTime);
	}

	/**
	 * Adds the duration to bufferTotal and bufferDurations when a begin is pending, then clears
	 * the begin stamp.
	 */
	@Override
	public void bufferEnd() {
		bufferEndTime = System.currentTimeMillis();
		if (bufferBeginTime != 0) {
			long buftime = bufferEndTime - bufferBeginTime;
			// 防止缓冲时长异常，如果超过1小时，然就置为0
			if (buftime > 1 * 60 * 60 * 1000)
				buftime = 0;
			bufferTotal += (buftime);
			bufferDurations.add(buftime + "");
		} else
			WLog.e(TAG, "buffer 统计丢失一次");
		WLog.i(TAG, "bufferEnd (b1-b0)=" + (bufferEndTime - bufferBeginTime) + "" + bufferTotal);
		bufferBeginTime = 0;
	}

	@Override
	public void onStateChanged() {

	}

	/**
	 * Writes "meta" into the caller's map itself before merging it into the current page's
	 * properties, so the map must be non-null and mutable.
	 */
	@Override
	public void addPageElem(Map<String, String> map) {
		map.put("meta", getMeta());
		UTPageHitHelper pageHelper = UTPageHitHelper.getInstance();
		pageHelper.updatePageProperties(map);
	}

	/**
	 * Only a PlayInfo contributes the video fields and meta; any other PageInfo adds just the tvid
	 * to the page properties.
	 */
	@Override
	public void addPageElem(PageInfo pageinfo) {
		Map<String, String> map = new HashMap<String, String>();
		if (pageinfo instanceof PlayInfo) {
			PlayInfo info = (PlayInfo) pageinfo;
			map.put("mVideoId", info.mVideoId);
			map.put("mVideoName", info.mVideoName);
			map.put("mVideoUrl", info.mVideoUrl);
			map.put("mVideoBit", info.mVideoBit);
			map.put("mVideoPpv", info.mVideoPpv);
			map.put("mVideoSite", info.mVideoSite);
			map.put("trace_id", info.traceid);
			map.put("assetType", info.assetType);
			map.put("price", info.price);
			map.put("index", info.index);
			map.put("meta", getMeta());
		}
		map.put("tvid", tvid);
		UTPageHitHelper pageHelper = UTPageHitHelper.getInstance();
		pageHelper.updatePageProperties(map);
	}

	/**
	 * TrafficStats reports totals since boot across all interfaces, or UNSUPPORTED (-1) on devices
	 * without support.
	 */
	@Override
	public void trafficInfosBegin() {
		rxBytesBegin = TrafficStats.getTotalRxBytes();
		txBytesBegin = TrafficStats.getTotalTxBytes();
		WLog.i(TAG, "" + rxBytesBegin + "" + txBytesBegin);
	}

	@Override
	public void trafficInfosEnd() {
		rxBytesEnd = TrafficStats.getTotalRxBytes();
		txBytesEnd = TrafficStats.getTotalTxBytes();
		WLog.i(TAG, "" + rxBytesEnd + "" + txBytesEnd);
	}

	/**
	 * Sends a rec_plat "collect" event to the default tracker with the item and trace ids; the
	 * same map-and-send shape repeats in the methods below.
	 */
	@Override
	public void collect(String itemID, String traceID) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("collect");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "collect");
		map.put("item_id", itemID);
		map.put("trace_id", traceID);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		WLog.i(TAG, "collect itemid=" + itemID + ",traceid=" + traceID);
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	/**
	 * Example: tvid "T1" and userkey "U9" give "T1\002userkey\003sv_enum\004U9". A null userkey or
	 * tvid is appended by StringBuilder as the text "null".
	 */
	public String getMeta() {
		final StringBuilder builder = new StringBuilder();
		builder.append("");
		builder.append(tvid);
		builder.append('\002');
		builder.append("userkey");
		builder.append('\003');
		builder.append("sv_enum");
		builder.append('\004');
		builder.append(getValue("userkey"));
		return builder.toString();
	}

	@Override
	public void detailView(String itemID, String traceID) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("detail_view");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "detail_view");
		map.put("item_id", itemID);
		map.put("trace_id", traceID);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		WLog.i(TAG, "detailView itemid=" + itemID + ",traceid=" + traceID);
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	/**
	 * Sends a rec_view event listing the shown items and their trace ids as two parallel strings.
	 */
	@Override
	public void recommendListView(String itemID, String traceID, String[] itemIDs, String[] itemTraceIDs) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("rec_view");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "rec_view");
		map.put("item_id", itemID);
		map.put("trace_id", traceID);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		String itemString = "";
		// Joins with character 0x01 and then drops the trailing one, e.g. ["a","b"] becomes "a",
		// 0x01, "b". An empty array gives "", and a null array throws in the loop.
		for (String s : itemIDs) {
			itemString += s + (char) (0x01);
		}
		if (itemString.length() > 0)
			itemString = itemString.substring(0, itemString.length() - 1);

		String itemTraceString = "";
		for (String s : itemTraceIDs) {
			itemTraceString += s + (char) (0x01);
		}
		if (itemTraceString.length() > 0)
			itemTraceString = itemTraceString.substring(0, itemTraceString.length() - 1);
		map.put("rec_list", itemString);
		map.put("rec_item_trace_id", itemTraceString);
		WLog.i(TAG, "recommendListView itemid=" + itemID + ",traceid=" + traceID + ",itemString=" + itemString + ",itemstracids=" + itemTraceString);
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	/**
	 * Same joining as recommendListView, plus the clicked position passed through as the string
	 * rank_idx.
	 */
	@Override
	public void recommendItemClick(String itemID, String traceID, String[] itemIDs, String[] itemTraceIDs, String index) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("itemclick");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "rec_click");
		map.put("trace_id", traceID);
		String itemString = "";
		for (String s : itemIDs) {
			itemString += s + (char) (0x01);
		}
		if (itemString.length() > 0)
			itemString = itemString.substring(0, itemString.length() - 1);

		String itemTraceString = "";
		for (String s : itemTraceIDs) {
			itemTraceString += s + (char) (0x01);
		}
		if (itemTraceString.length() > 0)
			itemTraceString = itemTraceString.substring(0, itemTraceString.length() - 1);
		map.put("rec_list", itemString);
		map.put("rec_item_trace_id", itemTraceString);
		map.put("rank_idx", index);
		WLog.i(TAG, "itemClick itemid=" + itemID + ",traceid=" + traceID + ",itemString=" + itemString + ",itemtracids=" + itemTraceString);
		map.put("item_id", itemID);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	/**
	 * Shares the event name itemclick with recommendItemClick but uses action "click" and carries
	 * no trace id or list.
	 */
	@Override
	public void commonItemClick(String itemID) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("itemclick");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "click");
		WLog.i(TAG, "itemClick itemid=" + itemID);
		map.put("item_id", itemID);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	@Override
	public void view(String itemID) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("view");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "view");
		map.put("item_id", itemID);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		WLog.i(TAG, "view itemid=" + itemID);
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	/**
	 * mark_price is always empty, real_pay carries the playtime argument and total_num is fixed at
	 * "1"; price is only written to the log.
	 */
	@Override
	public void consume(String itemID, String traceID, String playtime, String price, String begintime, String endtime) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("consume");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "consume");
		map.put("item_id", itemID);
		map.put("trace_id", traceID);
		map.put("action_type", "passive");
		map.put("mark_price", "");
		map.put("real_pay", playtime);
		map.put("total_num", "1");
		map.put("start_time", begintime);
		map.put("end_time", endtime);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		WLog.i(TAG, "consume itemid=" + itemID + ",traceid=" + traceID + ",playtime=" + playtime + ",price=" + price + ",begintime=" + begintime + ",endtime="
				+ endtime);
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	/**
	 * The result ids are joined with 0x01 the same way as in recommendListView and sent as
	 * search_res_list.
	 */
	@Override
	public void search(String query, String[] itemIDs) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("search");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "search");
		map.put("query", query);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		String itemString = "";
		for (String s : itemIDs) {
			itemString += s + (char) (0x01);
		}
		if (itemString.length() > 0)
			itemString = itemString.substring(0, itemString.length() - 1);
		map.put("search_res_list", itemString);
		WLog.i(TAG, "search str=" + query + ",itemlist=" + itemString);
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	/**
	 * Like search, but also records the clicked item and its position.
	 */
	@Override
	public void searchClick(String query, String itemID, String index, String[] itemIDs) {
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("searchClick");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tag", "rec_plat");
		map.put("action", "search_click");
		map.put("query", query);
		map.put("item_id", itemID);
		map.put("rank_idx", index);
		map.put("tvid", tvid);
		map.put("meta", getMeta());
		String itemString = "";
		for (String s : itemIDs) {
			itemString += s + (char) (0x01);
		}
		if (itemString.length() > 0)
			itemString = itemString.substring(0, itemString.length() - 1);
		WLog.i(TAG, "searchClick str=" + query + "itemid=" + itemID + "index=" + index + ",items=" + itemString);
		map.put("search_res_list", itemString);
		builder.setProperties(map);
		UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
		tracker.send(builder.build());
	}

	/**
	 * The tvid parameter hides the field, so the event's tvid is the caller's value while meta is
	 * still built from the field. The second put of "tvid" only rewrites the same key.
	 */
	@Override
	public void uploadLog(String type, String tvid, String log) {
		WLog.i(TAG, "uploadLog");
		Map<String, String> pageMap = new HashMap<String, String>();
		pageMap.put("type", type);
		pageMap.put("tvid", tvid);
		pageMap.put("log", log);
		pageMap.put("tvid", tvid);
		pageMap.put("meta", getMeta());
		UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("wasu_log");
		builder.setDurationOnEvent(0L);
		builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPageName());
		builder.setProperties(pageMap);

		Map data = builder.build();
		tracker.send(data);
		WLog.i(TAG, "uploadLog");
	}

	/**
	 * The pagetype argument is stored under the key "pagename"; the event duration is fixed at 0.
	 */
	@Override
	public void homeItemClick(int pagenum, String pagetype, String position, String itemid, String itemname) {
		WLog.i(TAG, "homeItemClick pagenum=" + pagenum + ",pagename=" + pagetype + ",positon=" + position + ",itemid=" + itemid + ",itemname=" + itemname);
		Map<String, String> pageMap = new HashMap<String, String>();
		pageMap.put("pagenum", pagenum + "");
		pageMap.put("pagename", pagetype);
		pageMap.put("position", position);
		pageMap.put("item_id", itemid);
		pageMap.put("item_name", itemname);
		pageMap.put("tvid", tvid);
		pageMap.put("meta", getMeta());
		UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("homeitem_click");
		builder.setDurationOnEvent(0L);
		builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPageName());
		builder.setProperties(pageMap);
		Map data = builder.build();
		tracker.send(data);
		WLog.i(TAG, "homeItemClick pagenum=" + pagenum + ",pagename=" + pagetype + ",positon=" + position + ",itemid=" + itemid + ",itemname=" + itemname);
	}

	/**
	 * Only the key "userkey" is recognized; other keys are ignored, and a null key throws. The new
	 * value reaches every later getMeta and session event.
	 */
	@Override
	public void setValue(String key, String value) {
		if (key.equals("userkey"))
			userkey = value;
	}

	/**
	 * Returns null for any key other than "userkey".
	 */
	@Override
	public String getValue(String key) {
		if (key.equals("userkey"))
			return userkey;
		return null;
	}

	/**
	 * Milliseconds added to local time when stamping samples; it stays 0 until NTPTime reports an
	 * offset.
	 */
	private long offsettime = 0;
	private NTPTime.TimeAdjustCallback callback;

	/**
	 * Source of P2P and CDN counters; while it is null, sampling never starts, and a running timer
	 * stops itself on its next tick.
	 */
	StreamDataCallback p2pCallback;

	/**
	 * At most one sampling timer exists; it is non-null only while sampling is active.
	 */
	Timer timer;

	/**
	 * @ClassName: StreamDataCallback
	 * @Description: p2p，cdn流量由外界传入
	 */
	public interface StreamDataCallback {

		/**
		 * p2p下载总流量
		 */
		public long getP2PLoadData();

		/**
		 * Read as a cumulative total: SendSingleData subtracts the previous reading to get the
		 * bytes for each interval.
		 */
		public long getP2PUpLoadData();

		/**
		 * Also cumulative; a reading lower than the previous one makes SendSingleData skip that
		 * sample.
		 */
		public long getCDNData();

		/**
		 * 共享中的资源数量信息
		 */
		public String getP2PShareNum();
	}

	/**
	 * Must be set before playBegin for that session's sampling to start.
	 */
	public void setP2PCallback(StreamDataCallback p2pdataCallback) {
		this.p2pCallback = p2pdataCallback;
	}

	/**
	 * 开启定时获取P2P信息
	 */
	public void startSendDataByTimer() {
		if (SEND_DATA_OPEN == false)
			return;
		if (p2pCallback == null) {
			WLog.e(TAG, "");
			return;
		}
		// Baselines are taken now so the first timer tick measures exactly the first interval.
		p2pDataSendTime = System.currentTimeMillis();
		alldata = TrafficStats.getUidRxBytes(app.getApplicationInfo().uid);
		cdnData = p2pCallback.getCDNData();
		p2pUploadData = p2pCallback.getP2PUpLoadData();
		p2pLoadData = p2pCallback.getP2PLoadData();
		// Cancels any earlier timer so repeated playBegin calls never leave two timers sampling at
		// once.
		if (timer != null)
			timer.cancel();
		// Daemon timer, so it does not keep the process alive; the first run comes one full period
		// after this call.
		timer = new Timer(true);
		// 让timer通单位时间间隔（SENDDATA_DURATION）执行一次任务
		timer.schedule(new TimerTask() {
			public void run() {
				WLog.i(TAG, "Timer run");
				SendSingleData();
			}
		}, SENDDATA_DURATION, SENDDATA_DURATION);
	}

	/**
	 * 结束定时获取P2P信息,并且发送最后的信息
	 */
	public void endSendDataByTimer() {
		// Acts only when a timer exists: it cancels the timer, sends one final sample covering the
		// time since the last one, then clears the baselines.
		if (timer != null) {
			timer.cancel();
			timer = null;
			// When the switch was turned off while the timer ran, it returns here without the
			// final sample.
			if (SEND_DATA_OPEN == false)
				return;
			SendSingleData();

			p2pDataSendTime = 0;
			cdnData = 0;
			p2pLoadData = 0;
			p2pUploadData = 0;
			alldata = 0;
		}
	}

	/**
	 * 定时获取p2p，cdn流量并且发送给阿里的代码，受SEND_DATA_OPEN开关控制。
	 */
	private void SendSingleData() {
		// Runs on the timer's background thread or from endSendDataByTimer, reading and moving the
		// same baseline fields that startSendDataByTimer sets.
		Map<String, String> pageMap = new HashMap<String, String>();
		pageMap.put("tvid", tvid);
		if (info != null) {
			pageMap.put("mVideoId", info.mVideoId);
			pageMap.put("mVideoName", info.mVideoName);
			pageMap.put("mVideoBit", info.mVideoBit);
			pageMap.put("assetType", info.assetType);
		}
		pageMap.put("meta", getMeta());
		pageMap.put("cdnOrP2p", "");
		pageMap.put("p2pType", "");
		// Stops sampling when it cannot continue, for example after setP2pDataSend(false). The
		// next tick ends up here, cancels the timer and clears the baselines.
		if (p2pDataSendTime == 0 || p2pCallback == null || SEND_DATA_OPEN == false) {
			if (timer != null) {
				timer.cancel();
				timer = null;
				p2pDataSendTime = 0;
				cdnData = 0;
				p2pLoadData = 0;
				p2pUploadData = 0;
				alldata = 0;
			}
			return;
		}
		long sendtime = System.currentTimeMillis();
		// Rounds to the nearest minute: 300000 ms gives (300000 + 30000) / 60000 = 5, 89000 ms
		// gives 1, and 20000 ms gives 0, which is raised to 1 below.
		long minutes = (sendtime - p2pDataSendTime + 30 * 1000) / (60 * 1000);
		if (minutes < 1)
			minutes = 1;// 最小一分钟统计间隔
		p2pDataSendTime = sendtime;

		// Per-minute rate: a counter rising from 1000000 to 6000000 over 5 minutes reports
		// "1000000".
		String p2pload_p2p = (p2pCallback.getP2PLoadData() - p2pLoadData) / minutes + "";
		p2pLoadData = p2pCallback.getP2PLoadData();

		String p2pupload_p2p = (p2pCallback.getP2PUpLoadData() - p2pUploadData) / minutes + "";
		p2pUploadData = p2pCallback.getP2PUpLoadData();

		String cdn = (p2pCallback.getCDNData() - cdnData) / minutes + "";
		cdnData = p2pCallback.getCDNData();

		String all = (TrafficStats.getUidRxBytes(app.getApplicationInfo().uid) - alldata) / minutes + "";
		alldata = TrafficStats.getUidRxBytes(app.getApplicationInfo().uid);

		// A negative rate means a counter went backwards, so the sample is skipped; the baselines
		// were already moved to the current readings, so the next interval is measured from them.
		if (p2pload_p2p.startsWith("-") || p2pupload_p2p.startsWith("-") || cdn.startsWith("-") || all.startsWith("-")) {
			WLog.e(TAG, "定时统计的数据有误，不发送 dataload_p2p=" + p2pload_p2p + ",dataupload_p2p=" + p2pupload_p2p + "" + cdn + ",data_all=" + all);
			return;
		}

		pageMap.put("p2pload_p2p", p2pload_p2p); // p2p下载的数据
		pageMap.put("p2pupload_p2p", p2pupload_p2p); // p2p上传的数据
		pageMap.put("cdn", cdn); // cdn下载的数据
		pageMap.put("shareNum", p2pCallback.getP2PShareNum());
		pageMap.put("usedMinutes", minutes + ""); // 统计间隔分钟数
		pageMap.put("usedAvg", all);
		// The send moment is shifted by the NTP offset and formatted in the device's time zone.
		Date d = new Date(p2pDataSendTime + offsettime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		pageMap.put("sendtime", format.format(d)); // 发送时间
		WLog.i(TAG, "startSendDataByTimer senddata=" + pageMap.toString());
		UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("send_data");
		// The event duration carries the number of minutes in the interval, not milliseconds.
		builder.setDurationOnEvent(minutes);
		builder.setEventPage(UTPageHitHelper.getInstance().getCurrentPageName());
		builder.setProperties(pageMap);

		Map data = builder.build();

		UTTracker tracker = UTAnalytics.getInstance().getTracker(WASU_TRACKER);
		tracker.send(data);
	}

	/**
	 * Replaces info and enter without resetting counters or touching the timer, unlike playBegin.
	 */
	public void setPlayinfo(PlayInfo info, String enter) {
		this.info = info;
		this.enter = enter;
	}

	/**
	 * Each call with true starts another NTPTime thread. Passing false does not cancel the timer
	 * directly; its next tick sees the switch and stops itself.
	 */
	public void setP2pDataSend(boolean b) {
		SEND_DATA_OPEN = b;
		if (SEND_DATA_OPEN)
			new Thread(new NTPTime(callback)).start();
	}
}
