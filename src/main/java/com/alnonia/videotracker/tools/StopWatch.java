/*
 * Counts elapsed milliseconds in 100 ms steps on a Timer thread; pauseWatch stops ticking but
 * keeps the count, so a later startWatch continues from it.
 */
package com.alnonia.videotracker.tools;

import java.util.Timer;
import java.util.TimerTask;

public class StopWatch {

	// timeCount, measured by millisecond 
	private double _timeCount = 0;
	
	// interval of timer, measured by millisecond 
	private static final int _interval = 100;
	
	// timer
	private Timer _timer = null;
	
	private TimerTask _task;

	public StopWatch() {
		_timeCount = 0;
	}

	/**
	 * Synchronized with reset and read, since the timer thread writes while callers read.
	 */
	private synchronized void onTimer() {
		_timeCount = _timeCount + _interval;
	}

	public void startWatch() {
		_timer = new Timer();
		_task = new TimerTask() {
			@Override
			public void run(){
				onTimer();
			}
		};
		// Delay 0 fires the first tick at once, so the count reaches 100 right after starting.
		_timer.schedule(_task,0,_interval);
	}

	public void pauseWatch() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		if (_task != null) {
			_task.cancel();
			_task = null;
		}
	}

	public synchronized void resetWatch() {
		_timeCount = 0;
	}
	
	public synchronized double getTimeCount() {
		return _timeCount;
	}
}
