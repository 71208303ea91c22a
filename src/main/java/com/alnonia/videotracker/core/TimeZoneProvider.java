/*
 * Returns the UTC offset in whole hours, east positive: offset -480 minutes gives 8.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.util.TrackerLog;

import java.util.Date;

public class TimeZoneProvider {
	public static int getTimeZone(){
		Date now = new Date();
		TrackerLog.i("Info", "now.getTimezoneOffset() = " +  now.getTimezoneOffset());
		return Math.round(-now.getTimezoneOffset()/60);
	}
}
