/*
 * Callbacks from a player to its owner; progress values are milliseconds, and image players report
 * progress through both progress methods.
 */
package com.nornezo.ue;

public interface UEPlayerListener {
	public void PlayerReady(UEPlayer player);

	public void PlayerStarted(UEPlayer player);
	public void PlayerProgressChanged(UEPlayer player, int duration);
	public void PlayerPaused(UEPlayer player);
	public void PlayerCompleted(UEPlayer player);
	public void PlayerError(UEPlayer player);
	//图片单独处理
	public void PlayerImageProgressChanged(UEPlayer player, int duration);
}
