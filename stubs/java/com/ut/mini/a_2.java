// Stand-in for Alibaba UT's UTAnalytics (obfuscated com.ut.mini.a_2), which no registry serves: only the members
// Alistatistic calls. Set-up calls keep their values; b(..) hands out one tracker (f) per id. Nothing is uploaded.
package com.ut.mini;

import android.app.Application;
import android.content.Context;

import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

	private static a_2 instance;

	private final Map<String, f> trackers = new HashMap<String, f>();
	private f defaultTracker;
	private boolean autoPageTrack = true;
	private Context context;
	private Application application;
	private IUTRequestAuthentication authentication;
	private IUTCrashCaughtListner crashCaughtListener;

	/** getInstance */
	public static synchronized a_2 a() {
		if (instance == null)
			instance = new a_2();
		return instance;
	}

	/** turnOffAutoPageTrack */
	public void d() {
		autoPageTrack = false;
	}

	/** setContext */
	public void a(Context context) {
		this.context = context;
	}

	/** setAppApplicationInstance */
	public void a(Application application) {
		this.application = application;
	}

	/** setRequestAuthentication */
	public void a(IUTRequestAuthentication authentication) {
		this.authentication = authentication;
	}

	/** setCrashCaughtListener */
	public void a(IUTCrashCaughtListner listener) {
		this.crashCaughtListener = listener;
	}

	/** getTracker(trackerId) */
	public synchronized f b(String trackerId) {
		f tracker = trackers.get(trackerId);
		if (tracker == null) {
			tracker = new f(trackerId);
			trackers.put(trackerId, tracker);
		}
		return tracker;
	}

	/** getDefaultTracker */
	public synchronized f b() {
		if (defaultTracker == null)
			defaultTracker = new f(null);
		return defaultTracker;
	}
}
