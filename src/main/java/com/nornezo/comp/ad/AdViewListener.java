/*
 * Callbacks through which an ad view reports loading, playback, skipping, errors, clicks and
 * closing.
 */
package com.nornezo.comp.ad;

public interface AdViewListener {
	void AdLoaded();

	void AdStarted();

	void AdStopped();

	void AdSkipped();

	void AdError();

	void AdClickThru(String url, String id, Boolean playerHandles);

	void AdUserClose();
}
