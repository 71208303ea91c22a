// Stand-in for Alibaba UT's UTAnalytics, which no registry serves: only the members Alistatistic calls. Set-up
// calls keep their values; getTracker(..) hands out one tracker (UTTracker) per id. Nothing is uploaded.
package com.ut.mini;

import android.app.Application;
import android.content.Context;

import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {

	private static UTAnalytics instance;

	private final Map<String, UTTracker> trackers = new HashMap<String, UTTracker>();
	private UTTracker defaultTracker;
	private boolean autoPageTrack = true;
	private Context context;
	private Application application;
	private IUTRequestAuthentication authentication;
	private IUTCrashCaughtListner crashCaughtListener;

	public static synchronized UTAnalytics getInstance() {
		if (instance == null)
			instance = new UTAnalytics();
		return instance;
	}

	public void turnOffAutoPageTrack() {
		autoPageTrack = false;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAppApplicationInstance(Application application) {
		this.application = application;
	}

	public void setRequestAuthentication(IUTRequestAuthentication authentication) {
		this.authentication = authentication;
	}

	public void setCrashCaughtListener(IUTCrashCaughtListner listener) {
		this.crashCaughtListener = listener;
	}

	public synchronized UTTracker getTracker(String trackerId) {
		UTTracker tracker = trackers.get(trackerId);
		if (tracker == null) {
			tracker = new UTTracker(trackerId);
			trackers.put(trackerId, tracker);
		}
		return tracker;
	}

	public synchronized UTTracker getDefaultTracker() {
		if (defaultTracker == null)
			defaultTracker = new UTTracker(null);
		return defaultTracker;
	}
}
