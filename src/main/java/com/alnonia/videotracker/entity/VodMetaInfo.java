package com.alnonia.videotracker.entity;

/**
 * 点播（及视频广告）元信息
 */
public class VodMetaInfo extends MetaInfo {

	// 片长，以秒计
	public double videoDuration = 0;
}
