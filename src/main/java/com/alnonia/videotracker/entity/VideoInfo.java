/*
 * Public-field holder for video attributes. newAdPlay and PlayFactory return null for an ad whose
 * VideoID is null.
 */
package com.alnonia.videotracker.entity;

/**
 * 视频信息：ID必填，其余为报告中的视频属性
 */
public class VideoInfo {

	public String VideoID = null;

	public String VideoOriginalName = null;

	public String VideoName = null;

	public String VideoUrl = null;

	public String VideoTVChannel = null;

	public String VideoWebChannel = null;

	public String VideoFocus = null;

	public String VideoTag = null;

	public String Cdn = null;

	// 扩展数据，原样报告
	public String ExtendData = null;
}
