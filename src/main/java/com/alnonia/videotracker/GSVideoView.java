/*
 * A VideoView subclass that reports playback to a tracking Play object. setVideoTracker chooses an
 * info provider from the play type and gets a Play from PlayFactory. After that, setVideoURI,
 * start, pause, seekTo and stopPlayback each send a state string to the Play before calling
 * VideoView. Every constructor installs the view's own completion, error and prepared listeners,
 * which report first and then call the caller's listeners. From start onward, a Timer checks
 * isPlaying and the position every 100 ms to detect playing, paused and buffering. setVideoTracker
 * must run before the playback calls, which use play directly.
 */
package com.alnonia.videotracker;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.ShiftMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.play.PlayFactory;
import com.alnonia.videotracker.provider.IInfoProvider;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GSVideoView extends VideoView {

	private VideoTracker vt;
	private Play play;
	private Context context;

	private MetaInfo meta;
	private VideoInfo videoInfo;

	/**
	 * Holds one of the four PLAYTYPE codes or null. It can come from the layout attribute,
	 * setPlayType or the three-argument setVideoTracker, and setVideoTracker resets an
	 * unrecognized value to null.
	 */
	private String playType;

	/**
	 * Created by start and cancelled by stopPlayback or finalize; its ticks run on the Timer's own
	 * thread, not the UI thread.
	 */
	private Timer bufferTimer;

	public static final int BUFFERTIMER_DELAY = 100;

	/**
	 * isBuffering, lastPosition and isPlaying are used only by bufferTimerTick, which compares
	 * each sample with the previous tick's.
	 */
	private boolean isBuffering;
	private long lastPosition;
	private boolean isPlaying;

	/**
	 * Caller listeners are kept here because the overridden setters don't pass them to VideoView;
	 * the internal listeners call them after reporting.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = null;
	private MediaPlayer.OnErrorListener mErrorListener = null;
	private MediaPlayer.OnPreparedListener mPreparedListener = null;

	public static final String PLAYTYPE_VOD = "vopl";

	public static final String PLAYTYPE_LIVE = "lvpl";

	public static final String PLAYTYPE_SHIFT = "sfpl";

	public static final String PLAYTYPE_VIDEOAD = "adpl";

	public GSVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		vt = null;
		play = null;
		videoInfo = null;
		this.context = context;
		this.playType = null;
		// Registered through super because the overridden setters below only store a listener,
		// which would leave the internal reporting unregistered.
		super.setOnCompletionListener(internalOnCompletionListener);
		super.setOnErrorListener(internalOnErrorListener);
		super.setOnPreparedListener(internalOnPreparedListener);
		// The attribute is read without a namespace; when it is absent, playType stays null until
		// it is set in code.
		if (attrs.getAttributeValue(null, "playtype") != null) {
			playType = attrs.getAttributeValue(null, "playtype");
		}
	}

	public GSVideoView(Context context) {
		super(context);
		vt = null;
		play = null;
		videoInfo = null;
		this.context = context;
		this.playType = null;
		super.setOnCompletionListener(internalOnCompletionListener);
		super.setOnErrorListener(internalOnErrorListener);
		super.setOnPreparedListener(internalOnPreparedListener);
	}

	public GSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		vt = null;
		play = null;
		videoInfo = null;
		this.context = context;
		this.playType = null;
		super.setOnCompletionListener(internalOnCompletionListener);
		super.setOnErrorListener(internalOnErrorListener);
		super.setOnPreparedListener(internalOnPreparedListener);
		if (attrs.getAttributeValue(null, "playtype") != null) {
			playType = attrs.getAttributeValue(null, "playtype");
		}
	}

	public void setVideoTracker(VideoTracker vt, VideoInfo videoInfo) {
		this.vt = vt;
		this.videoInfo = videoInfo;

		// Any string other than the four codes becomes null, so for example "xyz" leads to the
		// IllegalArgumentException below.
		if (!GSVideoView.PLAYTYPE_LIVE.equals(this.playType)
				&& !GSVideoView.PLAYTYPE_SHIFT.equals(this.playType)
				&& !GSVideoView.PLAYTYPE_VIDEOAD.equals(this.playType)
				&& !GSVideoView.PLAYTYPE_VOD.equals(this.playType)) {
			this.playType = null;
		}

		IInfoProvider provider = null;
		if (GSVideoView.PLAYTYPE_LIVE.equals(this.playType)) {
			provider = liveProvider;
		} else if (GSVideoView.PLAYTYPE_VOD.equals(this.playType)) {
			provider = vodProvider;
		} else if (GSVideoView.PLAYTYPE_SHIFT.equals(this.playType)) {
			provider = shiftProvider;
		} else if (GSVideoView.PLAYTYPE_VIDEOAD.equals(this.playType)) {
			provider = vodProvider;// 把VideoAd当成Vod处理
		}
		
		// vt and videoInfo are already assigned before this check. A call that throws therefore
		// replaces them while play keeps its earlier value.
		if (this.vt == null || videoInfo == null || this.playType == null)
			throw new IllegalArgumentException(new String(
					"Illegal Argument For VideoTracker"));
		else
			play = PlayFactory.getPlayInstance(this.playType,
					vt.getVdProfileID(), vt.getSdProfileID(), videoInfo,
					provider, context);
	}

	/**
	 * 设置跟踪的视频信息
	 * 
	 * @param vt
	 *            跟踪器
	 * @param videoInfo
	 *            视频自定义参数
	 * @param playtype
	 *            视频播放类型如下
	 * 
	 * GSVideoView.PLAYTYPE_LIVE 直播
	 * 
	 * GSVideoView.PLAYTYPE_SHIFT 直播回看
	 * 
	 * GSVideoView.PLAYTYPE_VOD 点播
	 * 
	 * GSVideoView.PLAYTYPE_VIDEOAD 视频广告
	 * 
	 */
	public void setVideoTracker(VideoTracker vt, VideoInfo videoInfo,
			String playtype) {
		// Assigns first and then delegates, so an unknown code is nulled there and the call
		// throws.
		playType = playtype;
		setVideoTracker(vt, videoInfo);
	}

	/**
	 * 设置视频的播放类型
	 * 
	 * @param playtype
	 *            视频播放类型如下
	 * 
	 *            GSVideoView.PLAYTYPE_LIVE 直播
	 * 
	 *            GSVideoView.PLAYTYPE_SHIFT 直播回看
	 * 
	 *            GSVideoView.PLAYTYPE_VOD 点播
	 * 
	 *            GSVideoView.PLAYTYPE_VIDEOAD 视频广告
	 */
	public void setPlayType(String playtype) {
		// Only stores the value and does not rebuild play; it takes effect at the next
		// setVideoTracker, and onPrepared also reads it to choose the metadata type.
		playType = playtype;
	}


	public void setMeta(MetaInfo meta) {
		// A meta set here is passed unchanged at prepare time; without one, onPrepared builds one
		// from playType.
		this.meta = meta;
	}

	/**
	 * 状态转换：缓冲，seek,正常播放
	 */
	public void onStateChanged(String state) {
		// Unlike the overrides below, this skips the report when no Play exists yet.
		if (play != null)
			play.onStateChanged(state);
	}

	/**
	 * 跟踪暂停行为
	 */
	public void pause() {
		// The timer tick also reports "paused" when it sees isPlaying change, so a pause can reach
		// the Play twice.
		play.onStateChanged("paused");
		super.pause();
	}

	/**
	 * 视频快进、快退
	 */
	public void seekTo(int msec) {
		// No end-of-seek state is sent here; later reports come from the timer tick or other
		// calls.
		play.onStateChanged("seeking");
		super.seekTo(msec);
	}

	public void setMediaController(MediaController controller) {
		super.setMediaController(controller);
	}

	/**
	 * Stored rather than passed to VideoView, so the internal listener stays installed and
	 * forwards to this one.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mErrorListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
	}

	public void setVideoPath(String path) {
		super.setVideoPath(path);
	}

	public void setVideoURI(Uri uri) {
		// Preparation is timed from this point, before the URI reaches VideoView; setVideoPath
		// does not report these itself.
		play.beginPerparing();
		play.onStateChanged("preparing");
		super.setVideoURI(uri);
	}

	/**
	 * 设置视频URI后，视频真正开始播放的时候，跟踪开始
	 */
	public void start() {
		play.onStateChanged("playing");
		super.start();
		// Cancelling the old timer first keeps restarts from leaving two timers polling at once.
		if (bufferTimer != null)
			bufferTimer.cancel();
		bufferTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				bufferTimerTick();
			}
		};
		// The first tick runs 100 ms after start, and then one runs every 100 ms.
		bufferTimer.schedule(timerTask, BUFFERTIMER_DELAY, BUFFERTIMER_DELAY);
	}

	private void bufferTimerTick() {
		// Reports only changes in isPlaying since the previous tick, not its steady state.
		if (isPlaying != this.isPlaying()) {
			if (this.isPlaying())
				play.onStateChanged("playing");
			else
				play.onStateChanged("paused");
		}
		isPlaying = this.isPlaying();
		// While playback is stopped, lastPosition is not updated, so the first tick after a resume
		// compares against the position from before the pause.
		if (!isPlaying)
			return;
		// Example: two ticks both reading 5000 ms while playing send "buffering" on every stalled
		// tick. Then a read of 5100 ms sends "playing" once and clears isBuffering.
		if (this.getCurrentPosition() == lastPosition) {
			play.onStateChanged("buffering");
			isBuffering = true;
		} else {
			if (isBuffering) {
				play.onStateChanged("playing");
				isBuffering = false;
			}
		}
		lastPosition = this.getCurrentPosition();
	}

	public void stopPlayback() {
		// Nulling the timer means finalize skips it and a later start creates a fresh one.
		if (bufferTimer != null) {
			bufferTimer.cancel();
			bufferTimer = null;
		}
		play.onStateChanged("stopped");
		super.stopPlayback();
	}

	/**
	 * 视频播放完成后时的行为
	 */
	private MediaPlayer.OnCompletionListener internalOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			// The timer is not cancelled here, so the next tick may also report "paused" once it
			// sees playback has ended.
			play.onStateChanged("stopped");
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener internalOnErrorListener = new MediaPlayer.OnErrorListener() {

		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Only the two named codes are told apart; every other value of what, including
			// unknown, is reported as MEDIA_ERROR_UNKNOWN.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				play.onError("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				play.onError("MEDIA_ERROR_SERVER_DIED");
				break;
			default: // MEDIA_ERROR_UNKNOWN
				play.onError("MEDIA_ERROR_UNKNOWN");
				break;
			}
			// Returns the caller listener's result, or false when none is set, so the caller
			// decides whether VideoView treats the error as handled.
			play.onStateChanged("error_end");
			if (mErrorListener != null) {
				return mErrorListener.onError(mp, what, extra);
			}
			return false;
		}
	};

	private MediaPlayer.OnPreparedListener internalOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			// Metadata is built only when none exists, so later prepares reuse the first object.
			// The duration goes from milliseconds to whole seconds, for example 125900 → 125. An
			// unrecognized playType leaves meta null.
			if (meta == null) {
				if (playType.equals(GSVideoView.PLAYTYPE_LIVE)) {
					meta = new LiveMetaInfo();
				} else if (playType.equals(GSVideoView.PLAYTYPE_VOD)) {
					meta = new VodMetaInfo();
					((VodMetaInfo) meta).videoDuration = mp
							.getDuration() / 1000L;
				} else if (playType.equals(GSVideoView.PLAYTYPE_SHIFT)) {
					meta = new ShiftMetaInfo();
				} else if (playType.equals(GSVideoView.PLAYTYPE_VIDEOAD)) {
					meta = new VodMetaInfo();
					((VodMetaInfo) meta).videoDuration = mp
							.getDuration() / 1000L;
				}
			}

			play.generalEndPerparing(true, meta);
			if (mPreparedListener != null) {
				mPreparedListener.onPrepared(mp);
			}
		}
	};

	/**
	 * The live and shift providers return fixed zero rates, and shift returns a null position.
	 * setVideoTracker picks one of these by playType.
	 */
	ILiveInfoProvider liveProvider = new ILiveInfoProvider() {

		public double getFramesPerSecond() {
			return 0;
		}

		public double getBitrate() {
			return 0;
		}

	};

	IShiftInfoProvider shiftProvider = new IShiftInfoProvider() {

		public double getFramesPerSecond() {
			return 0;
		}

		public Date getPosition() {
			return null;
		}

		public double getBitrate() {
			return 0;
		}
	};

	IVodInfoProvider vodProvider = new IVodInfoProvider() {

		// VOD reports -1 frames per second, unlike the zeros from the other providers.
		public double getFramesPerSecond() {
			return -1;
		}

		public double getBitrate() {
			return 0;
		}

		public double getPosition() {
			// Position is in seconds, for example 2500 ms → 2.5.
			return (double) GSVideoView.this.getCurrentPosition() / 1000;
		}
	};

	protected void finalize() throws Throwable {
		// Stops the timer when the view is collected without stopPlayback having run.
		if (bufferTimer != null) {
			bufferTimer.cancel();
			bufferTimer = null;
		}
		super.finalize();
	}

	
	// metric/event:

	public boolean traceEvent(String key, String value, String cate, int itemWeight) {
		// The shorter overloads below fill a missing value or category with "-" and a missing
		// weight with 1.
		return play.traceEvent(key, value, cate, itemWeight);
	}

	public boolean traceEvent(String key, String value) {
		return play.traceEvent(key, value, "-", 1);
	}

	public boolean traceEvent(String key, int itemWeight) {
		return play.traceEvent(key, "-", "-", itemWeight);
	}

	public boolean traceEvent(String key) {
		return play.traceEvent(key, "-", "-", 1);
	}

	public int beginEvent(String key, String value, String cate, int itemWeight) {
		return play.beginEvent(key, value, cate, itemWeight);
	}

	public int beginEvent(String key, int itemWeight) {
		return play.beginEvent(key, "-", "-", itemWeight);
	}

	public int beginEvent(String key) {
		return play.beginEvent(key, "-", "-", 1);
	}

	public int beginEvent(String key, String cate) {
		// cate is passed in the value position, and the category slot receives "-".
		return play.beginEvent(key, cate, "-", 1);
	}

	public boolean endEvent(int eventID) {
		// eventID is the value returned earlier by beginEvent.
		return play.endEvent(eventID);
	}

	public Boolean onError(String errorKey) {
		return play.onError(errorKey);
	}

}
