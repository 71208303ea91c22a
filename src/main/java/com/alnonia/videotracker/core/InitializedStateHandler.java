/*
 * Initial-state handler that adds nothing to BaseStateHandler.
 */
package com.alnonia.videotracker.core;

/**
 * 初始状态：播放逻辑创建后、视频就绪前
 */
class InitializedStateHandler extends BaseStateHandler {

	public InitializedStateHandler(PlayLogic logic) {
		super(logic);
	}
}
