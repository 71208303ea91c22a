/*
 * Builds the concrete components, giving the payment and login dialogs fresh WasuWebView instances
 * and giving player views an ad component and a payment dialog. Construction fails fast unless the
 * logging, HTTP, data-fetch and auth singletons report themselves initialised, so those modules
 * must be set up before the factory is created.
 */
package com.nornezo.compfactory;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.ADComp;
import com.nornezo.comp.pay.DialogPay;
import com.nornezo.comp.upmproxy.UpmProxy;
import com.nornezo.comp.userlogin.DialogLogin;
import com.nornezo.comp.videoview.UrlVideoView;
import com.nornezo.comp.videoview.VideoView;
import com.nornezo.comp.videoview.WasuPlayerView;
import com.nornezo.comp.videoview.WasuVastPlayerView;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.VASTLogoStartView;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.util.RequestPamars;

public class WasuCompFactory implements ICompFactory {
    public WasuCompFactory() {
        // The checks run in this order, and the first uninitialised module throws
        // IllegalStateException naming it.
        if (!WLog.getInstance().isInited()) {
            throw new IllegalStateException("WLog模块没有初始化");
        }
        if(!HttpRequestModule.getInstance().isInited()){
            throw new IllegalStateException("HttpRequestModule没有初始化");
        }
        if(!DataFetchModule.getInstance().isInited()){
            throw new IllegalStateException("DataFetchModule没有初始化");
        }
        if(!AuthSDK.getInstance().isInited()){
            throw new IllegalStateException("AuthSDK没有初始化");
        }
    }

	@Override
	public ADComp createCompAd(Context context) {
		return new ADComp(context);
	}

	@Override
	public DialogPay createUniPay(Context context, String cpsid) {
		// Each dialog gets its own new web view through createWasuWebView, so overriding that
		// method changes the view both dialogs use. No JavaScript objects or status listener are
		// attached here.
		WasuWebView webView = createWasuWebView(context);
		return new DialogPay(context, webView, cpsid);
	}

	@Override
	public UpmProxy createUpmProxy(Context context) {
		return new UpmProxy(context);
	}

	@Override
	public DialogLogin createUniLogin(Context context, String userId) {
		WasuWebView webView = createWasuWebView(context);
		return new DialogLogin(context, webView, userId);
	}

	@Override
	public WasuPlayerView createWasuVideoView(Activity activity, String cpsid) {
		// The ad component is bound to the application context, while the payment dialog uses the
		// activity itself.
		return new WasuPlayerView(activity, createCompAd(activity.getApplicationContext()), createUniPay(activity, cpsid));
	}

	@Override
	public WasuPlayerView createWasuVideoView(Activity activity, DialogPay dialogPay) {
		return new WasuPlayerView(activity, createCompAd(activity.getApplicationContext()), dialogPay);
	}

	@Override
	public VideoView createVideoView(Context context) {
		// The player view receives the application context, not the caller's context.
		return new UrlVideoView(context.getApplicationContext());
	}

	@Override
	public WasuWebView createWasuWebView(Context context) {
		return new WasuWebView(context);
	}

	@Override
	public View createImageAdView(Context context, String viewName, String imgUrl, int orientation, int duration, int type, RequestPamars params) {
		// Type 1 gives the logo start view and 0 the plain VASTView; any other value returns null,
		// which callers must handle.
		if(type==1){
			return new VASTLogoStartView(context,viewName,imgUrl,orientation, duration,params);
		}else if(type==0){
			return new VASTView(context,viewName,imgUrl,orientation, duration,params);
		}
        return null;
	}

	@Override
	public WasuVastPlayerView createWasuVastPlayerView(Context context, boolean pasterView, String cpsid, RequestPamars params) {
		// A paster view is built from the context alone, ignoring cpsid and params.
		if(pasterView){
			return new WasuVastPlayerView(context);
		}else{
			return new WasuVastPlayerView(context, cpsid, params);
		}
	}
}
