/*
 * On-demand play: a Play with no parent, the command vopl, and the VOD info provider passed
 * through unchanged.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;

/**
 * 点播播放（vopl）
 */
public class VodPlay extends Play {

	public VodPlay(String playID, String vdProfileID, String sdProfileID, VideoInfo videoInfo,
			IVodInfoProvider vodInfoProvider, Context context) {
		super(playID, null, vdProfileID, sdProfileID, videoInfo, vodInfoProvider, "vopl", context);
	}
}
