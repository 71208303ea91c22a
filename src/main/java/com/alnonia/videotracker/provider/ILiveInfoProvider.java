/*
 * Marks live-stream providers; adds nothing beyond frame rate and bitrate.
 */
package com.alnonia.videotracker.provider;

public interface ILiveInfoProvider extends IInfoProvider {    
}
