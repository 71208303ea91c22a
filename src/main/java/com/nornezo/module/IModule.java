/*
 * Shared base for SDK modules: an init flag and the application context taken from whatever
 * context is passed in.
 */
package com.nornezo.module;

import android.content.Context;

public abstract class IModule {
	private boolean inited = false;
	private Context appContext;

	public boolean isInited() {
		return inited;
	}

	public void setInited(boolean inited) {
		this.inited = inited;
	}

	public void unInit() {
		setInited(false);
	}

	public Context getContext() {
		return appContext;
	}

	public void setContext(Context context) {
		appContext = context.getApplicationContext();
	}
}
