/*
 * Holds the parsed AdBreaks and the VMAP version, and decides during playback which break is due.
 * Lookups compare a break's timeOffset as text against the playback position formatted by
 * convertTimeMills2Str, resolving percentage offsets against a duration. getAdBreak,
 * getStartAdBreak and getEndAdBreak mark the break they return as expired so it is not returned
 * again until refresh clears every flag; hasStart and hasEnd only check offsets and ignore the
 * flag.
 */
package com.nornezo.vmap.model;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VMAPModel {
	private List<AdBreak> adBreaks = new ArrayList<AdBreak>();
	private String version;
	/**
	 * Content length in milliseconds, used by the one-argument getAdBreak to resolve percentage
	 * offsets; it stays 0 until setDuration.
	 */
	private int duration;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<AdBreak> getAdBreaks() {
		return adBreaks;
	}

	public void setAdBreaks(List<AdBreak> adBreaks) {
		this.adBreaks = adBreaks;
	}

	public boolean hasStart() {
		for (int i = 0; i < adBreaks.size(); i++) {
			AdBreak adBreak = adBreaks.get(i);
			if (adBreak != null) {
				// "start" matches case-insensitively, "0%" and "00:00:00.000" only exactly;
				// getStartAdBreak accepts just "start" and "0%".
				if ("start".equalsIgnoreCase(adBreak.getTimeOffset()) || "0%".equals(adBreak.getTimeOffset()) || "00:00:00.000".equals(adBreak.getTimeOffset())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasEnd(int timeMills) {
		String time = convertTimeMills2Str(timeMills);
		for (int i = 0; i < adBreaks.size(); i++) {
			AdBreak adBreak = adBreaks.get(i);
			if (adBreak != null) {
				// Here the position keeps its milliseconds, so 90500 only matches an offset of
				// exactly "00:01:30.500".
				if ("end".equalsIgnoreCase(adBreak.getTimeOffset()) || "100%".equals(adBreak.getTimeOffset()) || time.equals(adBreak.getTimeOffset())) {
					return true;
				}
			}
		}
		return false;
	}

	public AdBreak getAdBreak(int timeMills) {
		return getAdBreak(timeMills, duration);
	}

	public AdBreak getAdBreak(int timeMills, int duration) {
		String time = convertTimeMills2Str(timeMills);
		// compare at whole-second precision, dropping ".SSS"
		time = time.substring(0, time.length() - 4);
		AdBreak result = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			AdBreak adBreak = adBreaks.get(i);
			if (adBreak != null) {
				if (!adBreak.isExpired()) {
					String timeOffset = adBreak.getTimeOffset();
					// Start and end offsets are left to getStartAdBreak and getEndAdBreak; these
					// checks are case-sensitive.
					if (timeOffset != null && !"start".equals(timeOffset) && !"0%".equals(timeOffset) && !"end".equals(timeOffset) && !"100%".equals(timeOffset)) {
						if (timeOffset.contains("%")) {
							// "50%" yields 50, and with duration 600000 becomes 300000 ms,
							// formatted as "00:05:00.000"; a fractional value such as "12.5%"
							// makes parseInt throw.
							int percent = Integer.parseInt(timeOffset.split("%")[0]);
							timeOffset = convertTimeMills2Str((int) ((percent / 100.0f) * duration));
						}
						// Drops the milliseconds so both sides are whole seconds: any position
						// from 300000 to 300999 matches "00:05:00".
						timeOffset = timeOffset.split("\\.")[0];
						if (time.equals(timeOffset)) {
							result = adBreak;
							// Only the first matching unexpired break is returned, and it is
							// marked so later calls in the same second skip it.
							adBreak.setExpired(true);
							break;
						}
					}
				}
			}
		}
		return result;
	}

	public AdBreak getStartAdBreak(){
		AdBreak result = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			AdBreak adBreak = adBreaks.get(i);
			if (adBreak != null) {
				if (!adBreak.isExpired()) {
					String timeOffset = adBreak.getTimeOffset();
					if ("start".equals(timeOffset) || "0%".equals(timeOffset)) {
						result = adBreak;
						adBreak.setExpired(true);
						break;
					}
				}
			}
		}
		return result;
	}


	public AdBreak getEndAdBreak(){
		AdBreak result = null;
		for (int i = 0; i < adBreaks.size(); i++) {
			AdBreak adBreak = adBreaks.get(i);
			if (adBreak != null) {
				if (!adBreak.isExpired()) {
					String timeOffset = adBreak.getTimeOffset();
					if ("end".equals(timeOffset) ||"100%".equals(timeOffset)) {
						result = adBreak;
						adBreak.setExpired(true);
						break;
					}
				}
			}
		}
		return result;
	}

	public void refresh(){
		for (int i = 0; i < adBreaks.size(); i++) {
			AdBreak adBreak = adBreaks.get(i);
			if (adBreak != null) {
				adBreak.setExpired(false);
			}
		}
	}

	// formats milliseconds as HH:mm:ss.SSS
	private String convertTimeMills2Str(int time){
		// Example: 3723456 gives ms 456, ss 3723, mm 62 % 60 = 2, hh 1 and finally ss 3, formatted
		// as "01:02:03.456" with the default locale.
		int ms = time % 1000;
		int ss = (int)(time / 1000.0f);
		int mm = (int)(ss / 60.0f % 60.0f);
		int hh = (int)(ss / 3600.0f);
		ss = (int)(ss % 60.0f);
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.getDefault());
		sb.setLength(0);
		return formatter.format("%02d:%02d:%02d.%03d", hh, mm, ss, ms).toString();
	}
}
