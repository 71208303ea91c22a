/*
 * Checks DivxDrmInfo's three constructors: three ints fill the basic flag, use count and use
 * limit, one int fills the UI help value, and nine ints fill the deactivation array. Getters for a
 * type the object was not built as return -100. The deactivation test also reads ShadowLog to
 * check that the deactivation getter does not log a line that starts with its own name.
 */
package com.mediatek.mmp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each DivX DRM info answers only for its own type (-100 otherwise). */
@RunWith(RobolectricTestRunner.class)
public class DivxDrmInfoTest {
	@Test
	public void basicInfo() {
		DivxDrmInfo info = new DivxDrmInfo(1, 2, 3);
		assertEquals(1, info.getDivxFlag());
		assertEquals(2, info.getDivxUseCount());
		assertEquals(3, info.getDivxUseLimit());
		assertEquals(-100, info.getDivxDrmUIHelpInfo());
	}

	@Test
	public void uiHelpInfo() {
		DivxDrmInfo info = new DivxDrmInfo(7);
		assertEquals(7, info.getDivxDrmUIHelpInfo());
		assertEquals(-100, info.getDivxFlag());
	}

	@Test
	public void deactivationInfoIsOfTheDeactivationType() {
		DivxDrmInfo info = new DivxDrmInfo(8, 7, 6, 5, 4, 3, 2, 1, 0);
		assertArrayEquals(new int[] {8, 7, 6, 5, 4, 3, 2, 1, 0}, info.getDivxDrmDeactivation());
		assertEquals(-100, info.getDivxFlag());
		// ShadowLog keeps every line logged under the DivxDrmInfo tag, so any line the getter
		// wrote would be checked here.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DivxDrmInfo")) {
			assertFalse(item.msg, item.msg.startsWith("getDivxDrmDeactivation"));
		}
	}
}
