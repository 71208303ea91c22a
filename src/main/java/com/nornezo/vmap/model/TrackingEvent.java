/*
 * Holds Tracking entries in a list that starts empty; getTrackings returns the live list itself.
 */
package com.nornezo.vmap.model;

import java.util.ArrayList;
import java.util.List;

public class TrackingEvent {
	private List<Tracking> trackings = new ArrayList<Tracking>();

	public List<Tracking> getTrackings() {
		return trackings;
	}

	public void setTrackings(List<Tracking> trackings) {
		this.trackings = trackings;
	}
}
