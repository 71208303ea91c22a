/*
 * Supplies on-demand playback info: frame rate and bitrate are caller-set fields, while the
 * position is read from the wrapped MediaPlayer on each getPosition call.
 */
package com.alnonia.videotracker.provider;

import android.media.MediaPlayer;

public class MediaPlayerVodInfoProvider implements IVodInfoProvider {
	
	private MediaPlayer _mediaPlayer;
	
	private double _bitrate = 0;
	
	private double _perSecond = -1;
	
	public MediaPlayerVodInfoProvider(MediaPlayer player) {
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
	public double getPosition() {
		if (_mediaPlayer != null) {
			try {
				int time = _mediaPlayer.getCurrentPosition();
				// getCurrentPosition gives milliseconds, so 2500 becomes 2.5 seconds.
				return (double)time / 1000;
			} catch (Exception e) {
				// A failed player query reports -1, the same value as a missing player.
				return -1;
			}
		}
		return -1;
	}
	
}
