/*
 * String helpers for parsing query strings and formatting integer IPv4 addresses.
 */
package com.nornezo.vast.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {
    public static final String TAG ="StringUtil";

	/**
	 * "a=1&b" yields {a=1, b=""}; a repeated key keeps its last value, and text after a second '='
	 * within one pair is dropped.
	 */
	public static Map<String, String> getQueryMap(String query){
		Map<String,String> map = new HashMap<String,String>();
		String[] array = query.split("&");
		for(String s : array){
			String[] p = s.split("=");
			String key = p[0];
			String value =p.length>1?p[1]:"";

			Log.d(TAG,key+" => "+value);
			map.put(key, value);
		}
		return map;
	}
	
	/**
	 * 将整型IP地址转化为带小数点的IP地址
	 *
	 * @param ipInt 整型的IP地址
	 * @return 带小数点的IP地址
	 */
	public static String int2ip(long ipInt) {
	    StringBuilder sb = new StringBuilder();
	    sb.append(ipInt & 0xFF).append(".");
	    sb.append((ipInt >> 8) & 0xFF).append(".");
	    sb.append((ipInt >> 16) & 0xFF).append(".");
	    sb.append((ipInt >> 24) & 0xFF);
	    return sb.toString();
	}
}
