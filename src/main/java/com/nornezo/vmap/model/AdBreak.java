/*
 * Holds one parsed AdBreak: its timeOffset, breakType and breakId attributes as raw strings and
 * its single AdSource, TrackingEvent and Extensions children, which VMAPParser sets as each
 * closes. The expired flag is runtime state, not from the XML; VMAPModel sets it when it hands the
 * break out and clears it in refresh.
 */
package com.nornezo.vmap.model;

public class AdBreak {
	private String breakType;
	/**
	 * Kept as text such as "start", "end", "50%" or "00:05:00.000"; VMAPModel matches it as a
	 * string, not as a number.
	 */
	private String timeOffset;
	private String breakId;
	private AdSource adSource;
	private TrackingEvent trackingEvent;
	private Extensions extensions;
	private boolean isExpired;

	public String getBreakType() {
		return breakType;
	}

	public void setBreakType(String breakType) {
		this.breakType = breakType;
	}

	public String getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}

	public String getBreakId() {
		return breakId;
	}

	public void setBreakId(String breakId) {
		this.breakId = breakId;
	}

	public AdSource getAdSource() {
		return adSource;
	}

	public void setAdSource(AdSource adSource) {
		this.adSource = adSource;
	}

	public TrackingEvent getTrackingEvent() {
		return trackingEvent;
	}

	public void setTrackingEvent(TrackingEvent trackingEvent) {
		this.trackingEvent = trackingEvent;
	}

	public Extensions getExtensions() {
		return extensions;
	}

	public void setExtensions(Extensions extensions) {
		this.extensions = extensions;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

}
