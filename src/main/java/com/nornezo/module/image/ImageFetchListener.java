/*
 * Callback contract for loading images into an ImageView, reporting when a fetch is added,
 * cancelled, fails, or completes with its bitmap.
 */
package com.nornezo.module.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片下载回调，均在主线程调用
 */
public interface ImageFetchListener {
	void onFetchAdded(ImageView imageView, String url);

	void onFetchCancelled(ImageView imageView, String url);

	void onFetchFailed(ImageView imageView, String url, Exception e);

	void onFetchCompleted(ImageView imageView, String url, Bitmap bitmap);
}
