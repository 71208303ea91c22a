/*
 * Adapts UEImagePlayer to the VAST player API. The constructor stores the VAST listener and builds
 * the image player with itself as that player's callback. Compatibility is limited to PNG and
 * JPEG.
 */
package com.nornezo.vast.player;

import android.content.Context;
import android.view.ViewGroup;

import com.nornezo.ue.UEImagePlayer;

import java.util.Arrays;
import java.util.List;

/**
 * VAST图片广告播放器：由UEImagePlayer（ImageView + ImageFetcherModule）显示，回调转给VASTPlayerListener
 */
public class VASTImagePlayer extends UEPlayerAdapter {

	protected final List<String> MEDIA_TYPES = Arrays.asList("image/png", "image/jpeg");

	public VASTImagePlayer(ViewGroup rootView, Context context, VASTPlayerListener playerListener, String imageUrl, int containerWidth, int containerHeight, int resid, boolean hasBtn) {
		this.playerListener = playerListener;
		player = new UEImagePlayer(rootView, context, this, imageUrl, containerWidth, containerHeight, resid, hasBtn);
	}

	@Override
	public boolean isCompatibleWith(String mimeType) {
		// Exact, case-sensitive match, so "image/gif" and "IMAGE/PNG" are both rejected.
		return MEDIA_TYPES.contains(mimeType);
	}

}
