/*
 * A WebView that turns page start, finish, timeout and error-title events into IWebStatusListener
 * callbacks, hands links to other hosts to the system, and rewrites D-pad, media and volume keys
 * into synthetic JavaScript keydown events. The page-start callback arms a ten-second timeout
 * task, which page finish, an error title or goBack cancels. The timeout, an error title or a
 * WebViewClient error sets the shared load-error flag. That flag and a short counter of back
 * presses decide in dispatchKeyEvent whether Back navigates history or is forwarded to the page.
 */
package com.nornezo.comp.wasuwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nornezo.module.log.WLog;

public class WasuWebView extends WebView {
    private final static String TAG = "WasuWebView";

    public interface IWebStatusListener {
        int PAGE_START = 1;
        int PAGE_FINISH = 2;
        int PAGE_LOAD_TIMEOUT = 3;
        int PAGE_LOAD_ERROR = 4;

        /**
         * The first argument is one of the status constants above; every call in this class passes
         * null as the message.
         */
        void onWasuWebInfo(int status, String msg);
    }

    /**
     * The single listener for status callbacks; calling setOnUserCenterListener again replaces it,
     * and setting null silences all callbacks.
     */
    private IWebStatusListener mUserCenterListener = null;
    //是否加载错误
    private boolean mbLoadError = false;

    /**
     * Delay in milliseconds for timeOutTask, restarted from zero on every onPageStarted, so a
     * redirect chain gets ten seconds per page rather than in total.
     */
    public static final int WEB_LOAD_TIMEOUT = 10000;    //10秒加载超时

    public WasuWebView(Context context) {
        super(context);
        // Only this constructor runs initWebView, so settings and clients exist only for views
        // created in code.
        initWebView();
    }

