/*
 * Declares the creators through which callers obtain ad components, payment and login dialogs,
 * player views, web views and VAST ad views without naming concrete classes; WasuCompFactory
 * implements it.
 */
package com.nornezo.compfactory;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.comp.upmproxy.UpmProxy;
import com.nornezo.comp.userlogin.DialogLogin;
import com.nornezo.comp.videoview.VideoView;
import com.nornezo.comp.videoview.WasuPlayerView;
import com.nornezo.comp.videoview.WasuVastPlayerView;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.vast.util.RequestPamars;

public interface ICompFactory {
    ADComp createCompAd(Context context);
    DialogPay createUniPay(Context context, String cpsid);
    UpmProxy createUpmProxy(Context context);
    DialogLogin createUniLogin(Context context, String userId);
    /**
     * One overload builds its own payment dialog from cpsid; the other reuses a dialog the caller
     * already holds.
     */
    WasuPlayerView createWasuVideoView(Activity activity, String cpsid);
    WasuPlayerView createWasuVideoView(Activity activity, DialogPay dialogPay);
    VideoView createVideoView(Context context);
    WasuWebView createWasuWebView(Context context);
    /**
     * The int type selects which image ad view is built; in WasuCompFactory, values other than 0
     * and 1 yield null.
     */
    View createImageAdView(Context context, String viewName, String imgUrl, int orientation, int duration, int type, RequestPamars params);
    WasuVastPlayerView createWasuVastPlayerView(Context context, boolean pasterView, String cpsid, RequestPamars params);
}
