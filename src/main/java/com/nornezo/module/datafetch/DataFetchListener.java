/*
 * Holds two callback types, one for a parsed ObjectBase and one for the root JSONObject.
 */
package com.nornezo.module.datafetch;

import org.json.JSONObject;

public interface DataFetchListener {

	public interface ObjectListener {
		public void onObjectGet(int code, String msg, ObjectBase object);
	}
	
	public interface JsonListener {
		public void onJsonGet(int code, String msg, JSONObject rootJson);
	}
}
