/*
 * Adapts UEVedioPlayer to the VAST player API, passing itself as that player's callback along with
 * the surface, URL and container size.
 */
package com.nornezo.vast.player;

import android.view.SurfaceView;

import com.nornezo.ue.UEVedioPlayer;

import java.util.Arrays;
import java.util.List;

/**
 * VAST视频广告播放器：由UEVedioPlayer（MediaPlayer + SurfaceView）播放，回调转给VASTPlayerListener
 */
public class VASTVideoPlayer extends UEPlayerAdapter {

	protected final List<String> MEDIA_TYPES = Arrays.asList(
			"application/octet-stream",
			"video/mp4");

	public VASTVideoPlayer(SurfaceView surfaceView, VASTPlayerListener playerListener, String url, int containerWidth, int containerHeight) {
		this.playerListener = playerListener;
		player = new UEVedioPlayer(surfaceView, this, url, containerWidth, containerHeight);
	}

	@Override
	public boolean isCompatibleWith(String mimeType) {
		// Exact string match, so "video/mp4" passes while "video/MP4" and "video/webm" do not.
		return MEDIA_TYPES.contains(mimeType);
	}

}
