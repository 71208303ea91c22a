/*
 * A Runnable that subtracts the device clock from the time WatchDog reports and hands the offset
 * to the callback.
 */
package com.nornezo.statistics;

import com.nornezo.decode.WatchDog;

/**
 * @ClassName: NTPTime
 * @Description: 取服务器时间与本机时间的偏移量（WatchDog 同步的服务器时间），交给回调校正发送时间
 */
public class NTPTime implements Runnable {

	public interface TimeAdjustCallback {

		/**
		 * @param offsettime 服务器时间减本机时间(毫秒)
		 */
		public void adjustTime(long offsettime);
	}

	private TimeAdjustCallback callback;

	public NTPTime(TimeAdjustCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Example: WatchDog reporting 1000 ms ahead of the device clock yields an offset of 1000;
		// a null callback discards it.
		long offsettime = WatchDog.getInstance().getWatchParam() - System.currentTimeMillis();
		if (callback != null)
			callback.adjustTime(offsettime);
	}
}
