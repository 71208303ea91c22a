package com.lorvirex;

import android.content.Context;

import com.lorvirex.util.OnHttpOverListener;

/**
 * 播放数据
 *
 */
public class PlayV2 extends Entity{
	/**
	 * 推广活动域名或推广活动类型
	 */
	public String domain;
	/**
	 * 域名类型
	 * 0：正常流量（独立域名流量或推广活动流量）
	 * 1：工单域名流量
	 * 2：云管控流量
	 */
	public String domainType;
	/**
	 * 设备ID
	 */
	public String deviceId;
	/**
	 * 设备UA，需要填写设备型号、操作系统、版本号等
	 */
	public String ua;
	/**
	 * 设备TVid
	 */
	public String tvid;
	/**
	 * 设备IP
	 */
	public String ip;
	/**
	 * 客户账号
	 */
	public String userKey;
	/**
	 * 节目名称
	 */
	public String cname;
	/**
	 * 合作方第三方内容ID
	 */
	public String cid;
	/**
	 * 栏目ID
	 */
	public String nodeid;
	/**
	 * 页面PPV返回路径<br>
	 * 模块id:三级结构类型:当前栏目
	 */
	public String ppvPath;

	/**
	 * 节目时间
	 */
	public String time;
	/**
	 * 点播记录HTTP实体类
	 * @param context 应用上下文环境
	 * @param listener HTTP请求结束回调
	 */
	public PlayV2(Context context, OnHttpOverListener listener) {
		// StatTracker.NewVideo sets time to whole seconds at the start of the video. The other
		// public fields are left to the caller.
		super("playV2", context, listener);
	}
}
