/*
 * Checks that plugin a_2 asks only for message 65536 and that, of four deliveries, only the
 * non-empty Map reaches the sender held by c_2.a().
 */
package com.ut.mini.plugin.a;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ut.mini.core.c_2;

@RunWith(RobolectricTestRunner.class)
public class a_2Test {

	/** 上传插件：只要 65536 消息；Map 参数序列化后以类型 "3" 交给发送器，空结果、非 Map 参数和其他消息不发送 */
	@Test
	public void uploadsMapMessageAsType3() {
		a_2 plugin = new a_2();
		assertTrue(Arrays.equals(new int[] { 65536 }, plugin.returnRequiredMsgIds()));
		// The count is taken first, so entries the sender already holds do not affect the check.
		int before = c_2.a().sent().size();

		// LinkedHashMap keeps insertion order, and the expected string depends on that order.
		Map<String, String> log = new LinkedHashMap<String, String>();
		log.put("_field_arg1", "wasu_play");
		log.put("tvid", "T1");
		plugin.onPluginMsgArrivedFromSDK(65536, log);
		plugin.onPluginMsgArrivedFromSDK(65536, new HashMap<String, String>());
		plugin.onPluginMsgArrivedFromSDK(65536, "not a map");
		plugin.onPluginMsgArrivedFromSDK(1, log);

		List<String> sent = c_2.a().sent();
		assertEquals(before + 1, sent.size());
		// The type 3 and a colon come first, then key=value pairs joined by ||.
		assertEquals("3:_field_arg1=wasu_play||tvid=T1", sent.get(sent.size() - 1));
	}
}
