/*
 * Collects the figures for one play: loading, status, played and buffered seconds, per-clip
 * viewing, per-bitrate seconds, events, errors and ad totals. PlayLogic and the state handlers
 * fill it in, and readers take the totals through getters. A static map keyed by visitor ID keeps
 * each visitor's last few instances, and the recent start, success and fail counts are computed
 * from that shared list. reset clears only the incremental figures, so one instance can carry
 * several segments.
 */
package com.alnonia.videotracker.core;

import android.os.Build;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.entity.ActionInfo;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 一次播放的统计结果：由PlayLogic与各状态处理填写，由ProfileReporter转为请求
 */
public class GeneralStatistics {

	// 每个访客最近的播放记录，用于最近启动、成功、失败次数
	private static final HashMap<String, ArrayList<GeneralStatistics>> _recentPlays = new HashMap<String, ArrayList<GeneralStatistics>>();

	public VideoInfo videoInfo = null;

	// 加载：开始时间、已计入的时长（毫秒）、就绪后缓冲计入加载的时长（毫秒）
	public Date loadingStartTime = null;
	public int loadingTime = 0;
	public double loadingBufferTime = 0;

	// -1 加载中，0 成功打开，1 打开失败
	public int playStatus = -1;

	public int playedCount = 0;

	public String pageUrl = null;
	public String pageTitle = null;
	public String defaultPageUrl = null;
	public String chipName = null;
	public String mfrsName = null;
	public String deviceName = null;
	public String geography = null;
	/**
	 * Built once per instance from the device OS release.
	 */
	public String os = "Android " + Build.VERSION.RELEASE;

	public int timeZone = 0;
	public int duration = 0;
	public int clipStartIndex = 0;
	/**
	 * reset puts this back to 1.
	 */
	public int serialNumber = 1;

	public double bitrate = 0;
	public double framerateSum = 0;
	/**
	 * Averaged by getAverageFrameRate, which returns 0 while the count is 0.
	 */
	public int framerateCount = 0;

	public boolean bounce = false;

	// 片中广告（子播放）及其播放时长（秒）
	public ArrayList<AdvStatusInfo> advStatusInfos = new ArrayList<AdvStatusInfo>();
	public int adTime = 0;
	private int _adBufferCount = 0;

	private String _cmd;
	private String _cookieID = null;
	private String _vdProfileID = null;
	private String _sdProfileID = null;
	private String _playID = null;
	private String _parentPlayID = null;
	private MetaInfo _metaInfo = null;

	private double _playDuration = 0;
	private int _bufferCount = 0;
	private double _bufferDuration = 0;

	private ClipProgress[] _clips = null;
	/**
	 * Seconds per clip. It stays 0 until updateFromMetaInfo sets clips, and addPlayTime then skips
	 * clip accounting.
	 */
	private double _clipLength = 0;

	/**
	 * Bitrate in kbps mapped to the seconds played at it.
	 */
	private HashMap<Integer, Double> _bitrateDurations = new HashMap<Integer, Double>();
	private ArrayList<ActionInfo> _actions = new ArrayList<ActionInfo>();
	/**
	 * An entry stays here until removeEvent, and getActions lists every entry here next to the
	 * finished ones.
	 */
	private HashMap<Integer, ActionInfo> _runningActions = new HashMap<Integer, ActionInfo>();
	private HashMap<String, Integer> _errorCounts = new HashMap<String, Integer>();

	public GeneralStatistics(String cmd) {
		_cmd = cmd;
	}

	public String getScm() {
		return _cmd;
	}

	public MetaInfo getMetaInfo() {
		return _metaInfo;
	}

	public void setMetaInfo(MetaInfo metaInfo) {
		_metaInfo = metaInfo;
	}

	/**
	 * 按元信息切片：点播按片长分50/100/200片，时移按天分288片（每片5分钟）
	 */
	public void updateFromMetaInfo() {
		// Time-shift plays use 288 clips of 300 s, which covers 86400 s. Metadata of any other
		// type leaves the clips unchanged.
		if ("sfpl".equals(_cmd)) {
			_clipLength = 300;
			_clips = newClips(288);
		} else if (_metaInfo instanceof VodMetaInfo) {
			double videoDuration = ((VodMetaInfo) _metaInfo).videoDuration;
			// Example: 450 s gives 100 clips of 4.5 s each, and 1200 s gives 200 clips of 6 s
			// each.
			int count = videoDuration < 300 ? 50 : (videoDuration < 600 ? 100 : 200);
			_clipLength = videoDuration / count;
			_clips = newClips(count);
		}
	}

