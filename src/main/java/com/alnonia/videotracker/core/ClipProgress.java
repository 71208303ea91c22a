/*
 * Holds the seconds watched for one indexed clip and reports them rounded; a total that rounds to
 * 0 but exceeds the configured threshold counts as 1, e.g. 0.3 with threshold 0.2.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.config.VideoTrackerConfig;

/**
 * 视频切片信息
 */

class ClipProgress {
    private int clipIndex = -1;
    private double viewedTime = 0.0;

    public ClipProgress(int index) {
        clipIndex = index;
    }

    public void addViewedTime(double seconds) {
        viewedTime += seconds;
    }

    public int getRoundedViewed() {
        int rounded = (int) Math.round(viewedTime);
        if (rounded == 0 && viewedTime > VideoTrackerConfig.getClipViewedThreasholdRate())
            rounded = 1;
        return rounded;
    }

    public int getIndex() {
        return clipIndex;
    }
}
