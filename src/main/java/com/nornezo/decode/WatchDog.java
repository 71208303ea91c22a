package com.nornezo.decode;

import android.content.Context;

/**
 * 加解密所需的服务器时间同步
 */
public class WatchDog {

	/**
	 * 服务器时间同步源
	 */
	static final String TIME_SERVER = "http://time-sync.example/now";

	/**
	 * 服务器时间同步偏移量
	 */
	long timeOffset = 0;

	/**
	 * 是否停止服务器时间同步
	 */
	boolean stopped = false;
	/**
	 * 获取服务器时间间隔
	 */
	int intervalMs = 300000;

	/**
	 * 单例模式
	 */
	private static WatchDog instance = null;

	/**
	 * 单例方式，获取实例
	 * 
	 * @return WatchDog 类实例
	 */
	public static WatchDog getInstance() {
		if (instance == null) {
			synchronized (WatchDog.class) {
				if (instance == null) {
					instance = new WatchDog();
				}
			}
		}
		return instance;
	}

	/**
	 * 启动服务器时间同步，  <br>
	 * 启动线程定期同步服务器时间，供加解密通信时使用
	 * @param context
	 *           上下文
	 */
	public void runWatch(final Context context) {
		// The context is unused, and every call starts one more sync thread.
		startSync(TIME_SERVER);
	}

	/**
	 * 获取加解密通信时的服务器同步时间
	 * @return
	 * 		返回服务器同步的时间(毫秒)
	 */
	public long getWatchParam() {
		// This takes the same lock that WatchTask holds when it writes timeOffset.
		synchronized (WatchDog.class) {
			// The offset is 0 until the first successful sync, so this is plain device time until
			// then.
			return System.currentTimeMillis() + timeOffset;
		}
	}

	/**
	 * 用于执行访问服务同步时间的线程
	 * @param url
	 * 		URL格式，服务同步时间的地址
	 */
	private void startSync(final String url){
		new Thread(new WatchTask(this, url)).start();
	}
}
