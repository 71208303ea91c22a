/*
 * Exposes navigation to JavaScript in a WebView: it opens a detail URI, opens collection and
 * history screens through fixed intent actions, and launches intents described by a JSON string.
 * Each method catches every exception, so a failed launch never reaches the page. openDetail drops
 * calls that arrive within one second of the last accepted call.
 */
package com.nornezo.comp.wasuwebview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.nornezo.module.log.WLog;

import java.util.Iterator;

import org.json.JSONObject;

public class WR {
    private static final String TAG = "WR";

    private Context mContext;
    public WR(Context context) {
        mContext = context;
    }

    /**
     * Time in milliseconds of the last openDetail call that launched an intent. 0 means none has
     * been accepted yet.
     */
    private long preTimeMills;
    //详情页
    @JavascriptInterface
    public void openDetail(String contentId) {
        try {
            long time = System.currentTimeMillis();
            // This check debounces launches. With an accepted call at 5000 ms, a call at 5800 is
            // dropped because 800 is not greater than 1000, and a call at 6100 passes. Dropped
            // calls do not move the timestamp.
            if(preTimeMills==0 || (time-preTimeMills)>1000) {
                preTimeMills = time;
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The argument is treated as a URI and handled by whatever activity resolves
                // ACTION_VIEW for it.
                i.setData(Uri.parse(contentId));
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(i);
            }
        } catch (Exception e) {
            e.toString();
        }
    }
    //收藏页
    @JavascriptInterface
    public void openCollection() {
        try {
            Intent i = new Intent("com.wasutv.action.opencollection");
            mContext.startActivity(i);
        } catch (Exception e) {
            e.toString();
        }
    }
    //历史页
    @JavascriptInterface
    public void openHistory() {
        try {
            Intent i = new Intent("com.wasutv.action.openhistory");
            mContext.startActivity(i);
        } catch (Exception e) {
            e.toString();
        }
    }

    @JavascriptInterface
    public void startApk(String json) {
        try {
            final String TYPE = "actionName";
            final String PACKAGE_NAME = "packageName";

            JSONObject obj = new JSONObject(json);
            Intent intent = null;
            String type = obj.optString(TYPE);
            String packageName = obj.optString(PACKAGE_NAME);
            // The target is chosen as follows. With both keys present, actionName is used as the
            // class name of an explicit component. With only actionName, it becomes an implicit
            // action. With only packageName, the package's launch intent is used. With neither, a
            // bare VIEW intent is built.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(packageName)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(packageName, type));
            } else if(!TextUtils.isEmpty(type)) {
                intent = new Intent(type);
            } else if(!TextUtils.isEmpty(packageName)) {
                // The result may be null for a package without a launch entry. The following
                // putExtra or resolve call then throws, and the catch block turns that into a
                // logged no-op.
                intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }

            // Every other key is copied as a string extra. Android's getString coerces numbers and
            // booleans, so {"id":5} arrives as the extra "id" = "5".
            Iterator<String> it = obj.keys();
            while(it.hasNext()) {
                String key = it.next();
                if(TYPE.equals(key) || PACKAGE_NAME.equals(key)) {
                    continue;
                }
                intent.putExtra(key, obj.getString(key));
            }
            //网页只能打开其它应用或本应用导出的页面，本应用内部页面不对网页开放
            ActivityInfo target = intent.resolveActivityInfo(mContext.getPackageManager(), 0);
            // A null target means nothing resolved. The launch is still attempted, and its failure
            // is caught below.
            if (target != null && mContext.getPackageName().equals(target.packageName) && !target.exported) {
                WLog.e(TAG, "not exported: " + target.name);
                return;
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.toString();
            WLog.e(TAG, e.getMessage());
        }
    }
}
