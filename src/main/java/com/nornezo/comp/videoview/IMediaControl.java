/*
 * Control surface of a video view: source and clip setup, playback commands and queries,
 * registration of observers and an interceptor, and postOn* methods that announce playback events.
 */
package com.nornezo.comp.videoview;

import android.view.View;

/**
 * 播放控件对外的控制接口
 */
public interface IMediaControl {

	/** 播放类型：整片播放，或只播放 setVideoClips 给出的片段（到片段结尾停止） */
	enum PlayType {
		VIDEO, CLIP
	}

	void setInterceptListener(IMediaInterceptListener listener);

	/**
	 * The bounds are used when the play type is CLIP.
	 */
	void setVideoClips(int clipStart, int clipEnd);

	void setPlayType(PlayType type);

	void setVideoPath(String path, UrlProperty property) throws IllegalArgumentException;

	int getVideoWidth();

	int getVideoHeight();

	int getCurrentPosition();

	int getDuration();

	int getCurrentADDuration();

	int getCurrentADPosition();

	void start();

	void pause();

	void resume(String uri);

	/**
	 * The position is given in milliseconds.
	 */
	void seekTo(int msec);

	void stopPlayback();

	void suspend();

	boolean isPlaying();

	boolean isPreparing();

	boolean isInPlaybackState();

	View getMediaControl();

	/**
	 * Observers are notified of events that the interceptor did not consume.
	 */
	void addObserver(IMediaListener observer);

	void removeObserver(IMediaListener observer);

	void postOnStart();

	void postOnPreparing();

	void postOnPrepareComplete();

	void postOnSeeking();

	void postOnSeekcomplete();

	void postOnPause();

	void postOnResume();

	void postOnStop();

	void postOnCompletion();
}
