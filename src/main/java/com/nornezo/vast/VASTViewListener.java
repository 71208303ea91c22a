package com.nornezo.vast;

import com.nornezo.comp.ad.AdViewListener;

/** 
* Listener of VASTView
 */
public interface VASTViewListener extends AdViewListener {
}