    public WasuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new IllegalAccessError("目前只支持动态创建");
    }

    public WasuWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        throw new IllegalAccessError("目前只支持动态创建");
    }

    public void setOnUserCenterListener(IWebStatusListener listener) {
        mUserCenterListener = listener;
    }

    /**
     * Delivers only when a listener is set; nothing is queued for a listener registered later.
     */
    private void postInfo(int status, String msg) {
        if (mUserCenterListener != null) {
            mUserCenterListener.onWasuWebInfo(status, msg);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Fully transparent background, so whatever is behind the view shows through until the
        // page paints.
        setBackgroundColor(0x00000000);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSettings = getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSupportMultipleWindows(true);// 設置是否支持多视窗
        webSettings.setAppCacheEnabled(true);// 設置是否打開緩存
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);// 設置是否開啟JavaScriptEnabled
        webSettings.setAllowFileAccess(true);// 設置是否可以訪問本地文件
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 设置渲染的优先级

        // Consuming every long click keeps WebView's own long-press handling from running.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only "404 NOT FOUND" is compared whole and case-insensitively; the other phrases
                // match as case-sensitive substrings anywhere in the title, e.g. "HTTP Status 500"
                // matches via "HTTP Status".
                if (!TextUtils.isEmpty(title) && (
                        title.compareToIgnoreCase("404 NOT FOUND") == 0 || //404标题
                                title.indexOf("page cannot be found") >= 0 || //页面不存在
                                title.indexOf("502 Bad Gateway") >= 0 ||//502
                                title.indexOf("504 Gateway Time-out") >= 0 ||
                                title.indexOf("找不到网页") >= 0 || //页面不存在2
                                title.indexOf("HTTP Status") >= 0 //http错误的标题
                )) {
                    // Cancelling the timeout here keeps a page that shows an error title from also
                    // reporting PAGE_LOAD_TIMEOUT ten seconds later.
                    removeCallbacks(timeOutTask);
                    mbLoadError = true;
                    postInfo(IWebStatusListener.PAGE_LOAD_ERROR, null);
                }
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Requests whose URL starts with this fixed prefix are answered locally with an
                // empty response that has no MIME type, encoding or data, so they never reach the
                // network; all other requests load normally.
                if (url.startsWith("http://203.0.113.10")) {
                    WLog.d("web", "11111 shouldInterceptRequest resource:" + url);
                    return new WebResourceResponse(null, null, null);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //别的站点交给系统打开，不在注入了 JS 桥、可访问本地文件的本视图里加载
                if (view.getUrl() != null && !TextUtils.equals(Uri.parse(view.getUrl()).getHost(), Uri.parse(url).getHost())) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        WLog.e(TAG, "open outside page failed:" + url);
                    }
                    // True is returned even when no activity can handle the URL, so a failed
                    // external launch leaves the current page in place.
                    return true;
                }
                // Same-host navigation clears the error flag and reloads through loadUrl, so it
                // passes through onPageStarted and gets a fresh timeout.
                mbLoadError = false;
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WLog.d(TAG, "start load page:" + url);
                // Each new page starts with the error flag cleared; removing the callback before
                // posting it keeps at most one timeout pending.
                mbLoadError = false;
                postInfo(IWebStatusListener.PAGE_START, null);
                removeCallbacks(timeOutTask);
                postDelayed(timeOutTask, WEB_LOAD_TIMEOUT);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only sets the flag and goes back; it does not post PAGE_LOAD_ERROR, although
                // goBack posts PAGE_FINISH and cancels the timeout.
                mbLoadError = true;
                Toast.makeText(getContext(), "加载失败，请稍后访问", Toast.LENGTH_SHORT).show();
                WLog.d(TAG, "load error:" + failingUrl + "(" + errorCode + ")");
                goBack();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WLog.d(TAG, "finish load page:" + url);
                // PAGE_FINISH is posted even after an error title or timeout, so a listener can
                // receive an error status followed by finish for the same page.
                postInfo(IWebStatusListener.PAGE_FINISH, null);
                removeCallbacks(timeOutTask);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
    }

    /**
     * Registers six Java objects under the JavaScript names shown; pages see them only in loads
     * that follow this call. WR_Term also receives this view.
     */
    public void injectBaseJsObject() {
        addJavascriptInterface(new WR(getContext()), "WR");
        addJavascriptInterface(new WR_Term(getContext(), this), "WR_Term");
        addJavascriptInterface(new WR_History(getContext()), "WR_History");
        addJavascriptInterface(new WR_Favorites(getContext()), "WR_Favorites");
        addJavascriptInterface(new tv(getContext()), "tv");
        addJavascriptInterface(new WR_UserCenter(getContext()), "WR_UserCenter");
    }

    @Override
    public void goBack() {
        // Overriding goBack means that every back navigation, whether from the key handler or from
        // onReceivedError, cancels the pending timeout and tells the listener the current load is
        // over.
        removeCallbacks(timeOutTask);
        postInfo(IWebStatusListener.PAGE_FINISH, null);
        super.goBack();
    }

    /**
     * Number of quick Back presses needed to navigate history. A value of 1 makes every press go
     * back; zero or less never matches the incremented counter, so then only a load error forces
     * back.
     */
    private int MAX_FORCE_BACK_COUNT = 2;
    private int mCurBackCount = 0;

    public void setMaxForceBackCount(int max) {
        MAX_FORCE_BACK_COUNT = max;
    }

    /**
     * Clears the press counter when no further Back arrives within 300 ms of the last one.
     */
    private Runnable mResettBackTimer = new Runnable() {
        @Override
        public void run() {
            mCurBackCount = 0;
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int code = event.getKeyCode();
        WLog.d(TAG, "dispatchKeyEvent, event: " + event.getAction() + ";code: " + code);
        // With the default of two, the first Back raises the counter to 1, arms the 300 ms reset
        // and falls through to the JavaScript path below, which sends keyCode 340 to the page. A
        // second Back within 300 ms cancels the reset, reaches 2 and navigates back. After a load
        // error the counter is skipped, and one press navigates back.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            removeCallbacks(mResettBackTimer);
            if (mbLoadError == true || ++mCurBackCount == MAX_FORCE_BACK_COUNT) {
                mCurBackCount = 0;
                if (canGoBack()) {
                    goBack();
                    return true;
                } else {
                    // At the start of history, the counter is already reset and the event gets
                    // default handling.
                    return super.dispatchKeyEvent(event);
                }
            } else {
                postDelayed(mResettBackTimer, 300);
            }
        }

        // Every key-down of a mapped key is consumed here and never reaches default WebView
        // handling; key-up events always fall through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int jsKey = converseKey2JsKey(code);
            if (jsKey != -1) {
                // For example, DPAD_LEFT maps to 37 and is sent as
                // loadUrl("javascript:...event.keyCode = 37;...").
                String jsKeyStr = composeJsKeyStr(jsKey);
                String url = "javascript:" + jsKeyStr;
                loadUrl(url);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns -1 for keys outside this table. DPAD_CENTER and ENTER share 13, previous and rewind
     * share one code, and next and fast-forward share another.
     */
    private int converseKey2JsKey(int nativeKey) {
        int result = -1;
        switch (nativeKey) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                result = 101;
            }
            break;

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                result = 102;
            }
            break;

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                result = 37;
            }
            break;
            case KeyEvent.KEYCODE_DPAD_UP: {
                result = 38;

            }
            break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                result = 39;
            }
            break;
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                result = 40;
            }
            break;
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                result = 13;
            }
            break;
            case KeyEvent.KEYCODE_ENTER: {
                result = 13;
            }
            break;
            case KeyEvent.KEYCODE_BACK: {
                result = 340;
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND: { //上翻页
                result = 372;
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: { //下翻页
                result = 373;
            }
            break;
        }
        return result;
    }

    /**
     * Builds a script that creates a generic event and initialises it as a bubbling, cancelable
     * keydown. It sets keyCode, charCode and which to the same number and dispatches the event on
     * document.body, so handlers on body or document receive it.
     */
    private String composeJsKeyStr(int jsKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("var event = document.createEvent('Events');");
        sb.append("event.initEvent('keydown',true,true);");
        sb.append("event.view = document.defaultView;");
        sb.append("event.altKey = false;");
        sb.append("event.ctrlKey = false;");
        sb.append("event.shiftKey = false;");
        sb.append("event.metaKey = false;");
        sb.append("event.keyCode = ");
        sb.append(jsKey);
        sb.append(";");
        sb.append("event.charCode = ");
        sb.append(jsKey);
        sb.append(";");
        sb.append("event.which = ");
        sb.append(jsKey);
        sb.append(";");
        sb.append("document.body.dispatchEvent(event);");
        return sb.toString();
    }

    /**
     * Fires only if a page neither finishes nor shows an error title within WEB_LOAD_TIMEOUT of
     * starting; by marking the load as failed, it makes the next Back press navigate immediately.
     */
    private Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            mbLoadError = true;
            postInfo(IWebStatusListener.PAGE_LOAD_TIMEOUT, null);
        }
    };
}
