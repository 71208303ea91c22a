/*
 * Holds integer constants for video ad types; one, with value zero, is defined.
 */
package com.alnonia.videotracker;

public class GVDVideoAdType {
	/**
	 * 片头广告
	 */
	public static final int PreVideoAd = 0;
	
}
