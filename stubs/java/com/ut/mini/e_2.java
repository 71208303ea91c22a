// Stand-in for Alibaba UT's UTPageHitHelper (obfuscated com.ut.mini.e_2), which no registry serves: the current
// page's name and the properties given to it. The stand-in tracks no pages (auto page tracking is off in this
// project), so c() is null until a page is named; a(Map) keeps the page properties, readable with
// getPageProperties().
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class e_2 {

	private static e_2 instance;

	private String currentPageName;
	private final Map<String, String> pageProperties = new HashMap<String, String>();

	/** getInstance */
	public static synchronized e_2 a() {
		if (instance == null)
			instance = new e_2();
		return instance;
	}

	/** getCurrentPageName */
	public String c() {
		return currentPageName;
	}

	/** updatePageProperties */
	public synchronized void a(Map<String, String> properties) {
		if (properties != null)
			pageProperties.putAll(properties);
	}

	/** The properties of the current page (stand-in only). */
	public synchronized Map<String, String> getPageProperties() {
		return new HashMap<String, String>(pageProperties);
	}
}
