// Stand-in for Alibaba UT's UTTracker, which no registry serves. send(Map): the hit is logged through WLog and kept
// (the last MAX_KEPT) so a run can read what would have been uploaded with sent(); nothing is sent anywhere.
package com.ut.mini;

import com.nornezo.module.log.WLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UTTracker {

	private static final int MAX_KEPT = 100;

	private final String trackerId;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	UTTracker(String trackerId) {
		this.trackerId = trackerId;
	}

	public void send(Map<String, String> hit) {
		if (hit == null)
			return;
		WLog.i("UTTracker", "tracker=" + trackerId + " hit=" + hit);
		synchronized (hits) {
			hits.add(new HashMap<String, String>(hit));
			if (hits.size() > MAX_KEPT)
				hits.remove(0);
		}
	}

	/** The hits kept, oldest first (stand-in only: what would have been uploaded). */
	public List<Map<String, String>> sent() {
		synchronized (hits) {
			return new ArrayList<Map<String, String>>(hits);
		}
	}
}
