/*
 * Abstract base declaring playback control, resize and MIME-type compatibility methods for VAST
 * media players.
 */
package com.nornezo.vast.player;

public abstract class VASTPlayer {

	public abstract void play(String url);

	public abstract void pauseView();

	public abstract void stop();

	public abstract void destroy();

	public abstract void resize(int width, int height);

	public abstract boolean isCompatibleWith(String mimeType);

}
