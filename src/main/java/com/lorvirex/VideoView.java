/*
 * Carries the query fields of a playback report and works out its stall and play totals from the
 * recorded state timeline.
 */
package com.lorvirex;

import android.content.Context;

import com.lorvirex.util.OnHttpOverListener;

import java.util.Iterator;
import java.util.List;

/**
 * 点播记录 Entity
 *
 */
public class VideoView extends Entity {

	/**
	 * 推广活动域名或推广活动类型
	 */
	public String domain;
	/**
	 * 域名类型 0：正常流量（独立域名流量或推广活动流量） 1：工单域名流量 2：云管控流量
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
	 * 页面PPV返回路径<br>
	 * 模块id:三级结构类型:当前栏目
	 */
	public String ppvPath;

	/**
	 * 节目时间
	 */
	public String time;

	/**
	 * 视频加载过程中停滞次数（字符型），每个视频记录内
	 */
	public String stutterCount;

	/**
	 * 滞后时间（字符型），每个视频记录内 单位：毫秒
	 */
	public String cacheTime;

	/**
	 * 播放时间
	 */
	public String playTime;

	/**
	 * 程序名称
	 */
	public String appName;
	/**
	 * 程序版本号
	 */
	public String appVersion;
	/**
	 * 系统名称
	 */
	public String osName;
	/**
	 * 系统版本号
	 */
	public String osVersion;
	/**
	 * 芯片名称
	 */
	public String chip;
	/**
	 * Android Device代号
	 */
	public String device;
	/**
	 * 生产商名称
	 */
	public String manufacturer;

	/**
	 * 点播记录HTTP实体类
	 * 
	 * @param context
	 *            应用上下文环境
	 * @param listener
	 *            HTTP请求结束回调
	 */
	public VideoView(Context context, OnHttpOverListener listener) {
		super("videoview", context, listener);
	}

	/**
	 * Each gap between consecutive events is charged to the earlier event's state. cache adds to
	 * stall time and count, prepare adds stall time only, and play adds play time. pause and over
	 * add nothing. Example: prepare@0, play@500, cache@2000, play@2300, over@5000 gives
	 * stutterCount 1, cacheTime 800 and playTime 4200. An empty or one-event list gives all zeros.
	 */
	public void getPlayInfo(List<Event> evts) {
		Long stutterTime = 0L;
		Long stutterCount = 0L;
		Long playTime = 0L;
		Event last = null;
		for (Iterator<Event> iter = evts.iterator(); iter.hasNext();) {
			Event tmp = iter.next();
			// The first event only starts the timeline.
			if (last == null) {
				last = tmp;
				continue;
			}
			switch (last.state) {
			case cache:
				stutterCount++;
				stutterTime += (tmp.time - last.time);
				break;
			case play:
				playTime += (tmp.time - last.time);
				break;
			case over:
				if (iter.hasNext()) {
				}
				break;
			case pause:
				break;
			case prepare:
				stutterTime += (tmp.time - last.time);
				break;
			}
			last = tmp;
		}
		// The locals shadow these fields, so this. is required. Totals are stored as millisecond
		// strings.
		this.stutterCount = stutterCount.toString();
		this.cacheTime = stutterTime.toString();
		this.playTime = playTime.toString();
	}
}