	private static ClipProgress[] newClips(int count) {
		ClipProgress[] clips = new ClipProgress[count];
		for (int i = 0; i < count; i++) {
			clips[i] = new ClipProgress(i);
		}
		return clips;
	}

	public ClipProgress[] getClips() {
		return _clips;
	}

	/**
	 * 计入一段播放：时长、所在切片的浏览量（以切片长度计）、该码率的播放秒数
	 */
	public void addPlayTime(double seconds, double position, int bitrateKbps) {
		_playDuration += seconds;
		Double old = _bitrateDurations.get(bitrateKbps);
		_bitrateDurations.put(bitrateKbps, (old == null ? 0 : old) + seconds);
		if (_clips != null && _clipLength > 0 && position >= 0) {
			// Example: position 13.5 with 4.5-second clips gives index 3, and one second adds
			// 1/4.5 ≈ 0.22 clip views. A position past the last clip is dropped.
			int index = (int) (position / _clipLength);
			if (index < _clips.length) {
				_clips[index].addViewedTime(seconds / _clipLength);
			}
		}
	}

	public double getPlayDuration() {
		return _playDuration;
	}

	public float getPlayTime() {
		return (float) _playDuration;
	}

	/**
	 * 加载时长（毫秒）：已计入的时长，加载中再加上本次已过去的时间，以及就绪后的缓冲
	 */
	public int getLoadingTime() {
		int time = loadingTime;
		// While loading is unfinished (-1), wall time since the start is added live. After a
		// status is set, only the stored loadingTime counts.
		if (playStatus == -1 && loadingStartTime != null) {
			time += (int) (new Date().getTime() - loadingStartTime.getTime());
		}
		// The buffer time is truncated to whole milliseconds.
		return time + (int) loadingBufferTime;
	}

	public void startBuffer(int seconds) {
		// Counts one buffer event; later seconds arrive through addBufferTime.
		_bufferCount++;
		_bufferDuration += seconds;
	}

	public void addBufferTime(double seconds) {
		_bufferDuration += seconds;
	}

	public int getBufferCount() {
		return _bufferCount;
	}

	public double getBufferDuration() {
		return _bufferDuration;
	}

	/**
	 * 计入一个播完的片中广告
	 */
	public void addAdPlay(GeneralStatistics ad) {
		// The ad's play time is rounded to whole seconds, so 12.6 s counts as 13.
		adTime += Math.round(ad.getPlayTime());
		_adBufferCount += ad.getBufferCount();
	}

	public int getAdBufferCount() {
		return _adBufferCount;
	}

	public HashMap<Integer, Double> getBitrateDurations() {
		return _bitrateDurations;
	}

	public double getAverageFrameRate() {
		return framerateCount > 0 ? framerateSum / framerateCount : 0;
	}

	/**
	 * 即时事件：相同的事件累计次数
	 */
	public void addEvent(String actionName, String category, String label, int value) {
		for (ActionInfo action : _actions) {
			// Repeats are matched on instant type, name, category and label; the value is not
			// compared, so the first value stays.
			if (action.getType() == ActionInfo.TYPE_TRACE && action.getActionName().equals(actionName)
					&& action.getCategory().equals(category) && action.getLabel().equals(label)) {
				action.setTimes(action.getTimes() + 1);
				return;
			}
		}
		_actions.add(new ActionInfo(actionName, category, label, value));
	}

	public void beginEvent(int eventId, ActionInfo action) {
		// The action is marked as timed before it is parked under its event ID.
		action.setType(ActionInfo.TYPE_TIMED);
		_runningActions.put(eventId, action);
	}

	public void endEvent(ActionInfo action, long time) {
		// The given time becomes the duration, and the action joins the finished list.
		action.setDuration(time);
		_actions.add(action);
	}

	public void removeEvent(int eventId) {
		_runningActions.remove(eventId);
	}

	/**
	 * 已结束的事件，以及进行中的计时事件（时长为0）
	 */
	public ArrayList<ActionInfo> getActions() {
		// The list is a new one, so callers cannot change the internal list through it.
		ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>(_actions);
		actions.addAll(_runningActions.values());
		return actions;
	}

	public void addError(String errorName) {
		Integer count = _errorCounts.get(errorName);
		_errorCounts.put(errorName, count == null ? 1 : count + 1);
	}

	public HashMap<String, Integer> getEventCounts() {
		return _errorCounts;
	}

