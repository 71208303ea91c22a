/*
 * Reports the display size in pixels as a Rect anchored at the origin, taken from the context's
 * resource display metrics.
 */
package com.nornezo.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 系统信息工具类
 */
public class SystemUtils {

	private SystemUtils() {
	}

	/**
	 * 屏幕尺寸(像素)
	 */
	public static Rect getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
}
