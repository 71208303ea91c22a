package com.nornezo.vast;

import com.nornezo.vast.model.VASTModel;

/**
 * A interface to listen parser complete。
 */
public interface VASTParserListener {
	/**
	 * Implementations here treat a null model as a failed fetch or parse.
	 */
	public void onComplete(VASTModel model);
	public void onError();
	public void onCancelled();	
}
