/*
 * Image player for PNG and JPEG content that starts loading as soon as it is built. The
 * constructor calls play, which creates an AsyncLogo with this player as its AsyncLogoListener and
 * calls execute with the URL. Loaded and failed callbacks are logged and forwarded to the
 * VASTLogListener; start and cancellation are only logged.
 */
package com.nornezo.vast.player;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornezo.vast.VASTLogListener;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class VASTLogPlayer extends VASTPlayer implements AsyncLogoListener{
	private ImageView imageView;
	private Context context;
	private RelativeLayout rootView;
	protected final List<String> MEDIA_TYPES = Arrays.asList("image/png", "image/jpeg");
	private static final String TAG = "VASTLogPlayer";
	private String imageUrl;
	private VASTLogListener playerListener;
	
	/**
	 * Fields are assigned before play runs, so callbacks reaching ImageLoaded or onImageFailed
	 * find playerListener set.
	 */
	public VASTLogPlayer(ImageView view,Context context,VASTLogListener playerListener,String url){
		this.context = context;
		this.playerListener = playerListener;
		this.imageUrl = url;
		play(this.imageUrl);
		
	}

	@Override
	public void resize(int width, int height) {
		
		
	}

	@Override
	public void pauseView() {
		
		
	}

	@Override
	public void stop() {
		
		
	}

	@Override
	public void destroy() {
	
		
	}

	@Override
	public void ImageLoaded(InputStream image) {
		Log.d(TAG, "ImageLoaded ");
		playerListener.ImageLoaded(image);
	}

	@Override
	public void onImageFailed() {
		Log.d(TAG, "onImageFailed");
		playerListener.onImageFailed();
		
		
	}

	@Override
	public void onImageStart() {
		Log.d(TAG, "Image start ");
	
		
		
		
	}

	@Override
	public void onImageCancelled() {
		Log.d(TAG, "image load cancelled");
		
		
	}

	@Override
	public boolean isCompatibleWith(String mimeType) {
		// Exact, case-sensitive match: "image/png" passes, "image/gif" or "IMAGE/PNG" do not.
		return MEDIA_TYPES.contains(mimeType);
	}

	@Override
	public void play(String url) {
		Log.d(TAG, "show image "+url);
		AsyncLogo asyncLogo = new AsyncLogo(this);
		asyncLogo.execute(url);
	}

}
