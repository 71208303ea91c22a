/*
 * Extends PageInfo with public string fields describing the played program, all null until a
 * caller fills them.
 */
package com.nornezo.statistics;

/**
 * @ClassName: PlayInfo
 * @Description: 播放页面的节目信息，播放结束和页面属性中上报
 */
public class PlayInfo extends PageInfo {

	public String mVideoId;
	public String traceid;
	public String price;
	public String mVideoName;
	public String mVideoUrl;
	public String mVideoBit;
	public String mVideoPpv;
	public String mVideoSite;
	public String assetType;
	public String index;
	public String adFree;
	public String cdnOrP2p;
	public String channel;
}
