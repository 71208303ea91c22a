/*
 * Forwards to android.util.Log only when the static logLevel is at or below the method's level,
 * and drops null messages; NONE is above every level, so setting it silences all output.
 */
package com.alnonia.videotracker.util;

import android.util.Log;

public class TrackerLog {

	public static final int NONE = 10;
	public static final int ERROR = 4;
	public static final int WARNNING = 3;
	public static final int DEBUG = 2;
	public static final int INFO = 1;
	public static final int VERBOSE = 0;
	
	/**
	 * With DEBUG set, for example, d, w and e still log while i and v return early.
	 */
	public static int logLevel = VERBOSE;
	
	public static void e(String tag, String msg) {
		if (logLevel > ERROR) 
			return ;
		if (msg != null) {
			Log.e(tag, msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (logLevel > DEBUG) 
			return ;
		if (msg != null) {
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (logLevel > INFO) 
			return ;
		if (msg != null) {
			Log.i(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if (logLevel > VERBOSE) 
			return ;
		if (msg != null) {
			Log.v(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (logLevel > WARNNING) 
			return ;
		if (msg != null) {
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String msg, Exception e) {
		if (logLevel > ERROR) 
			return ;
		if (msg != null) {
			Log.e(tag, msg, e);
		}
	}
}
