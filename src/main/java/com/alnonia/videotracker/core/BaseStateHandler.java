/*
 * Handlers for play states. createHandler picks a buffering or playing subclass, or this base
 * class for every other state. onEnter records the state it enters, because onLeave receives the
 * next state and must use the stored one to tell whether buffering is ending. The buffer hooks
 * only log here.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.GSVideoState;
import com.alnonia.videotracker.util.TrackerLog;

/**
 * 播放状态处理：进入某状态时由createHandler生成，离开时收到onLeave。
 * 进入缓冲状态时调用onBufferStart，离开时调用onBufferEnd。
 * 其余无需计时的状态（准备、暂停、拖动、停止等）直接使用本类。
 */
class BaseStateHandler {

	protected PlayLogic playLogic;

	private String _state = null;

	public BaseStateHandler(PlayLogic logic) {
		playLogic = logic;
	}

	public static BaseStateHandler createHandler(PlayLogic logic, String state) {
		if (GSVideoState.BUFFERING.equals(state)) {
			return new BufferStateHandler(logic);
		} else if (GSVideoState.PLAYING.equals(state)) {
			return new PlayingStateHandler(logic);
		}
		return new BaseStateHandler(logic);
	}

	public void onEnter(String event) {
		// Without this field, onLeave could not call onBufferEnd when leaving buffering.
		_state = event;
		TrackerLog.i("State", "进入状态 " + event);
		if (GSVideoState.BUFFERING.equals(event)) {
			onBufferStart(event);
		}
	}

	public void onLeave(String event) {
		TrackerLog.i("State", "离开状态 " + _state + "，进入 " + event);
		if (GSVideoState.BUFFERING.equals(_state)) {
			onBufferEnd(event);
		}
	}

	public void onBufferStart(String event) {
		TrackerLog.i("State", "缓冲开始");
	}

	public void onBufferEnd(String event) {
		TrackerLog.i("State", "缓冲结束");
	}
}
