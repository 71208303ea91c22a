/*
 * Live play: a Play with no parent, the command lvpl, and the live info provider passed through
 * unchanged.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.ILiveInfoProvider;

/**
 * 直播播放（lvpl）
 */
public class LivePlay extends Play {

	public LivePlay(String playID, String vdProfileID, String sdProfileID, VideoInfo videoInfo,
			ILiveInfoProvider liveInfoProvider, Context context) {
		super(playID, null, vdProfileID, sdProfileID, videoInfo, liveInfoProvider, "lvpl", context);
	}
}
