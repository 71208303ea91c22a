/*
 * Maps a play-type code to a new play on the VideoTracker for the given profile IDs. vopl, lvpl
 * and sfpl go to the tracker's own factory methods, with the provider cast to the matching
 * interface. adpl builds a parentless ad Play here. Any other type, or an ad without a VideoID,
 * returns null.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IInfoProvider;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.UniqueIDGenerator;

/**
 * 按播放类型（vopl/lvpl/sfpl/adpl）在跟踪器中新建播放
 */
public class PlayFactory {

	public static Play getPlayInstance(String playType, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, IInfoProvider infoProvider, Context context) {
		VideoTracker vt = VideoTracker.getInstance(vdProfileID, sdProfileID, context);
		if ("vopl".equals(playType)) {
			// A provider of the wrong interface for the type throws ClassCastException here.
			return vt.newVodPlay(videoInfo, (IVodInfoProvider) infoProvider);
		} else if ("lvpl".equals(playType)) {
			return vt.newLivePlay(videoInfo, (ILiveInfoProvider) infoProvider);
		} else if ("sfpl".equals(playType)) {
			return vt.newShiftPlay(videoInfo, (IShiftInfoProvider) infoProvider);
		} else if ("adpl".equals(playType) && videoInfo != null && videoInfo.VideoID != null) {
			String playID = UniqueIDGenerator.Generate();
			// Unlike Play.newAdPlay, this ad has no parent play.
			Play adPlay = new Play(playID, null, vdProfileID, sdProfileID, videoInfo, infoProvider, "adpl", context);
			vt.addPlay(playID, adPlay);
			return adPlay;
		}
		return null;
	}
}
