package com.nornezo.vast.player;

import android.os.Handler;
import android.util.Log;

public abstract class VASTPlayer {
	private final String TAG = "VASTPlayer";
	protected Boolean mediaTimerNeedStop;
	protected Handler mediaTimerHandler;
	protected Runnable mediaTimerRunnable;

	public abstract void play(String url);

	public abstract void pauseView();

	public abstract void stop();

	public abstract void destroy();

	public abstract void resize(int width, int height);

	public abstract boolean isCompatibleWith(String mimeType);

	protected void stopTimer() {
		mediaTimerNeedStop = true;
		Log.d(TAG, "timer is going to stop");
	}

	protected void startTimer() {
		mediaTimerNeedStop = false;
		if (mediaTimerHandler == null) {
			mediaTimerHandler = new Handler();
		}

		if (mediaTimerRunnable == null) {
			mediaTimerRunnable = new Runnable() {
				@Override
				public void run() {
					onTimerTick();
				}
			};
		}
		mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
	}

	protected void onTimerTick() {
		if (mediaTimerNeedStop) {
			return;
		}
		mediaTimerHandler.postDelayed(mediaTimerRunnable, 300);
	}

}
