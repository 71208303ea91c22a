package com.nornezo.comp.ad;

public interface AdViewListener {
	void AdLoaded();

	void AdStarted();

	void AdStopped();

	void AdSkipped();

	void AdError();

	void AdClickThru(String arg0, String arg1, Boolean arg2);

	void AdUserClose();
}
