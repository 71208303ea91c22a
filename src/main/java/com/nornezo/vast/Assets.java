/*
 * Turns Base64-encoded image data into a Drawable bound to the given Resources.
 */
package com.nornezo.vast;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

/**
 * 内置图片资源（Base64编码）
 */
public class Assets {

	public static Drawable getDrawableFromBase64(Resources resources, String base64) {
		// Malformed Base64 throws IllegalArgumentException, while bytes that are not a decodable
		// image yield a null bitmap and a null result.
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(resources, bitmap);
	}
}
