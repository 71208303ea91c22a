/*
 * Runs the app under Robolectric as its host, with StandInServer answering its requests. The
 * Android main thread is driven by hand: after each click, the main looper is pumped in 20 ms
 * rounds so callbacks that worker threads post to it actually run. waitFor, which MainActivityTest
 * imports, stops pumping once a condition holds; waitMainLooper always pumps for the full span.
 */
package com.nornezo.vr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * 应用启动入口（Robolectric 作为 Android 宿主）：
 * 启动替身服务器（stubs/server），构建并显示 MainActivity，按顺序点击 -Dbuttons 给出的按钮，日志打印到控制台。
 * mvn -B -q test -Dtest=AppHost -Dbuttons=init,printsign
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		// Set before anything is built, so log lines from start-up onward are echoed to the
		// console.
		ShadowLog.stream = System.out;
		StandInServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String name : System.getProperty("buttons", "init,printsign").split(",")) {
			// Button names are resource id names; getIdentifier gives 0 for a name it does not
			// know, and the click below then fails.
			int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
			View button = activity.findViewById(id);
			System.out.println("=== click " + name);
			button.performClick();
			// The wait is in milliseconds, from the wait property (default 4000), and is always
			// spent in full even if the work ends early.
			waitMainLooper(Long.getLong("wait", 4000));
		}
	}

	/** 运行主线程消息循环，直到条件成立（15 秒超时） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The looper is pumped before each check, so a result posted since the last round is seen;
		// sleeping between rounds lets worker threads make progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		// Reached only after 15 s without the condition holding.
		throw new AssertionError("timed out");
	}

	/** 主线程处理工作线程投递的回调，相当于宿主的消息循环 */
	static void waitMainLooper(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
