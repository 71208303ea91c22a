// Stand-in for Alibaba UT's UTPageHitHelper, which no registry serves: the current page's name and the properties
// given to it. The stand-in tracks no pages (auto page tracking is off in this project), so getCurrentPageName() is
// null until a page is named; updatePageProperties(Map) keeps the page properties, readable with
// getPageProperties().
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTPageHitHelper {

	private static UTPageHitHelper instance;

	private String currentPageName;
	private final Map<String, String> pageProperties = new HashMap<String, String>();

	public static synchronized UTPageHitHelper getInstance() {
		if (instance == null)
			instance = new UTPageHitHelper();
		return instance;
	}

	public String getCurrentPageName() {
		return currentPageName;
	}

	public synchronized void updatePageProperties(Map<String, String> properties) {
		if (properties != null)
			pageProperties.putAll(properties);
	}

	/** The properties of the current page (stand-in only). */
	public synchronized Map<String, String> getPageProperties() {
		return new HashMap<String, String>(pageProperties);
	}
}
