/*
 * Plays a video ad onto a SurfaceView with Android's MediaPlayer. The constructor only registers
 * for surface events; when the surface is created, createMediaPlayer builds a player bound to it
 * and calls play, which prepares asynchronously, and onPrepared then starts playback and the
 * progress timer. If the surface is destroyed the player is released but the last position is
 * kept, so a recreated surface prepares again and onPrepared seeks back instead of reporting a
 * second start. Video size changes rescale the view to fit the container while keeping the aspect
 * ratio.
 */
package com.nornezo.ue;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class UEVedioPlayer extends UEPlayer implements
		SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	private final static String TAG = "UEVedioPlayer";
	protected final List<String> MEDIA_TYPES = Arrays.asList(
			"application/octet-stream",
			"video/mp4");
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private String videoUrl = "";
	private UEPlayerListener playerListener;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	/**
	 * Last position read by the timer, in ms; a nonzero value at prepare time is a playback to
	 * resume by seeking.
	 */
	private int playerPosition = 0;
	/**
	 * Highest position reported so far; 0 means nothing has been reported yet.
	 */
	private int oldPosition = 0;
	
	public UEVedioPlayer(SurfaceView surfaceView, UEPlayerListener playerListener, String url, int containerWidth, int containerHeight) {
		this(surfaceView, playerListener, url);
		// A zero container size makes resizes fall back to the surface view's current size.
		surfaceWidth = containerWidth;
		surfaceHeight = containerHeight;
	}
	
	public UEVedioPlayer(SurfaceView surfaceView, UEPlayerListener playerListener, String url) {
		Log.i(TAG, "media videoUrl:" + url);

		this.surfaceView = surfaceView;
		this.playerListener = playerListener;
		videoUrl = url;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.setSizeFromLayout();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		SurfaceHolder holder = surfaceView.getHolder();
		// Nothing plays until surfaceCreated fires, because the player needs a surface to draw on.
		holder.addCallback(this);
	}

	@Override
	public void play(String url) {
		Log.d(TAG, url);
		this.videoUrl = url;
		if (mediaPlayer == null) {
			Log.e(TAG, "media player is null");
			createMediaPlayer();
		}
		try {
			// reset returns a used player to the idle state that setDataSource requires;
			// prepareAsync returns at once and playback begins in onPrepared. Errors here are only
			// printed, so no PlayerError is sent.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// 返回先
			mediaPlayer.prepareAsync();
			Log.d(TAG, "media preparing");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 广告暂停
	@Override
	public void pauseView() {
		stopTimer();
		// This is MediaPlayer.stop, not pause, so playing again needs a new prepare through play.
		mediaPlayer.stop();
	}

	@Override
	public void stop() {
		stopTimer();
		// With positions zeroed, the next prepare starts from the beginning and sends
		// PlayerStarted again.
		playerPosition = 0;
		oldPosition = 0;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void destroy() {
		stop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if(surfaceView.getParent()!=null){
			((ViewGroup)surfaceView.getParent()).removeView(surfaceView);
		}
		mediaPlayer = null;
		if (mediaTimerHandler != null) {
			mediaTimerHandler.removeCallbacksAndMessages(null);
			mediaTimerHandler = null;
		}

	}

	@Override
	public void resize(int width, int height) {
		resizeSurfaceView(width, height);
	}

	//surfaceview回调函数
	@Override
	public void surfaceChanged(SurfaceHolder sholder, int format, int width,int height) {
		Log.d(TAG, "surface changed");

	}

	@Override
	public void surfaceCreated(SurfaceHolder surface_holder) {
		Log.d(TAG, "surface created");
		createMediaPlayer();
	}

	// surface销毁
	public void surfaceDestroyed(SurfaceHolder surface_holder) {
		Log.e(TAG, "surface destroyed");
		// The position is kept here so a recreated surface can resume from it.
		stopTimer();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// MediaPlayer回调函数
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
			throws IllegalStateException {
	}

	// 播放完成
	@Override
	public void onCompletion(MediaPlayer mp) throws IllegalStateException {
		Log.d(TAG, "media completed");
		stopTimer();
		playerListener.PlayerCompleted(this);
	}

	// 错误处理
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "media onError:");
		stopTimer();
		playerListener.PlayerError(this);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// return false表示调用者来处理 并不是没有处理
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN: {
			Log.v(TAG, "MEDIA_INFO_UNKNOWN extra is :" + extra);
			break;
		}
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
			Log.v(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING extra is :" + extra);

			break;
		}
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
			Log.v(TAG, "MEDIA_INFO_BAD_INTERLEAVING extra is :" + extra);

			break;
		}
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
			Log.v(TAG, "MEDIA_INFO_NOT_SEEKABLE extra is :" + extra);

			break;
		}
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
			Log.v(TAG, "MEDIA_INFO_METADATA_UPDATE extra is :" + extra);

			break;
		}
		}
		return false;
	}

	// 播放逻辑
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared");
		// 如果mediaPlayer释放了 这里的mp不是null 而是为空的
		if (mediaPlayer == null)
			return;
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		Log.d(TAG, "media width/height/duration " + videoWidth + "/"
				+ videoHeight + "/" + mp.getDuration());
		mp.start();
		// start comes before seekTo, and a nonzero position skips PlayerStarted because that start
		// was already reported.
		if (playerPosition != 0) {
			mp.seekTo(playerPosition);
		} else {
			playerListener.PlayerStarted(this);
		}
		startTimer();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, "media size changed width/height" + width + "/" + height);
		videoWidth = width;
		videoHeight = height;
		// Refits using the stored container size; the width and height passed here are the new
		// video size.
		resizeSurfaceView(surfaceWidth, surfaceHeight);
	}

	// //////////////设置播放器//////////////////
	private void createMediaPlayer() {
		if (surfaceView == null) {
			Log.e(TAG, "surfaceview is null");
			return;
		}
		// 释放视频
		if (mediaPlayer != null) {
			// The old player is reset and released first, so it lets go of the surface before a
			// new one binds to it.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try {
			// 创建视频
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);

			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			Log.d(TAG, "media player created");
		} catch (Exception e) {
			Log.e(TAG, "create media error", e);
		}
		Log.d(TAG, "" + playerPosition);
		// Preparation starts right after creation with the stored URL, so a new surface resumes
		// the current ad.
		play(videoUrl);
	}

	private void resizeSurfaceView(int width, int height) {
		Log.d(TAG, "entered resize");
		// Without a video size there is no aspect ratio to keep, so resizing waits until
		// onVideoSizeChanged supplies one.
		if (videoWidth != 0 && videoHeight != 0) {
			if (width == 0) {
				width = surfaceView.getWidth();
			}
			if (height == 0) {
				height = surfaceView.getHeight();
			}
			Log.d(TAG, "media size width/height " + String.valueOf(videoWidth)
					+ "/" + String.valueOf(videoHeight) + " ; container width/height " + String.valueOf(width)
					+ "/" + String.valueOf(height));
			// Scales by the tighter ratio so the whole frame fits: a 1280x720 video in a 1080x1920
			// container gives min(0.84375, 2.667) = 0.84375 and a centred 1080x607 view.
			double factor = Math.min(1.0 * width / videoWidth, 1.0 * height / videoHeight);
			int newWidth = (int) (videoWidth * factor);
			int newHeight = (int) (videoHeight * factor);
			
			Log.d(TAG, "resize to width/height " + String.valueOf(newWidth)
					+ "/" + String.valueOf(newHeight));
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					newWidth, newHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(params);
			surfaceHolder.setFixedSize(newWidth, newHeight); // 这两个方法都要调用
		} else {
			Log.w(TAG, "media width or mediaHeight is 0, skipping calculateAspectRatio");
		}
	}

	@Override
	protected void onTimerTick() {
		if(mediaTimerNeedStop){
			return;
		}
		try {
			playerPosition = mediaPlayer.getCurrentPosition();
			// keep the reported position from going backwards
			if (oldPosition == 0) {
				playerListener.PlayerProgressChanged(this, playerPosition);
				oldPosition = playerPosition;
			} else {
				// If the player reports 1100 ms after 1200 ms was sent, 1200 is sent again until
				// the position passes it.
				if (playerPosition <= oldPosition) {
					playerListener.PlayerProgressChanged(this, oldPosition);
				} else {
					playerListener.PlayerProgressChanged(this, playerPosition);
					oldPosition = playerPosition;
				}
			}
			// An exception, such as from a released and nulled player, skips this repost and ends
			// the tick chain.
			mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
		} catch (Exception e) {
		}

	}

	

}
