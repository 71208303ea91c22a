/*
 * Builds a country~timezone string from the default Locale and TimeZone once, caches it in a
 * static field, and returns it. The Context argument is not read.
 */
package com.alnonia.videotracker.core;

import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 地理信息：设备所在国家/地区与时区，形如 CN~Asia/Shanghai
 */
public class GeographyProvider {

	private static String _geography = null;

	public static void prepare(Context context) {
		if (_geography == null) {
			_geography = Locale.getDefault().getCountry() + "~" + TimeZone.getDefault().getID();
		}
	}

	public static String getGeographyInfo(Context context) {
		prepare(context);
		return _geography;
	}
}
