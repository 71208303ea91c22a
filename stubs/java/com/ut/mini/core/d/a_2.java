// Stand-in for Alibaba UT's log serializer (obfuscated com.ut.mini.core.d.a_2), which no registry serves: a log
// map becomes one line of key=value fields joined by "||"; an empty map gives "".
package com.ut.mini.core.d;

import java.util.Map;

public class a_2 {

	public static String b(Map<?, ?> log) {
		StringBuilder sb = new StringBuilder();
		if (log == null)
			return "";
		for (Map.Entry<?, ?> e : log.entrySet()) {
			if (sb.length() > 0)
				sb.append("||");
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return sb.toString();
	}
}
