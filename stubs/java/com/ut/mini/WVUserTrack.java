// Stand-in for Alibaba UT's WindVane JS plugin, which no registry serves.
// Pages call it as "WVTBUserTrack": the action toUT carries a hit as a JSON object, whose fields are sent
// through the default tracker (UTTracker); other actions are not handled.
package com.ut.mini;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WVUserTrack extends WVApiPlugin {

	@Override
	public boolean execute(String action, String params, WVCallBackContext callbackContext) {
		if (!"toUT".equals(action))
			return false;
		try {
			JSONObject json = new JSONObject(params);
			Map<String, String> hit = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				hit.put(key, json.optString(key));
			}
			UTAnalytics.getInstance().getDefaultTracker().send(hit);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
