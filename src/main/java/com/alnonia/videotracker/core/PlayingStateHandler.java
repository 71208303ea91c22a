/*
 * While playing, a Timer calls tickPlay every second. Each tick measures the wall time since the
 * previous tick and credits it to the statistics at the current position and bitrate, then checks
 * the frame rate. onLeave cancels the timer and runs one last tick so the final partial second is
 * counted.
 */
package com.alnonia.videotracker.core;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放状态：每秒把播放时长计入统计（所在切片的浏览量、当前码率的播放秒数），并累计帧率
 */
class PlayingStateHandler extends BaseStateHandler {

	private final int intervalMs = 1000;

	private Timer timer = null;

	private Date lastTick = null;

	public PlayingStateHandler(PlayLogic logic) {
		super(logic);
	}

	@Override
	public void onEnter(String event) {
		super.onEnter(event);
		lastTick = new Date();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tickPlay();
			}
		}, intervalMs, intervalMs);
	}

	@Override
	public void onLeave(String event) {
		super.onLeave(event);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		tickPlay();
	}

	/**
	 * Synchronized so that the timer thread and the leaving thread never both read and advance
	 * lastTick. Example: leaving 400 ms after a tick credits 0.4 s.
	 */
	private synchronized void tickPlay() {
		Date now = new Date();
		double seconds = (now.getTime() - lastTick.getTime()) / 1000.0;
		lastTick = now;

		GeneralStatistics gd = playLogic.getVideoResult();
		// Bitrate is 0 until metadata exists.
		int bitrate = gd.getMetaInfo() != null ? playLogic.getCurrentBitrate() : 0;
		gd.addPlayTime(seconds, playLogic.getVideoPosition(), bitrate);
		playLogic.checkFramerate();
	}
}
