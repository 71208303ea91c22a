/*
 * Extends frame-rate and bitrate info with a position given as a Date.
 */
package com.alnonia.videotracker.provider;

import java.util.Date;

public interface IShiftInfoProvider extends IInfoProvider {
    
    /**
     * 获得时移的起始时间(目的是获得绝对时间)
     */
    public Date  getPosition();
}
