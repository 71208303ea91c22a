package com.alnonia.videotracker.provider;

/**
 * Common source of playback stats; the shift and VOD variants add a position.
 */
public interface IInfoProvider {
    
    /**
     * get how many frames per seconds
     */
    public double getFramesPerSecond();
    
    /**
     * get the video bitrate
     */
    public double getBitrate();
  
}
