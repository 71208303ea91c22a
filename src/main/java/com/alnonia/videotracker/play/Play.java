/*
 * Public handle for one tracked play, built on PlayLogic. It forwards preparation results and
 * state changes to the inherited logic. It ends the play when the state becomes stopped, or
 * becomes error_end after the video is ready. Ending reports to the VideoTracker instance for the
 * same profile IDs. Ad plays made by newAdPlay are registered with the tracker and kept in
 * _adPlays until notifyChildPlayEnd folds their statistics into this play's result.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.GSVideoState;
import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.core.AdvStatusInfo;
import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.HashMap;

/**
 * 一次被跟踪的播放（播放命令 vopl/lvpl/sfpl/adpl），对外的播放接口：
 * beginPerparing → generalEndPerparing → onStateChanged(...) → endPlay。
 * 播放停止（stopped）或就绪后出错结束（error_end）时自动结束。
 */
public class Play extends PlayLogic {

	private Context _context;

	// 片中广告：子播放ID → 子播放
	private HashMap<String, Play> _adPlays = new HashMap<String, Play>();

	public Play(String playID, String parentPlayID, String vdProfileID, String sdProfileID, VideoInfo videoInfo,
			IInfoProvider infoProvider, String playCmd, Context context) {
		super(playID, parentPlayID, vdProfileID, sdProfileID, videoInfo, infoProvider, playCmd, context);
		_context = context;
	}

	/**
	 * 开始准备（加载）
	 */
	public void beginPerparing() {
		beginLoading();
	}

	/**
	 * 准备结束：记录元信息，标记打开成功或失败
	 */
	public void generalEndPerparing(Boolean success, MetaInfo metaInfo) {
		// Metadata is stored before the success or failure mark.
		setMetaData(metaInfo);
		if (success) {
			openSuccess();
		} else {
			openFailed();
		}
	}

	/**
	 * 播放状态切换，取值见GSVideoState
	 */
	public void onStateChanged(String state) {
		OnCurrentStateChanged(state);
		if (GSVideoState.STOPPED.equals(state)) {
			endPlay();
		} else if (GSVideoState.ERROR_END.equals(state) && getIsVideoReady()) {
			end(false);
			endPlay();
		}
	}

	/**
	 * 结束播放：发送最后一次数据，并通知跟踪器（有父播放时通知父播放）
	 */
	public void endPlay() {
		OnCurrentStateChanged(GSVideoState.STOPPED);
		end(true);
		// The last argument is true when the play did not end successfully.
		VideoTracker.getInstance(_vdProfileID, _sdProfileID, _context).notifyPlayEnd(_playID, _parentPlayID,
				!_isSuccessfullyEnd);
	}

	/**
	 * 在本播放中开始一个视频广告（子播放）
	 */
	public Play newAdPlay(VideoInfo videoInfo, IVodInfoProvider vodInfoProvider) {
		if (videoInfo == null || videoInfo.VideoID == null) {
			return null;
		}
		String adPlayID = UniqueIDGenerator.Generate();
		// The child's parent is this play's ID, and its command is adpl.
		Play adPlay = new Play(adPlayID, _playID, _vdProfileID, _sdProfileID, videoInfo, vodInfoProvider,
				"adpl", _context);
		VideoTracker.getInstance(_vdProfileID, _sdProfileID, _context).addPlay(adPlayID, adPlay);
		_adPlays.put(adPlayID, adPlay);

		AdvStatusInfo advStatusInfo = new AdvStatusInfo();
		advStatusInfo.advPlayID = adPlayID;
		advStatusInfo.isFinished = false;
		addAdvertismentInfo(advStatusInfo);
		return adPlay;
	}

	/**
	 * 子播放（广告）结束
	 */
	public void notifyChildPlayEnd(String playID, Boolean hasSdError) {
		// The ad is removed first, so a repeated notify for the same ID does not add its time
		// twice. notifyAdvEnd still runs.
		Play adPlay = _adPlays.remove(playID);
		if (adPlay != null) {
			getVideoResult().addAdPlay(adPlay.getVideoResult());
		}
		notifyAdvEnd(playID, !hasSdError);
	}
}
