/*
 * Time-shift play: a Play with no parent, the command sfpl, and the shift info provider passed
 * through unchanged.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IShiftInfoProvider;

/**
 * 时移播放（sfpl）
 */
public class ShiftPlay extends Play {

	public ShiftPlay(String playID, String vdProfileID, String sdProfileID, VideoInfo videoInfo,
			IShiftInfoProvider shiftInfoProvider, Context context) {
		super(playID, null, vdProfileID, sdProfileID, videoInfo, shiftInfoProvider, "sfpl", context);
	}
}
