/*
 * Mirrors IMediaListener one to one, but each method returns whether the event was consumed.
 */
package com.nornezo.comp.videoview;

import android.media.MediaPlayer;

/**
 * 播放事件的拦截者：先于观察者收到事件，返回 true 表示已拦截，不再通知观察者
 */
public interface IMediaInterceptListener {

	boolean onStart(MediaPlayer mp);

	boolean onPreparing(MediaPlayer mp);

	boolean onPrepareComplete(MediaPlayer mp);

	boolean onSeeking(MediaPlayer mp);

	boolean onSeekComplete(MediaPlayer mp);

	/**
	 * The same progress arguments as IMediaListener.onProgress.
	 */
	boolean onProgress(int position, int duration, int bufferPercent);

	boolean onPause(MediaPlayer mp);

	boolean onResume(MediaPlayer mp);

	boolean onStop(MediaPlayer mp);

	boolean onCompletion(MediaPlayer mp);

	boolean onError(MediaPlayer mp, int what, int extra);

	boolean onInfo(MediaPlayer mp, int what, int extra);

	boolean onStatusChanged(MediaPlayer mp, int status);

	boolean onAdStatusChanged(int type, int arg);

	boolean onWasuError(int code, String msg);

	boolean onWasuPlayLimit(int code, String msg);
}
