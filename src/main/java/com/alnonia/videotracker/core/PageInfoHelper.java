package com.alnonia.videotracker.core;

import android.content.Context;

/**
 * 默认页面信息：应用名作标题，app://包名 作地址
 */
public class PageInfoHelper {

	private Context _context;

	public PageInfoHelper(Context context) {
		_context = context;
	}

	public String getDefaultPageTitle() {
		CharSequence label = _context.getApplicationInfo().loadLabel(_context.getPackageManager());
		// A missing label becomes "-", so the title is never null.
		return label == null ? "-" : label.toString();
	}

	public String getDefaultPageUrl() {
		return "app://" + _context.getPackageName();
	}
}
