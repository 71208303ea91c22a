/*
 * Declares the calls a player makes on a VPAID ad unit: version negotiation, setup with size, view
 * mode and bitrate, resizing, and playback control from start through skip.
 */
package com.nornezo.vast;

public interface IVPAID{
	/**
	 * 当要求广告及其客户以VPAID协议的特定版本进行操作时，调用此方法
	 * 广告及广告客户余或高级版本端可能可以，也可能不能以更高版本进行操作以反映另一版本
	 */
	public String handshakeVersion(String playerVPAIDVersion);
	/**
	 * 设置相对于PlayerHandle的宽度和高度（以像素为单位）
	 * 此方法用于确保资源可以缩放到正确的分辨率
	 * @param width
	 * @param height
	 * @param viewMode
	 * @param desiredBitrate
	 */
	public void initAd(int width, int height, String viewMode, int desiredBitrate);
	/**
	 * The longer overloads add creative data and environment variables as plain strings; the
	 * interface fixes no format for either.
	 */
	public void initAd(int width, int height, String viewMode, int desiredBitrate, String creativeData);
	public void initAd(int width, int height, String viewMode, int desiredBitrate, String creativeData, String environmentVars);
	public void resizeAd(int width, int height, String viewMode);
	/**
	 * 当广告调用初始化并发回AdLoaded或AdStarted 时调用此方法
	 */
	public void startAd();
	public void stopAd();
	public void pauseAd();
	public void resumeAd();
	public void expandAd();
	public void collapseAd();
	public void skipAd();
}
