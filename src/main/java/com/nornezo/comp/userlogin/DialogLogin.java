/*
 * Full-screen dialog that shows the given WasuWebView. It loads the login URL each time it starts
 * and blanks the page when it stops. init detaches the web view from any earlier parent, sets a
 * transparent untitled window sized to the screen, and registers two JavaScript interfaces that
 * receive this dialog. With a null web view or an empty URL, init returns early and the dialog has
 * no content.
 */
package com.nornezo.comp.userlogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;

import com.nornezo.comp.wasuwebview.WR_Term;
import com.nornezo.comp.wasuwebview.WR_UserCenter;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.module.log.WLog;
import com.nornezo.util.SystemUtils;

/**
 * 用户中心（登录）全屏对话框：承载 WasuWebView，打开构造时传入的登录页面，
 * 页面调用 closePage 时关闭对话框。
 */
public class DialogLogin extends Dialog {

    private static final String tag = "DialogLogin";

    protected WasuWebView mWebView;
    protected String mLoginUrl;

    public DialogLogin(Context context, WasuWebView webView, String loginUrl) {
        super(context);

        mWebView = webView;
        mLoginUrl = loginUrl;

        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void init(Context context) {
        if (mWebView == null || TextUtils.isEmpty(mLoginUrl)) {
            return;
        }

        // A View can have only one parent, and setContentView would throw IllegalStateException if
        // it were still attached.
        if (mWebView.getParent() != null) {
            ((ViewGroup)mWebView.getParent()).removeView(mWebView);
        }

        // This must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题层
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//透明化
        setContentView(mWebView);

        // 设置窗口大小
        Rect rect = SystemUtils.getScreenSize(getContext());
        getWindow().setLayout(rect.width(), rect.height());

        mWebView.injectBaseJsObject();
        // 页面关闭时关闭对话框，而不是结束宿主 Activity
        mWebView.addJavascriptInterface(new WR_UserCenter(context, this), "WR_UserCenter");
        mWebView.addJavascriptInterface(new WR_Term(context, mWebView, this), "WR_Term");

        setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mWebView != null) {
            WLog.d(tag, "login url: " + mLoginUrl);
            // The URL is reloaded on every start, so reopening the dialog shows the page afresh.
            mWebView.loadUrl(mLoginUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mWebView != null) {
            // Loading a blank page stops the login page while the dialog is hidden.
            mWebView.loadUrl("about:blank");
        }
    }
}
