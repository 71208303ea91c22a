/*
 * Wraps one private SharedPreferences file with string read, write and remove; a single Editor is
 * created once and reused for every change.
 */
package com.alnonia.videotracker.store;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

	private SharedPreferences appSharedPrefs;
	
	private SharedPreferences.Editor prefsEditor;
	
	public AppPreferences (String name, Context context) {
		appSharedPrefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
	}
	
	public void write(String key, String value) {
		prefsEditor.putString(key, value);
		// commit persists synchronously on the calling thread before write returns.
		prefsEditor.commit();
	}
	
	public String read(String key, String defValue) {
		return this.appSharedPrefs.getString(key, defValue);
	}
	
	public void remove(String key) {
		prefsEditor.remove(key);
		prefsEditor.commit();
	}
	
}
