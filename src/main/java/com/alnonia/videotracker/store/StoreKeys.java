/*
 * Constant preference key names; readers and writers must use the same constant to reach one
 * stored value.
 */
package com.alnonia.videotracker.store;

public class StoreKeys {
	
	public static final String PlayedCountKey = "_GVD_TRACKER_PlayedCountKey";
	
	public static final String CookieIDKey = "_GVD_TRACKER_CookieIDKey";

	public static final String GeographyKey = "_GVD_TRACKER_GeographyKey";

	public static final String GeographyTimeKey = "_GVD_TRACKER_GeoGraphyTimeKey";
}
