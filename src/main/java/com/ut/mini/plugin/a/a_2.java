/*
 * Plugin that asks only for message 65536. When the argument is a Map, it converts it with a_2.b
 * and passes any non-empty result to c_2 with "3".
 */
package com.ut.mini.plugin.a;

import com.ut.mini.core.c_2;
import com.ut.mini.plugin.UTPlugin;

import java.util.Map;

public class a_2 extends UTPlugin {

	@Override
	public int[] returnRequiredMsgIds() {
		return new int[] { 65536 };
	}

	@Override
	public void onPluginMsgArrivedFromSDK(int what, Object arg) {
		switch (what) {
		case 65536:
			if (arg instanceof Map) {
				try {
					String body = com.ut.mini.core.d.a_2.b((Map) arg);
					if (null != body && body.length() > 0) {
						c_2.a().a(body, "3");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

}
