/*
 * Gives JavaScript terminal details and page control. It returns the TV id from the auth SDK, this
 * app's version name and the platform SDK level. Navigation methods step back in the WebView or
 * close the host, which is a dialog when the second constructor supplied one and otherwise the
 * context if it is an Activity.
 */
package com.nornezo.comp.wasuwebview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nornezo.authsdk.AuthSDK;

/*
  终端相关操作类
*/
public class WR_Term {
    private Context mContext;
    private WebView mWebView;
    private Dialog mDialog;

    public WR_Term(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    public WR_Term(Context context, WebView webView, Dialog dialog) {
        mContext = context;
        mWebView = webView;
        mDialog = dialog;
    }

    private static final String TAG = "WR_Term";
    // 电视ID
    @JavascriptInterface
    public String getTVID() {
        // The value comes from the auth SDK store under "tvid", so the page sees whatever that
        // store holds.
        return AuthSDK.getInstance().getValue("tvid");
    }
    // 获取app本地安装的apk的versionname
    @JavascriptInterface
    public String getSoftAppVer() {
        try {
            // String.valueOf on a null versionName yields the text "null". The page gets null only
            // when the package lookup fails.
            return String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    // 获取系统版本号
    @JavascriptInterface
    public String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);//SDK版本号，返回SDK_INT
    }
    // 二维码结果回调，不做处理
    @JavascriptInterface
    public void onQRResult(boolean isShow){}
    // 支付宝回调，不做处理
    @JavascriptInterface
    public void callback_alipay(boolean callback) {
    }

    @JavascriptInterface
    public void goBack() {
        // JavaScript interface calls run off the UI thread, and WebView methods must run on it, so
        // the back step is posted to the view.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.goBack();
            }
        });
    }

    @JavascriptInterface
    public void goToHome() {
        if(mContext instanceof Activity) {
            Activity activity = (Activity)mContext;
            // isOpenedByAction always returns true, so any Activity host is finished, and a
            // non-Activity context does nothing.
            if(isOpenedByAction()) {
                activity.finish();
            }
        }
    }

    // 关闭页面
    @JavascriptInterface
    public void closePage() {
        Log.d(TAG, "closePage");
        // A supplied dialog takes priority over the activity. With no dialog and a non-Activity
        // context, nothing closes.
        if (mDialog != null) {
            mDialog.dismiss();
        } else {
            if(mContext instanceof Activity) {
                Activity activity = (Activity)mContext;
                activity.finish();
            }
        }
    }

    @JavascriptInterface
    public boolean isOpenedByAction() {
        return true;
    }

}
