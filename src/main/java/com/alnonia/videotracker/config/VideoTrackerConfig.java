/*
 * Holds process-wide tracker settings in static fields: sampling rate, destination addresses,
 * loading timeouts, and fixed constants for the recent-play window, bounce and clip-viewed
 * thresholds. Setters change the value for every caller at once. Visitor sampling and the send
 * interval are derived from these values.
 */
package com.alnonia.videotracker.config;

import com.alnonia.videotracker.util.UniqueIDGenerator;

/**
 * 跟踪器的全局设置：采样率、数据接收地址、加载超时、发送间隔与跳出阈值
 */
public class VideoTrackerConfig {

	private static final String VERSION = "1.0.0";

	// 采样率，0~1
	private static double _samplingRate = 1;

	// 数据接收地址，请求串（以?开头）直接接在其后
	private static String[] _serverAddress = { "http://vd.stats.example/gv.gif" };

	// 加载超时，以秒计
	private static int _vdLoadingTimeout = 20;
	private static int _sdLoadingTimeout = 10;

	// 统计最近播放的个数
	private static final int RECENT_LENGTH = 10;

	// 跳出阈值：看过的切片比例与播放时长（秒）
	private static final double BOUNCE_THRESHOLD_RATE = 0.1;
	private static final double BOUNCE_THRESHOLD_TIME = 10;

	// 切片看过的比例超过该值即算看过一次
	private static final double CLIP_VIEWED_THRESHOLD_RATE = 0.2;

	public static String getVersion() {
		return VERSION;
	}

	public static void setSamplingRate(double samplingRate) {
		_samplingRate = samplingRate;
	}

	public static double getSamplingRate() {
		return _samplingRate;
	}

	/**
	 * 按访客ID的末位编码抽样，同一访客总是同样被选中或不选中
	 */
	public static boolean getIsSelected(String cookieID) {
		// A null visitor ID is never selected, whatever the rate.
		if (cookieID == null) {
			return false;
		}
		// The absolute value is taken after the modulo, so a negative code still lands in 0..9999.
		// Example: rate 0.25 gives a bound of 2500, so codes ending 0..2499 are selected. Rate 1
		// selects all, and 0 selects none.
		return Math.abs(UniqueIDGenerator.GetCodeOfID(cookieID) % 10000) < _samplingRate * 10000;
	}

	public static void setServerAddress(String[] serverAddress) {
		// The array is stored as given, so the caller's later changes to it show through
		// getDestinationAddress.
		_serverAddress = serverAddress;
	}

	public static String[] getDestinationAddress() {
		return _serverAddress;
	}

	public static void setVDLoadingTimeout(int timeout) {
		_vdLoadingTimeout = timeout;
	}

	public static int getVDLoadingTimeout() {
		return _vdLoadingTimeout;
	}

	public static void setSDLoadingTimeout(int timeout) {
		_sdLoadingTimeout = timeout;
	}

	public static int getSDLoadingTimeout() {
		return _sdLoadingTimeout;
	}

	/**
	 * 点播的目标发送间隔（秒），随片长增长
	 */
	public static double getGeneralDataSendingInterval(int videoTime) {
		// Videos of 600 seconds or less send every 30 s. Longer ones, for example 601 s, fall
		// through to the 60 s interval.
		if (videoTime <= 600) {
			return 30;
		}
		return getGeneralDataSendingInterval();
	}

	/**
	 * 直播、时移等的目标发送间隔（秒）
	 */
	public static double getGeneralDataSendingInterval() {
		return 60;
	}

	public static int getRecentLength() {
		return RECENT_LENGTH;
	}

	public static double getBounceThreasholdRate() {
		return BOUNCE_THRESHOLD_RATE;
	}

	public static double getBounceThreasholdTime() {
		return BOUNCE_THRESHOLD_TIME;
	}

	public static double getClipViewedThreasholdRate() {
		return CLIP_VIEWED_THRESHOLD_RATE;
	}
}
