/*
 * Exposes favorites methods to JavaScript that return fixed values: getList always returns null
 * and remove always returns false, whatever the argument.
 */
package com.nornezo.comp.wasuwebview;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WR_Favorites {
    private static final String TAG = "WR_Favorites";

    private Context mContext;
    public WR_Favorites(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public String getList() {
        return null;
    }

    @JavascriptInterface
    public boolean remove(String id) {
        return false;
    }
}
