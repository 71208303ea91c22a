/*
 * Exposes openDetail to page JavaScript, which launches a VIEW intent for the URI string the page
 * passes, with repeated calls debounced.
 */
package com.nornezo.comp.wasuwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class tv {
    private static final String TAG = "tv";
    private Context mContext;
    private long preTimeMills;

    public tv(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void openDetail(String params) {
        try {
            long nowTimeMills = System.currentTimeMillis();
            // 快速点击三下，只会招一次
            if (preTimeMills == 0 || (nowTimeMills - preTimeMills) > 1000) {
                preTimeMills = nowTimeMills;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(params));

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
