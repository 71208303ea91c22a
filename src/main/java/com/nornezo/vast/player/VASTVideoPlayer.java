package com.nornezo.vast.player;

import android.view.SurfaceView;

import com.nornezo.ue.UEPlayer;
import com.nornezo.ue.UEPlayerListener;
import com.nornezo.ue.UEVedioPlayer;

import java.util.Arrays;
import java.util.List;

/**
 * VAST视频广告播放器：由UEVedioPlayer（MediaPlayer + SurfaceView）播放，回调转给VASTPlayerListener
 */
public class VASTVideoPlayer extends VASTPlayer implements UEPlayerListener {

	protected final List<String> MEDIA_TYPES = Arrays.asList(
			"application/octet-stream",
			"video/mp4");
	private VASTPlayerListener playerListener;
	private UEVedioPlayer player;

	public VASTVideoPlayer(SurfaceView surfaceView, VASTPlayerListener playerListener, String url, int containerWidth, int containerHeight) {
		this.playerListener = playerListener;
		player = new UEVedioPlayer(surfaceView, this, url, containerWidth, containerHeight);
	}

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
	public boolean isCompatibleWith(String mimeType) {
		return MEDIA_TYPES.contains(mimeType);
	}

	@Override
	public void PlayerReady(UEPlayer p) {
		playerListener.PlayerReady(this);
	}

	@Override
	public void PlayerStarted(UEPlayer p) {
		playerListener.PlayerStarted(this);
	}

	@Override
	public void PlayerProgressChanged(UEPlayer p, int position) {
		playerListener.PlayerProgressChanged(this, position);
	}

	@Override
	public void PlayerPaused(UEPlayer p) {
		playerListener.PlayerPaused(this);
	}

	@Override
	public void PlayerCompleted(UEPlayer p) {
		playerListener.PlayerCompleted(this);
	}

	@Override
	public void PlayerError(UEPlayer p) {
		playerListener.PlayerError(this);
	}

	@Override
	public void PlayerImageProgressChanged(UEPlayer p, int progress) {
		playerListener.PlayerImageProgressChanged(this, progress);
	}
}
