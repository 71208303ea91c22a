package com.lorvirex;

import android.content.Context;

import com.lorvirex.util.OnHttpOverListener;

/**
 * 登陆Entity
 *
 */
public class LoginV2 extends Entity {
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
	 * <br>登录结果
	 * <br>0：登陆成功
	 * <br>1：鉴权成功(二次鉴权)
	 * <br>2：业务帐户状态异常(被迫下线)
	 * <br>3：业务帐户未登录(掉线但未被迫下线)
	 */
	public String loginResult;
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
	 * 消息发出时间，秒
	 */
	public String time;
	/**
	 * 设备从启动到登陆成功所经历的时间，毫秒
	 */
	public String initTime;
	/**
	 * 登陆HTTP实体类
	 * @param context 应用上下文环境
	 * @param listener HTTP请求结束回调
	 */
	public LoginV2(Context context, OnHttpOverListener listener) {
		// StatTracker.OnLogin reads loginResult, 0 to 3, to decide when this is sent. It fills
		// time in seconds and initTime in milliseconds since OnDevStart.
		super("loginV2", context, listener);
	}

}
