package com.alnonia.videotracker;

/**
 * State strings passed to onStateChanged; they are compared with equals, so the values must stay
 * distinct.
 */
public interface GSVideoState {
	// reported when an error has occurred and playback has ended
	public final String ERROR_END = "error_end";
	
	public final String INITIALIZED = "initialized";
	public final String BUFFERING = "buffering";
	public final String PREPARING = "preparing";
	public final String PAUSED = "paused";
	public final String PLAYING = "playing";
	public final String SEEKING = "seeking";
	public final String STOPPED = "stopped";
	public final String NO_PLAYING_BUFFERING = "else";
}
