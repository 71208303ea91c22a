/*
 * Download lifecycle callbacks; success hands the loaded data over as an InputStream.
 */
package com.nornezo.vast.player;

import java.io.InputStream;

public interface AsyncLogoListener {
	void onImageStart();
    void ImageLoaded(InputStream result);
    void onImageFailed();
    void onImageCancelled();
}
