/*
 * Callbacks AsyncImage invokes on start, success, failure or cancellation of a download.
 */
package com.nornezo.vast.player;

public interface AsyncImageListener {
	void onImageStart();
    void onImageComplete();
    void onImageFailed();
    void onImageCancelled();
}
