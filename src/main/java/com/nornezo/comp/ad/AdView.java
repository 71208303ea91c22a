/*
 * Base layout for an ad display; subclasses implement starting, stopping and releasing the ad.
 */
package com.nornezo.comp.ad;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class AdView extends RelativeLayout {

	public AdView(Context context) {
		super(context);
	}

	public abstract void startAd();

	public abstract void stopAd();

	public abstract void destroyAd();

}
