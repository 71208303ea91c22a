/*
 * Builds an ID from a scaled count of time since 1 January 1980 followed by eight random lowercase
 * letters or digits, and derives an int code from an ID's last six characters read as base 36.
 */
package com.alnonia.videotracker.util;

import java.util.Date;

public class UniqueIDGenerator {

	private static final int LAST_CHAR_NUM = 6;
	
	private static final int ZERO_CHAR = 0x30;
	
	private static final int NINE_CHAR = 0x39;
	
	private static final int a_CHAR = 0x61;
	
	private static final int z_CHAR = 0x7a;

	/**
	 * Generate the new uniqueID
	 * @return
	 */
	public static String Generate() {
		Date curDate = new Date();
		// the deprecated Date constructor counts years from 1900
		Date initDate = new Date(1980 - 1900, 0, 1, 0, 0, 0);
		// Holds milliseconds despite its name; times before 1980 clamp to 0.
		long seconds = curDate.getTime() - initDate.getTime();
		if (seconds < 0)
			seconds = 0;
		// slight modification
		String uid = String.valueOf(Math.round(seconds * 1.01 / 1000f));
		String[] sizeStr = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
				"t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		for (int i = 0; i < 8; i++) {
			// Math.random is below 1, so this yields 0 to 35, an index into the 36 entries.
			int random = (int) Math.floor(Math.random() * sizeStr.length);
			if (random >= sizeStr.length)
				random = sizeStr.length - 1;
			uid += sizeStr[random];
		}
		return uid;
	}
	
	/**
	 * Calc the code according to the uniqueID
	 * @param uniqueID
	 * @return
	 */
	public static int GetCodeOfID(String uniqueID) {
		int count = uniqueID.length();
		int value = 0;
		// An ID shorter than six characters makes charAt throw.
		for (int i =0; i < LAST_CHAR_NUM; i++) {
			char last = uniqueID.charAt(count - LAST_CHAR_NUM + i);
			// Digits count 0 to 9 and letters 10 to 35, so a suffix '00000a' gives 10; other
			// characters are skipped without shifting the value.
			if (last >= ZERO_CHAR && last <= NINE_CHAR) {
				value = value * 36 + (last - ZERO_CHAR);
			}
			else if (last >= a_CHAR && last <= z_CHAR) {
				value = value * 36 + (last - a_CHAR + 10);
			}
		}
		return value;
	}
	
}
