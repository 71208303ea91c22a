// Stand-in for Alibaba UT's UTHitBuilders, which no registry serves: only the custom event builder
// (UTCustomHitBuilder) Alistatistic uses. It fills the hit's fields the way UT names them.
package com.ut.mini;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

	public static final String FIELD_PAGE = "_field_page";
	public static final String FIELD_EVENT_ID = "_field_event_id";
	public static final String FIELD_ARG1 = "_field_arg1";
	public static final String FIELD_ARG3 = "_field_arg3";

	/** Custom event (id 19999) with a label, a page, a duration and properties */
	public static class UTCustomHitBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public UTCustomHitBuilder(String eventLabel) {
			hit.put(FIELD_EVENT_ID, "19999");
			hit.put(FIELD_ARG1, eventLabel);
		}

		/** duration in ms */
		public UTCustomHitBuilder setDurationOnEvent(long duration) {
			hit.put(FIELD_ARG3, String.valueOf(duration < 0 ? 0 : duration));
			return this;
		}

		public UTCustomHitBuilder setEventPage(String pageName) {
			if (!TextUtils.isEmpty(pageName))
				hit.put(FIELD_PAGE, pageName);
			return this;
		}

		public UTCustomHitBuilder setProperties(Map<String, String> properties) {
			if (properties != null)
				hit.putAll(properties);
			return this;
		}

		public UTCustomHitBuilder setProperty(String key, String value) {
			hit.put(key, value);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}
