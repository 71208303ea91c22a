package com.lorvirex;

import android.content.Context;

import com.lorvirex.util.OnHttpOverListener;

/**
 * 页面访问量Entity
 *
 */
public class PageVisit extends Entity{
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
	 * 页面PPV返回路径<br>
	 * 模块id:三级结构类型:当前栏目
	 */
	public String ppvPath;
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
	 * 日志打点发出时间
	 */
	public String time;
	/**
	 * 页面访问量HTTP实体类
	 * @param context 应用上下文环境
	 * @param listener HTTP请求结束回调
	 */
	public PageVisit(Context context, OnHttpOverListener listener) {
		super("pagevisit",context, listener);
	}
	
	@Override
	public String invoke(){
		// Always overwrites time with whole seconds since the epoch, so a caller's value is
		// ignored. For example, 1234567 ms gives "1234".
		time = String.valueOf(System.currentTimeMillis()/1000);
		return super.invoke();
	}

}
