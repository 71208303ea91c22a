/*
 * Exposes history methods to JavaScript that return fixed values: getList always returns null,
 * while clear and remove always return false, whatever the argument.
 */
package com.nornezo.comp.wasuwebview;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WR_History {

    private static final String TAG = "WR_History";

    private Context mContext;
    public WR_History(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public String getList() {
        return null;
    }

    @JavascriptInterface
    public boolean clear() {
        return false;
    }

    @JavascriptInterface
    public boolean remove(String id) {
        return false;
    }
}
