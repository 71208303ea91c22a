/*
 * Observer callbacks for playback, ad and service events, with int constants that give the type
 * and code values.
 */
package com.nornezo.comp.videoview;

import android.media.MediaPlayer;

/**
 * 播放事件的观察者
 */
public interface IMediaListener {

	/** onAdStatusChanged 的 type：广告段开始、结束，单条广告开始、结束 */
	int AD_START = 1;
	int AD_END = 2;
	int AD_SINGLE_START = 3;
	int AD_SINGLE_END = 4;

	/** onWasuPlayLimit 的 code：试看中（msg 为试看分钟数）、免费、需确认支付 */
	int WASU_PLAY_IN_PREVIEW = 1;
	int WASU_PLAY_FREE = 2;
	int WASU_PLAY_PAY_CONFIRM = 4;

	void onStart(MediaPlayer mp);

	void onPreparing(MediaPlayer mp);

	void onPrepareComplete(MediaPlayer mp);

	void onSeeking(MediaPlayer mp);

	void onSeekComplete(MediaPlayer mp);

	void onProgress(int position, int duration, int bufferPercent);

	void onPause(MediaPlayer mp);

	void onResume(MediaPlayer mp);

	void onStop(MediaPlayer mp);

	void onCompletion(MediaPlayer mp);

	void onError(MediaPlayer mp, int what, int extra);

	void onInfo(MediaPlayer mp, int what, int extra);

	void onStatusChanged(MediaPlayer mp, int status);

	void onAdStatusChanged(int type, int arg);

	/** code：-1 登录失败，-2 查询价格失败，-3 支付失败，-5 服务器返回 601 */
	void onWasuError(int code, String msg);

	/**
	 * code is one of the WASU_PLAY_* constants above.
	 */
	void onWasuPlayLimit(int code, String msg);
}
