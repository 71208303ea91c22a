/*
 * Runs on its own thread and keeps fetching a time value from url by HTTP GET, storing its
 * difference from the local clock in the owner's timeOffset, which WatchDog.getWatchParam adds to
 * the current time. After a 200 response it waits 1800000 ms before the next fetch; on any other
 * status or an exception it retries after 300000 ms. The loop lasts while owner.stopped is false.
 */
package com.nornezo.decode;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 用于执行访问服务同步时间的线程
 * 
 */
class WatchTask implements Runnable {

	final String url;
	final WatchDog owner;

	WatchTask(WatchDog owner, final String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		while (!owner.stopped) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(entity.getContent(), "UTF-8"));
					String ntp = null;
					// Takes the first non-empty line longer than 10 characters as the time text.
					while ((ntp = br.readLine()) != null) {
						if (!TextUtils.isEmpty(ntp) && ntp.length() > 10) {
							break;
						}
					}

					long ntpTime = 0;
					// 1364550725.593
					int dotPos = ntp.indexOf('.');
					if (dotPos > 0) {
						// Joins the whole and fraction digits into one number, so "12.345" gives
						// 12 * 10^3 + 345 = 12345; the count of fraction digits sets the scale.
						ntpTime = Long.parseLong(ntp.substring(0, dotPos))
								* (long) Math.pow(10, ntp.length() - dotPos
										- 1)
								+ Long.parseLong(ntp.substring(dotPos + 1));
					} else {
						ntpTime = Long.parseLong(ntp);
					}

					// Same lock that getWatchParam reads under, so a reader never sees a
					// half-written offset.
					synchronized (WatchDog.class) {
						owner.timeOffset = ntpTime
								- System.currentTimeMillis();
					}

					owner.intervalMs = 1800000;
					br.close();
				} else {
					owner.intervalMs = 300000;
				}
			} catch (Exception e) {
				e.printStackTrace();
				owner.intervalMs = 300000;
			}

			// 暂停同步时间一段时间
			try {
				// Sleeps for the interval chosen above; an interrupt is only printed and the loop
				// goes on.
				Thread.sleep(owner.intervalMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
