/*
 * Keeps one string store per application ID in a static map, each backed by a preferences file
 * named after that ID; getValue returns null for a key never written.
 */
package com.alnonia.videotracker.store;

import android.content.Context;

import java.util.HashMap;

public class CookieStore {
	
	private AppPreferences cache;
	
	private static HashMap<String, CookieStore> _cookieStores = new HashMap<String, CookieStore>();
	
	public CookieStore(String name, Context context){
		this.cache = new AppPreferences(name, context);
	}
	
	/**
	 * The first call for an ID creates the store; Context arguments in later calls for that ID are
	 * ignored.
	 */
	public static CookieStore getInstance(String applicationID, Context context) {
		if (_cookieStores.containsKey(applicationID) == false) {
			_cookieStores.put(applicationID, new CookieStore (applicationID, context));
		}
		return _cookieStores.get(applicationID);
	}
	
	public String getValue(String key) {
		return this.cache.read(key, null);
	}
	
	public void addOrSetValue(String key, String value) {
		this.cache.write(key, value);
	}
}
