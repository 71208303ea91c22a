package com.nornezo.vast;

import java.io.InputStream;

public interface VASTLogListener {
//	 Uncaught Exception throws from ImageLoaded. you should catch it
	 public void ImageLoaded(InputStream image);
	 
	 /**
	  * Called when the image cannot be fetched, instead of ImageLoaded.
	  */
	 public void onImageFailed();
}
