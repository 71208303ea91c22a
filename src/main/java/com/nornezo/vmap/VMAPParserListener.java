/*
 * Receives the outcome of VMAPParser.parse: the built model, or a failure notice.
 */
package com.nornezo.vmap;

import com.nornezo.vmap.model.VMAPModel;

public interface VMAPParserListener {
	abstract void onComplete(VMAPModel vmapModel);
	abstract void onError();
}
