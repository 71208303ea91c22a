/*
 * Extends frame-rate and bitrate info with a numeric playback position.
 */
package com.alnonia.videotracker.provider;

public interface IVodInfoProvider extends IInfoProvider {
    
    /**
     * get current position
     */
    public double getPosition();
}
