package com.nornezo.vast.player;

import android.content.Context;
import android.view.ViewGroup;

import com.nornezo.ue.UEImagePlayer;
import com.nornezo.ue.UEPlayer;
import com.nornezo.ue.UEPlayerListener;

import java.util.Arrays;
import java.util.List;

/**
 * VAST图片广告播放器：由UEImagePlayer（ImageView + ImageFetcherModule）显示，回调转给VASTPlayerListener
 */
public class VASTImagePlayer extends VASTPlayer implements UEPlayerListener {

	protected final List<String> MEDIA_TYPES = Arrays.asList("image/png", "image/jpeg");
	private VASTPlayerListener playerListener;
	private UEImagePlayer player;

	public VASTImagePlayer(ViewGroup rootView, Context context, VASTPlayerListener playerListener, String imageUrl, int containerWidth, int containerHeight, int resid, boolean hasBtn) {
		this.playerListener = playerListener;
		player = new UEImagePlayer(rootView, context, this, imageUrl, containerWidth, containerHeight, resid, hasBtn);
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
