/*
 * Shows one ad image in an ImageView added to a given parent and reports timing the way a media
 * player would. The constructor builds a full-size, stretched ImageView, optionally shows a local
 * resource first, then calls play, which attaches the view and asks the shared image fetcher to
 * load the URL. Load-complete callbacks record the start time, send PlayerStarted and start the
 * timer, whose ticks report milliseconds since that time; failures send PlayerError. Later play
 * calls recycle the bitmap on screen before fetching the next image.
 */
package com.nornezo.ue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornezo.module.image.ImageFetchListener;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.vast.player.AsyncImageListener;

public class UEImagePlayer extends UEPlayer implements ImageFetchListener,AsyncImageListener {
	private final static String TAG = "UEImagePlayer";
	private Context context;
	private ViewGroup rootView;
	private ImageView imageView;
	private UEPlayerListener playerListener;
	private int containerWidth = 0;
	private int containerHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private long startTime = 0;// 0表示还没开始播放
	private String imageUrl;
	private int resid = 0;
	private int playerPosition = 0;
	private boolean needTimer;
	/**
	 * True until the first fetch completes; while it is true, play leaves the current drawable
	 * alone, so the resource set in the constructor is not recycled.
	 */
	private boolean isfirst  = true;
	
	public UEImagePlayer(ViewGroup rootView,Context context,UEPlayerListener playerListener,String imageUrl,int containerWidth, int containerHeight,int resid,boolean needTimer) {
		this(rootView,context, playerListener,imageUrl, resid, needTimer);
		this.containerWidth = containerWidth;
		this.containerHeight = containerHeight;
	}
	
	public UEImagePlayer(ViewGroup rootView,Context context,UEPlayerListener playerListener,String imageUrl,int resid,boolean needTimer) {
		Log.d(TAG, "UEImagePlayer imageUrl:"+imageUrl);
		this.rootView = rootView;
		this.context = context;
		this.playerListener = playerListener;
		this.imageUrl = imageUrl;
		this.resid = resid;
		imageView = new ImageView(context);
		this.needTimer = needTimer;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(params);
		// 特殊状况第一次可能加载的不是网络图片
		if(resid>0)
		imageView.setImageResource(resid);
		if (containerWidth > 0 && containerHeight > 0) {
			imageView.setMaxWidth(containerWidth);
			imageView.setMaxHeight(containerHeight);
		}
		play(imageUrl);
	}
	
	@Override
	public void onImageStart() {
		Log.d(TAG, "start loading image");
	}

	@Override
	public void onImageComplete() {
		Log.d(TAG, "image loaded");
		startTime = System.currentTimeMillis();
		playerListener.PlayerStarted(this);
		startTimer();
	}

	@Override
	public void onImageFailed() {
		Log.d(TAG, "image load failed");
		playerListener.PlayerError(this);
	}

	@Override
	public void onImageCancelled() {
	}

	// 播放
	@Override
	public void play(String imageUrl) {
		Log.d(TAG, "show image " + imageUrl);
		if(imageView.getParent() ==null){
			rootView.addView(imageView);
		}
		// 释放掉像素资源
		  if(!isfirst){
			  try {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable();
				if(bitmapDrawable!=null){
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if(bitmap!=null&&!bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
			  } catch (Exception e) {
				e.printStackTrace();
			}}
		  
		// Results come back through this object's fetch callbacks.
		ImageFetcherModule.getInstance().attachImage(imageUrl, imageView, this);
	}

	@Override
	public void pauseView() {
		// Only the timer halts; the image stays on screen.
		stopTimer();
	}

	@Override
	public void stop() {
		stopTimer();
		startTime = 0;
		playerPosition = 0;
	}

	@Override
	public void destroy() {
		stop();
		// Views are removed and references dropped only while the image view is still attached; a
		// second destroy finds imageView null and skips this block.
		if(imageView!=null&&imageView.getParent()!=null){
			rootView.removeView(imageView);
			rootView.removeAllViews();
			imageView = null;
			rootView = null;
		}
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
			mediaTimerHandler = null;
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	protected void onTimerTick() {
		if(mediaTimerNeedStop){
			return;
		}
		try {
			// Progress is wall-clock time since the image loaded: loaded at T, a tick at T+1200
			// reports 1200 to both progress callbacks.
			playerPosition = (int) (System.currentTimeMillis() - startTime);
			playerListener.PlayerProgressChanged(this, playerPosition);
			playerListener.PlayerImageProgressChanged(this, playerPosition);
			// Reposts every 400 ms, after a first delay of 300 ms from startTimer; an exception
			// thrown before this line is swallowed and skips the repost, ending the tick chain.
			mediaTimerHandler.postDelayed(mediaTimerRunnable, 400);
		}  catch (Exception e) {
		}
	}

	@Override
	public void onFetchAdded(ImageView imageView, String url) {
		Log.d(TAG,"onFetchAdded ");
	}

	@Override
	public void onFetchCancelled(ImageView imageView, String url) {
		Log.d(TAG,"onFetchCancelled ");
	}

	@Override
	public void onFetchFailed(ImageView imageView, String url, Exception e) {
		playerListener.PlayerError(this);
		// After the error callback, stop clears the timing state and pending ticks are dropped,
		// while the handler object is kept.
		stop();
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onFetchCompleted(ImageView imageView, String url, Bitmap bitmap) {
		Log.d(TAG, "image loaded");
		startTime = System.currentTimeMillis();
		playerListener.PlayerStarted(this);
		// Here the timer starts only if needTimer was set at construction.
		if(needTimer)startTimer();
		isfirst = false;
	}

}
