/*
 * Shows a full-screen, title-less dialog whose content is a supplied web view, and runs a web
 * payment inside it. init attaches the web view and registers a JavaScript bridge. setPayInfo must
 * supply the order details and listener before the dialog starts, because onStart builds the
 * payment URL from them through openPayPage and buildPayUrl. The page reports its outcome through
 * the bridge's callback_pay, which passes it to the listener on the UI thread, clears the listener
 * and closes the dialog. If the dialog stops while the listener is still set, onStop reports a
 * failure instead and blanks the page.
 */
package com.nornezo.comp.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.videoview.PayInfo;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DialogPay extends Dialog {

    private static final String tag = "DialogPay";

    /**
     * Passed as the status argument of onPay; the progress argument is 0 at every call in this
     * class.
     */
    public static final int PAY_STATUS_OK = 0;
    public static final int PAY_STATUS_FAILED = 1;

    public interface PayStatusListener {
        void onPay(int status, int progress);
    }

    protected WasuWebView mWebView;
    protected String mPayUrl;
    protected PayInfo mPayInfo;
    protected PayStatusListener mPayCallback;


    /**
     * init runs during construction, before setPayInfo can be called, so payment data is read only
     * later, in onStart.
     */
    public DialogPay(Context context, WasuWebView webView, String payUrl) {
        super(context);

        mWebView = webView;
        mPayUrl = payUrl;

        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void init(Context context) {
        // With no web view or an empty URL, all window setup and bridge registration are skipped.
        if (mWebView == null || TextUtils.isEmpty(mPayUrl)) {
            return;
        }

        // A view can have only one parent, so it is detached first; setContentView would throw if
        // it were still attached elsewhere.
        if (mWebView.getParent() != null) {
            ((ViewGroup)mWebView.getParent()).removeView(mWebView);
        }

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题层
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//透明化
        setContentView(mWebView);

        // 设置窗口大小
        Rect rect = SystemUtils.getScreenSize(getContext());
        getWindow().setLayout(rect.width(), rect.height());

        mWebView.injectBaseJsObject();
        // The page calls the methods of JsImp through a JavaScript object with this name.
        mWebView.addJavascriptInterface(new JsImp(), "WR_Term");

        setCancelable(true);
    }

    public DialogPay(Context context, WasuWebView webView, String payUrl, int resourceId) {
        super(context, resourceId);

        mWebView = webView;
        mPayUrl = payUrl;

        init(context);
    }

    /**
     * Call this before the dialog is shown, because openPayPage throws when mPayInfo is null.
     */
    public void setPayInfo(PayInfo payInfo, PayStatusListener callback) {
        mPayInfo = payInfo;
        mPayCallback = callback;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new order number is generated on every start, so a restarted dialog opens a fresh
        // payment page.
        if (mWebView != null) {
            openPayPage();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The listener is still set only when the page never reported a result, because
        // callback_pay clears it.
        if (mWebView != null) {
            if (mPayCallback != null) {
                mPayCallback.onPay(PAY_STATUS_FAILED, 0);
            }

            mWebView.loadUrl("about:blank");
        }
    }

    /**
     * The result is the stored tvid, a 14-digit local timestamp and a random integer from 0 to 999
     * that is not zero-padded, so it adds one to three digits.
     */
    protected String generateClientOrder() {
        //客户端订单号：TVID + 时间戳（年月日时分秒）+ 随机数
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date());
        return AuthSDK.getInstance().getValue("tvid") + now + (int)(Math.random() * 1000);
    }

    /**
     * Writes the device keys into the caller's map, replacing any entries with the same names,
     * before the URL is composed.
     */
    public String buildPayUrl(String baseUrl, Map<String, String> params) {
        params.put("tvId", AuthSDK.getInstance().getValue("tvid"));
        params.put("deviceId", AuthSDK.getInstance().getValue("deviceId"));
        params.put("manufacturer", AuthSDK.getInstance().getValue("tvid"));

        return HttpRequestModule.composeUri(baseUrl, params);
    }

    protected void openPayPage() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("v", "2");
        data.put("cmsOrderKey", generateClientOrder());
        data.put("siteId", AuthSDK.getInstance().getValue("siteId"));

        data.put("userKey", AuthSDK.getInstance().getValue("userKey"));
        data.put("token", AuthSDK.getInstance().getValue("token"));
        data.put("phone", AuthSDK.getInstance().getValue("phone"));

        if (mPayInfo != null) {
            data.put("optType", mPayInfo.getPayType());
            data.put("price", "" + mPayInfo.getPrice());
            data.put("resourceName", mPayInfo.getResourceName());

            // The pay type picks the extra keys: GodBuy adds resourceId, PlanBuy adds planBizId,
            // HaixinPay adds TradeNo and notifyUrl; any other type throws before a page loads.
            if (mPayInfo.getPayType().equalsIgnoreCase("GodBuy")) {
                data.put("resourceId", mPayInfo.getResourceId());
            } else if (mPayInfo.getPayType().equalsIgnoreCase("PlanBuy")) {
                data.put("planBizId", mPayInfo.getResourceId());
            } else if (mPayInfo.getPayType().equalsIgnoreCase("HaixinPay")) {
                data.put("TradeNo", mPayInfo.getThirdTradeNo());
                data.put("notifyUrl", mPayInfo.getThirdNotifyUrl());
            } else {
                throw new IllegalArgumentException("该支付类型目前不支持：" + mPayInfo.getPayType());
            }

        } else {
            throw new IllegalArgumentException("没有设置支付参数");
        }

        String payUrl = buildPayUrl(mPayUrl, data);
        WLog.d(tag, "pay url: " + payUrl);
        mWebView.loadUrl(payUrl);
    }

    class JsImp {
        @JavascriptInterface
        public void showMsg(String msg) {
            WLog.d(tag, "showMsg: " + msg);
        }

        @JavascriptInterface
        public void callback_pay(final String arg) {
            //回调 支付
            WLog.d(tag, "pay result: " + arg);
            // Bridge methods run off the UI thread, so the dialog and listener work is posted to
            // the web view's thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mPayCallback != null && arg != null) {
                        try {
                            // 参数以逗号分隔，第一项为支付结果
                            String [] args = arg.split(",");
                            // Only a first field equal to "true", in any case, counts as success;
                            // "true,abc" gives PAY_STATUS_OK, while "" or "false" gives
                            // PAY_STATUS_FAILED.
                            boolean payRet = Boolean.valueOf(args[0]);
                            mPayCallback.onPay(payRet ? PAY_STATUS_OK : PAY_STATUS_FAILED, 0);
                            // Clearing the listener keeps the onStop that follows dismiss from
                            // also reporting a failure.
                            mPayCallback = null;
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
