/*
 * Shows a VAST pre-roll ad over the feature video, then plays the feature once the ad ends. The
 * view always holds the feature VideoView, which fills the layout. While an ad runs, a VASTView is
 * stacked on top of it. The ad's stop, skip, error and user-close callbacks all go through
 * playVideo. That call tears down the ad view and starts whatever path setVideoPath left pending.
 * The two-argument constructor casts the context to Activity.
 */
package com.nornezo.comp.videoview;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.AdViewListener;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.util.RequestPamars;

/**
 * 贴片播放控件：先由VASTView播放VAST前贴广告，广告结束（或出错、跳过）后由VideoView播放正片。
 * WasuVastPlayerView(Context)：正片为普通地址播放（UrlVideoView）；
 * WasuVastPlayerView(Context, cpsid, params)：正片由鉴权计费的WasuPlayerView播放（需Activity），广告请求带params。
 */
public class WasuVastPlayerView extends RelativeLayout implements AdViewListener {
	private static final String TAG = "WasuVastPlayerView";
	private VideoView mVideoView;
	private VASTView mAdView;
	private RequestPamars mParams;
	private String mPath;
	private UrlProperty mProperty;

	public WasuVastPlayerView(Context context) {
		super(context);
		init(new UrlVideoView(context), null);
	}

	public WasuVastPlayerView(Context context, String cpsid, RequestPamars params) {
		super(context);
		init(new WasuCompFactory().createWasuVideoView((Activity) context, cpsid), params);
	}

	private void init(VideoView videoView, RequestPamars params) {
		mVideoView = videoView;
		mParams = params;
		addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 正片的播放控件（添加观察者、控制播放） */
	public VideoView getVideoView() {
		return mVideoView;
	}

	/** 设置正片地址：允许前贴广告时先播放广告，结束后播放正片 */
	public void setVideoPath(String path, UrlProperty property) {
		// Clearing mPath first means this playVideo call only removes an earlier ad view and
		// cannot restart the previous feature video.
		mPath = null;
		playVideo();// 地址为空时只撤下上一次还在的前贴广告
		mPath = path;
		mProperty = property;
		// A null property counts as allowing the pre-roll, so only an explicit refusal skips the
		// ad.
		if (property != null && !property.isAllowForwardAd()) {
			playVideo();
			return;
		}
		// The ad view is added after the video view, so it draws on top. Passing this as the
		// listener routes the ad's end callbacks back to playVideo.
		mAdView = new VASTView(getContext(), AuthSDK.getInstance().getValue("tvid"), null, 0, 0, mParams, true, this);
		addView(mAdView);
	}

	private void playVideo() {
		if (mAdView != null) {
			mAdView.destroyAd();
			removeView(mAdView);
			mAdView = null;
		}
		if (mPath == null) {
			return;
		}
		mVideoView.setVideoPath(mPath, mProperty);
		mVideoView.start();
		// Clearing the path makes playVideo run only once per setVideoPath, so a later ad callback
		// (for example, an error after stop) does not restart the video.
		mPath = null;
	}

	@Override
	public void AdLoaded() {
		WLog.d(TAG, "paster ad loaded");
	}

	@Override
	public void AdStarted() {
	}

	@Override
	public void AdStopped() {
		playVideo();
	}

	@Override
	public void AdSkipped() {
		playVideo();
	}

	@Override
	public void AdError() {
		playVideo();
	}

	@Override
	public void AdClickThru(String url, String id, Boolean playerHandles) {
	}

	@Override
	public void AdUserClose() {
		playVideo();
	}
}
