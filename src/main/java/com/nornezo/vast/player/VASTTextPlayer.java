/*
 * Player whose only behaviour is reporting compatibility with the text/plain MIME type, matched
 * exactly against a one-entry list.
 */
package com.nornezo.vast.player;

import android.view.SurfaceView;

import java.util.Arrays;
import java.util.List;

public class VASTTextPlayer extends VASTPlayer {

	protected final List<String> MEDIA_TYPES = Arrays.asList("text/plain");
    
    public VASTTextPlayer(SurfaceView surfaceView, VASTPlayerListener playerListener, int width, int height) {
    	
    }
    
    public VASTTextPlayer(SurfaceView surfaceView, VASTPlayerListener playerListener) {
        
    }
    
    public void resize(int width, int height) {
    	
    }

    public void pauseView() {
    }

    public void stop() {
    	
    }

    public void destroy() {
    	
    }
    
    @Override
    public boolean isCompatibleWith(String mimeType) {
        // Case-sensitive exact match, so "text/plain; charset=utf-8" or "text/html" return false.
        return MEDIA_TYPES.contains(mimeType);
    }

    @Override
    public void play(String url) {
    	
    }
	
}
