/*
 * Robolectric tests of the StatTracker singleton, which turns playback and login events into
 * PlayV2, VideoView and LoginV2 reports. Every entity shares one listener that appends "status
 * url" to sent and counts down latch. expect(n) replaces both before each batch of sends. setUp
 * clears the private static instance by reflection, so each test starts with a new tracker.
 */
package com.lorvirex.util;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lorvirex.Entity;
import com.lorvirex.LoginV2;
import com.lorvirex.PlayV2;
import com.lorvirex.VideoView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatTrackerTest {

	/**
	 * The list is synchronized because the listener runs on the sending threads.
	 */
	private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	private CountDownLatch latch;

	private final OnHttpOverListener listener = new OnHttpOverListener() {
		@Override
		public void OnHttpOver(Entity entity, String url, int result) {
			sent.add(result + " " + url);
			latch.countDown();
		}
	};

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		Field f = StatTracker.class.getDeclaredField("instance");
		f.setAccessible(true);
		// With the field set to null, getInstance builds a new tracker, so no timings or kept
		// logins carry over from an earlier test.
		f.set(null, null);
	}

	/**
	 * Must be called before the actions whose sends it awaits, because a new latch replaces the
	 * old one.
	 */
	private void expect(int n) {
		sent.clear();
		latch = new CountDownLatch(n);
	}

	/**
	 * Returns the first parameter whose key equals name exactly; the value must be numeric.
	 */
	private long param(String url, String name) {
		for (String kv : url.substring(url.indexOf('?') + 1).split("&"))
			if (kv.startsWith(name + "="))
				return Long.parseLong(kv.substring(name.length() + 1));
		throw new AssertionError(name + " not in " + url);
	}

	/** 一次点播：准备、播放、卡顿、再播放、暂停；endVideo 发送 playV2 和带卡顿次数/时长、播放时长的 videoview；下一个视频只算自己的事件 */
	@Test
	public void videoSentWithItsTimings() throws Exception {
		StatTracker t = StatTracker.getInstance();
		PlayV2 play = new PlayV2(RuntimeEnvironment.getApplication(), listener);
		VideoView video = new VideoView(RuntimeEnvironment.getApplication(), listener);
		expect(2);
		t.NewVideo(play, video);
		Thread.sleep(100);
		t.OnPlay();
		Thread.sleep(200);
		t.OnCache();
		Thread.sleep(100);
		t.OnPlay();
		Thread.sleep(200);
		t.OnPause();
		Thread.sleep(100);
		t.endVideo();
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		assertEquals(2, sent.size());
		// The two reports are sent separately, and either one may arrive first.
		String v = sent.get(0).contains("/videoview?") ? sent.get(0) : sent.get(1);
		String p = sent.get(0).contains("/playV2?") ? sent.get(0) : sent.get(1);
		assertTrue(v, v.startsWith("200 http://stats.example/videoview?"));
		assertTrue(p, p.startsWith("200 http://stats.example/playV2?"));
		assertEquals(param(p, "time"), param(v, "time"));
		assertEquals(1, param(v, "stutterCount"));
		long cache = param(v, "cacheTime"), playTime = param(v, "playTime");
		// The two 100 ms waits, before the first OnPlay and after OnCache, add up to at least 200
		// ms.
		assertTrue("cacheTime " + cache, cache >= 200 && cache < 600);
		// Two 200 ms playing stretches give at least 400 ms.
		assertTrue("playTime " + playTime, playTime >= 400 && playTime < 800);

		expect(2);
		// The same VideoView is reused, so its counters must be reset: no stutter and only about
		// 50 ms of cache time.
		t.NewVideo(new PlayV2(RuntimeEnvironment.getApplication(), listener), video);
		Thread.sleep(50);
		t.OnPlay();
		Thread.sleep(100);
		t.endVideo();
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		assertEquals("0", video.stutterCount);
		assertTrue(video.cacheTime, Long.parseLong(video.cacheTime) < 200);
		assertTrue(video.playTime, Long.parseLong(video.playTime) < 300);
	}

	private LoginV2 login(String result) {
		LoginV2 l = new LoginV2(RuntimeEnvironment.getApplication(), listener);
		l.loginResult = result;
		return l;
	}

	/** 登录 0/1 先保留，OnStartOver 时发送；2/3 立即发送（带启动耗时），并丢弃保留的 0/1；非法结果不发送 */
	@Test
	public void loginsKeptOrSent() throws Exception {
		StatTracker t = StatTracker.getInstance();
		// initTime is measured from this start, so the 50 ms wait makes it at least 50.
		t.OnDevStart();
		Thread.sleep(50);
		expect(1);
		t.OnLogin(login("0"));
		t.OnLogin(login("1"));
		// "x" and "7" are not valid results and are never sent; "3" is sent at once.
		t.OnLogin(login("x"));
		t.OnLogin(login("7"));
		t.OnLogin(login("3"));
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		// The extra wait lets any unwanted late send show up in sent before the count is checked.
		Thread.sleep(300);
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).startsWith("200 http://stats.example/loginV2?"));
		assertTrue(sent.get(0).contains("loginResult=3&"));
		assertTrue(param(sent.get(0), "initTime") >= 50);

		expect(1);
		// Only one kept login is sent here, the one with result 0.
		t.OnStartOver();
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		Thread.sleep(300);
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).contains("loginResult=0&"));
		assertTrue(param(sent.get(0), "initTime") >= 50);
		// time is in seconds, checked with a 2 s tolerance.
		assertEquals(System.currentTimeMillis() / 1000, param(sent.get(0), "time"), 2);
	}
}