	public String getExtendData() {
		return videoInfo != null ? videoInfo.ExtendData : null;
	}

	/**
	 * 清空增量数据，以同一记录开始新的一段播放（新的playID）
	 */
	public void reset() {
		// Loading fields, playStatus, ad totals, running events and identifiers are kept.
		_playDuration = 0;
		_bufferCount = 0;
		_bufferDuration = 0;
		_bitrateDurations.clear();
		_actions.clear();
		_errorCounts.clear();
		framerateSum = 0;
		framerateCount = 0;
		serialNumber = 1;
		if (_clips != null) {
			// Fresh clips of the same count reuse the existing _clipLength.
			_clips = newClips(_clips.length);
		}
	}

	// 启动、成功、失败：本次播放

	private boolean isStarted() {
		// A play counts as started once loading began, loading time was recorded, or a status was
		// decided.
		return loadingStartTime != null || loadingTime > 0 || playStatus != -1;
	}

	public int getStartCount() {
		return isStarted() ? 1 : 0;
	}

	public int getStartSuccessCount() {
		return playStatus == 0 ? 1 : 0;
	}

	public int getFailCount() {
		return playStatus == 1 ? 1 : 0;
	}

	// 最近：同一访客最近的若干次播放（含本次）

	private ArrayList<GeneralStatistics> getRecentPlays(int count) {
		synchronized (_recentPlays) {
			// The lookup uses whatever _cookieID is at the time of the call.
			ArrayList<GeneralStatistics> plays = _recentPlays.get(_cookieID);
			if (plays == null) {
				return new ArrayList<GeneralStatistics>();
			}
			// This returns a copy of the last count entries. Example: with 10 stored and count 3,
			// entries 7..9 are returned.
			return new ArrayList<GeneralStatistics>(plays.subList(Math.max(0, plays.size() - count), plays.size()));
		}
	}

	public int getRecentStartCount(int count) {
		int started = 0;
		for (GeneralStatistics play : getRecentPlays(count)) {
			started += play.getStartCount();
		}
		return started;
	}

	/**
	 * 最近startCount次启动中成功打开的次数
	 */
	public int getRecentStartSuccessCount(int startCount) {
		ArrayList<GeneralStatistics> plays = getRecentPlays(VideoTrackerConfig.getRecentLength());
		int success = 0;
		// Walks from newest to oldest, counting only started plays until startCount of them are
		// seen. Example: startCount 2 over newest [started ok, not started, started failed] gives
		// 1.
		for (int i = plays.size() - 1; i >= 0 && startCount > 0; i--) {
			if (plays.get(i).getStartCount() > 0) {
				startCount--;
				success += plays.get(i).getStartSuccessCount();
			}
		}
		return success;
	}

	public int getRecentFailCount(int count) {
		int failed = 0;
		for (GeneralStatistics play : getRecentPlays(count)) {
			failed += play.getFailCount();
		}
		return failed;
	}

	// 标识

	public String getCookieID() {
		return _cookieID;
	}

	public void setCookieID(String cookieID) {
		_cookieID = cookieID;
		synchronized (_recentPlays) {
			ArrayList<GeneralStatistics> plays = _recentPlays.get(cookieID);
			if (plays == null) {
				plays = new ArrayList<GeneralStatistics>();
				_recentPlays.put(cookieID, plays);
			}
			// Each call appends this instance, so setting the ID twice lists it twice.
			plays.add(this);
			// With a window of 10, the 11th entry pushes out the oldest.
			while (plays.size() > VideoTrackerConfig.getRecentLength()) {
				plays.remove(0);
			}
		}
	}

	public String getVisitorId() {
		return _cookieID;
	}

	public void setVdProfileID(String vdProfileID) {
		_vdProfileID = vdProfileID;
	}

	public String getVdProfileID() {
		return _vdProfileID;
	}

	public String getVdProfileId() {
		return _vdProfileID;
	}

	public void setSdProfileID(String sdProfileID) {
		_sdProfileID = sdProfileID;
	}

	public String getSdProfileID() {
		return _sdProfileID;
	}

	public String getSdProfileId() {
		return _sdProfileID;
	}

	public void setPlayID(String playID) {
		_playID = playID;
	}

	public String getPlayerId() {
		return _playID;
	}

	public void setParentPlayID(String parentPlayID) {
		_parentPlayID = parentPlayID;
	}

	public String getPreviousPlayerId() {
		return _parentPlayID;
	}
}
