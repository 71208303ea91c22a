// Stand-in for Alibaba UT's UTHitBuilders (obfuscated com.ut.mini.c_2), which no registry serves: only the custom
// event builder (c_2.a_2) Alistatistic uses. It fills the hit's fields the way UT names them.
package com.ut.mini;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class c_2 {

	public static final String FIELD_PAGE = "_field_page";
	public static final String FIELD_EVENT_ID = "_field_event_id";
	public static final String FIELD_ARG1 = "_field_arg1";
	public static final String FIELD_ARG3 = "_field_arg3";

	/** UTCustomHitBuilder: custom event (id 19999) with a label, a page, a duration and properties */
	public static class a_2 {

		private final Map<String, String> hit = new HashMap<String, String>();

		public a_2(String eventLabel) {
			hit.put(FIELD_EVENT_ID, "19999");
			hit.put(FIELD_ARG1, eventLabel);
		}

		/** setDurationOnEvent(ms) */
		public a_2 a(long duration) {
			hit.put(FIELD_ARG3, String.valueOf(duration < 0 ? 0 : duration));
			return this;
		}

		/** setEventPage */
		public a_2 a(String pageName) {
			if (!TextUtils.isEmpty(pageName))
				hit.put(FIELD_PAGE, pageName);
			return this;
		}

		/** setProperties */
		public a_2 a(Map<String, String> properties) {
			if (properties != null)
				hit.putAll(properties);
			return this;
		}

		/** setProperty */
		public a_2 a(String key, String value) {
			hit.put(key, value);
			return this;
		}

		/** build */
		public Map<String, String> a() {
			return new HashMap<String, String>(hit);
		}
	}
}
