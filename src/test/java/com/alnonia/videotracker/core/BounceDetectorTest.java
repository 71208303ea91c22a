package com.alnonia.videotracker.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BounceDetectorTest {

	/**
	 * Always 20 clips; only the first viewed.length get viewed time, the rest stay at 0.
	 */
	private static ClipProgress[] clips(double... viewed) {
		ClipProgress[] out = new ClipProgress[20];
		for (int i = 0; i < out.length; i++) {
			out[i] = new ClipProgress(i);
			if (i < viewed.length) out[i].addViewedTime(viewed[i]);
		}
		return out;
	}

	@Test
	public void bounceRules() {
		BounceDetector b = new BounceDetector();
		// nothing to judge by: a bounce
		assertTrue(b.isBounce(null, 100));
		// few clips viewed and a short view: a bounce; a long view or many clips viewed: not
		assertTrue(b.isBounce(clips(1), 5));
		assertFalse(b.isBounce(clips(1), 15));
		assertFalse(b.isBounce(clips(1, 1, 1, 1), 5));
		// a clip counts as viewed once a part above the threshold is seen, not below it
		assertFalse(b.isBounce(clips(0.3, 0.3, 0.3, 0.3), 5));
		assertTrue(b.isBounce(clips(0.1, 0.1, 0.1, 0.1), 5));
		// live and shift plays: short view
		assertTrue(b.isShortView(5));
		assertFalse(b.isShortView(15));
	}
}
