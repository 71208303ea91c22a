/*
 * Holds video stream facts: frame rate, width, height, track count, duration and codec. The
 * constructor sets them once and there are no setters, so each getter returns the value given at
 * construction.
 */
package com.mediatek.mmp.util;

public class VideoCodecInfo {
    private int mVideoframeRate;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mNumTracks;
    private int mDuration;
    private int mVideoCodec;

    public VideoCodecInfo(int videoframeRate, int videoWidth,
                                   int videoHeight, int numTracks, int duration, int videoCodec) {
        mVideoframeRate = videoframeRate;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mNumTracks = numTracks;
        mDuration = duration;
        mVideoCodec = videoCodec;
    }

    public int getVideoframeRate() {
        return mVideoframeRate;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getNumTracks() {
        return mNumTracks;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Returns the codec value passed as videoCodec to the constructor.
     */
    public int getCodecType() {
        return mVideoCodec;
    }
}
