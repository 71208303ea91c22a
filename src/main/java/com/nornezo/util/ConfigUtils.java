/*
 * Static helpers that read and write single string values in a named, app-private
 * SharedPreferences file.
 */
package com.nornezo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具类
 */
public class ConfigUtils {

	private ConfigUtils() {
	}

	/**
	 * 读取配置文件 file 中 key 的值，不存在时返回""
	 */
	public static String getString(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 保存 key-value 到配置文件 file
	 */
	public static void saveData(Context context, String file, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// apply updates the in-memory values at once and writes them to disk in the background.
		sp.edit().putString(key, value).apply();
	}
}
