/*
 * Mutable holder for the media properties the tracker reads: bitrate in kbps, whether the bitrate
 * can change, and frames per second.
 */
package com.alnonia.videotracker.entity;

/**
 * 媒体元信息：码率与帧率
 */
public class MetaInfo {

	private int _bitrateKbps = 0;

	private boolean _isBitrateChangeable = false;

	/**
	 * -1 means the frame rate has not been set.
	 */
	private double _framesPerSecond = -1;

	public int getBitrateKbps() {
		return _bitrateKbps;
	}

	public void setBitrateKbps(int bitrateKbps) {
		_bitrateKbps = bitrateKbps;
	}

	public boolean getIsBitrateChangeable() {
		return _isBitrateChangeable;
	}

	public void setIsBitrateChangeable(boolean isBitrateChangeable) {
		_isBitrateChangeable = isBitrateChangeable;
	}

	public double getFramesPerSecond() {
		return _framesPerSecond;
	}

	public void setFramesPerSecond(double framesPerSecond) {
		_framesPerSecond = framesPerSecond;
	}
}
