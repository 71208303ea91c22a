/*
 * Caller-filled info for time-shifted playback: frame rate, bitrate and a Date position are stored
 * as set and returned unchanged, and the MediaPlayer is only held for getMediaPlayer.
 */
package com.alnonia.videotracker.provider;

import android.media.MediaPlayer;

import java.util.Date;

public class MediaPlayerShiftInfoProvider implements IShiftInfoProvider {
	
	private MediaPlayer _mediaPlayer;
	
	private double _bitrate = 0;
	
	private double _perSecond = -1;
	
	/**
	 * Stays null until setPosition is called, so getPosition can return null.
	 */
	private Date _position = null;
	
	public MediaPlayerShiftInfoProvider(MediaPlayer player) {
		_mediaPlayer = player;
	}
	
	public MediaPlayer getMediaPlayer() {
		return _mediaPlayer;
	}
	
	@Override
	public double getFramesPerSecond() {
		return _perSecond;
	}
	
	public void setFramesPerSecond(double framesPerSecond) {
		_perSecond = framesPerSecond;
	}
	
	@Override
	public double getBitrate() {
		return _bitrate;
	}
	
	public void setBitrate(double bitrate) {
		_bitrate = bitrate;
	}
	
	@Override
	public Date getPosition() {
		return _position;
	}
	
	public void setPosition(Date date) {
		_position = date;
	}
	
}
