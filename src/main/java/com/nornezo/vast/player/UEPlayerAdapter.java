/*
 * Base class that backs VASTPlayer with a UEPlayer. Control calls go straight to player, and each
 * UEPlayer callback is passed on to playerListener. Subclasses must set both fields before any
 * call.
 */
package com.nornezo.vast.player;

import com.nornezo.ue.UEPlayer;
import com.nornezo.ue.UEPlayerListener;

/**
 * 由UE播放器实现的VAST播放器：播放控制交给UE播放器，其回调转给VASTPlayerListener
 */
abstract class UEPlayerAdapter extends VASTPlayer implements UEPlayerListener {

	/**
	 * Both fields are dereferenced unchecked, so a call made before a subclass assigns them throws
	 * NullPointerException.
	 */
	protected VASTPlayerListener playerListener;
	protected UEPlayer player;

	@Override
	public void play(String url) {
		player.play(url);
	}

	@Override
	public void pauseView() {
		player.pauseView();
	}

	@Override
	public void stop() {
		player.stop();
	}

	@Override
	public void destroy() {
		player.destroy();
	}

	@Override
	public void resize(int width, int height) {
		player.resize(width, height);
	}

	@Override
	public void PlayerReady(UEPlayer uePlayer) {
		// Passes this rather than the UEPlayer, so listeners only ever see the VASTPlayer.
		playerListener.PlayerReady(this);
	}

	@Override
	public void PlayerStarted(UEPlayer uePlayer) {
		playerListener.PlayerStarted(this);
	}

	@Override
	public void PlayerProgressChanged(UEPlayer uePlayer, int position) {
		playerListener.PlayerProgressChanged(this, position);
	}

	@Override
	public void PlayerPaused(UEPlayer uePlayer) {
		playerListener.PlayerPaused(this);
	}

	@Override
	public void PlayerCompleted(UEPlayer uePlayer) {
		playerListener.PlayerCompleted(this);
	}

	@Override
	public void PlayerError(UEPlayer uePlayer) {
		playerListener.PlayerError(this);
	}

	@Override
	public void PlayerImageProgressChanged(UEPlayer uePlayer, int progress) {
		playerListener.PlayerImageProgressChanged(this, progress);
	}
}
