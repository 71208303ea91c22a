/*
 * Wraps the platform MediaPlayer so that each playback step, error and preparation result is also
 * reported to a Play tracker built by PlayFactory for the chosen play type, while callers still
 * get their own listeners. The constructor registers internal listeners on the superclass; the
 * public listener setters only store the caller's listener, and each internal listener forwards to
 * it. The shared field seekTime suppresses buffering reports for 2000 ms around a seek. The fields
 * meta and isPrePared decide what generalEndPerparing receives.
 */
package com.alnonia.videotracker;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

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

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Date;

public class GSMediaPlayer extends MediaPlayer {
	private VideoInfo videoInfo;
	private Play play = null;
	private String playType;
	private Context context;
	/**
	 * Set true only by the prepared callback and not cleared by resetVideoTracker; while false, an
	 * error also closes preparation as failed.
	 */
	private boolean isPrePared = false;
	/**
	 * Metadata handed to generalEndPerparing; it can be supplied through setMeta or endPrepared,
	 * otherwise getMetaInfo builds it the first time it is needed.
	 */
	private MetaInfo meta;
	/**
	 * Wall-clock milliseconds of the last seek request or seek completion; starting at 0 means the
	 * first buffering report is never suppressed.
	 */
	private long seekTime = 0;
	private VideoTracker vt;

	/**
	 * Play type codes compared with equals; an ad play uses the VOD provider and VOD metadata.
	 */
	public static final String PLAYTYPE_VOD = "vopl";
	public static final String PLAYTYPE_LIVE = "lvpl";
	public static final String PLAYTYPE_SHIFT = "sfpl";
	public static final String PLAYTYPE_VIDEOAD = "adpl";

	public GSMediaPlayer(Context context, VideoTracker vt, String playType,
			VideoInfo videoInfo) {
		super();
		this.context = context;
		this.vt = vt;
		this.videoInfo = videoInfo;
		this.playType = playType;
		IInfoProvider ip = null;
		// An unrecognised play type leaves the provider null for the factory.
		if (this.playType.equals(PLAYTYPE_LIVE)) {
			ip = liveProvider;
		} else if (this.playType.equals(PLAYTYPE_VOD)) {
			ip = vodProvider;
		} else if (this.playType.equals(PLAYTYPE_SHIFT)) {
			ip = shiftProvider;
		} else if (this.playType.equals(PLAYTYPE_VIDEOAD)) {
			ip = vodProvider;
		}
		// Registered through super because this class's own setters only store caller listeners
		// and would never reach the platform player.
		super.setOnBufferingUpdateListener(internalOnBufferingUpdateListener);
		super.setOnCompletionListener(internalOnCompletionListener);
		super.setOnErrorListener(internalOnErrorListener);
		super.setOnInfoListener(internalOnInfoListener);
		super.setOnPreparedListener(internalOnPreparedListener);
		super.setOnSeekCompleteListener(internalOnSeekCompleteListener);
		play = PlayFactory.getPlayInstance(this.playType, this.vt.getVdProfileID(),
				this.vt.getSdProfileID(), this.videoInfo, ip, this.context);
	};

	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
		if (play != null) {
			play.setVideoInfo(this.videoInfo);
		}
	}

	public void setMeta(MetaInfo meta) {
		this.meta = meta;
	}

	public void resetVideoTracker(Context context, String playType,
			VideoInfo videoInfo) {
		// Ends tracking of the previous play before replacing it, and clears meta so the next
		// preparation builds metadata for the new type.
		play.endPlay();
		meta = null;
		this.context = context;
		this.videoInfo = videoInfo;
		this.playType = playType;
		IInfoProvider ip = null;
		if (this.playType.equals(PLAYTYPE_LIVE)) {
			ip = liveProvider;
		} else if (this.playType.equals(PLAYTYPE_VOD)) {
			ip = vodProvider;
		} else if (this.playType.equals(PLAYTYPE_SHIFT)) {
			ip = shiftProvider;
		} else if (this.playType.equals(PLAYTYPE_VIDEOAD)) {
			ip = vodProvider;
		}
		play = PlayFactory.getPlayInstance(this.playType, vt.getVdProfileID(),
				vt.getSdProfileID(), this.videoInfo, ip, this.context);
	}

	public void onStateChanged(String state) {
		// Example: a seek at 10000 ms followed by buffering at 11500 ms gives 1500 < 2000, so it
		// is dropped; at 12500 ms it is forwarded.
		if (GSVideoState.BUFFERING.equals(state) && ((System.currentTimeMillis() - seekTime) < 2000)) {
			return;
		} else if (play != null) {
			play.onStateChanged(state);
		}
	}

	private OnBufferingUpdateListener internalOnBufferingUpdateListener = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mBufferingUpdateListener != null) {
				mBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	};
	private OnBufferingUpdateListener mBufferingUpdateListener = null;

	private OnCompletionListener internalOnCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Completion is reported to the tracker as STOPPED before the caller's listener runs.
			play.onStateChanged(GSVideoState.STOPPED);
			if (mCompletionListener != null) {
			mCompletionListener.onCompletion(mp);
			}
		}
	};
	private OnCompletionListener mCompletionListener = null;

	// on error event
	private OnErrorListener internalOnErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Any code other than the two named ones is reported as unknown; extra is not passed
			// to the tracker.
			switch (what) {
			case MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				play.onError("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				break;
			case MEDIA_ERROR_SERVER_DIED:
				play.onError("MEDIA_ERROR_SERVER_DIED");
				break;
			case MEDIA_ERROR_UNKNOWN:
			default:
				play.onError("MEDIA_ERROR_UNKNOWN");
				break;
			}
			// ERROR_END is reported before the caller's listener runs. Its return value is passed
			// back, so with no caller listener false is returned, and the platform then also calls
			// the completion listener, which reports STOPPED.
			play.onStateChanged(GSVideoState.ERROR_END);
			boolean handled = false;
			if (mErrorListener != null) {
			handled = mErrorListener.onError(mp, what, extra);
			}
			// An error before preparation finished closes preparation as failed, building metadata
			// if none was set.
			if (!isPrePared) {
				if (meta == null) {
					meta = getMetaInfo(mp);
				}
				play.generalEndPerparing(false, meta);
			}
			return handled;
		}
	};
	private OnErrorListener mErrorListener = null;

	private OnInfoListener internalOnInfoListener = new OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MEDIA_INFO_BUFFERING_START:
				// Strictly greater than 2000 here, whereas onStateChanged drops only below 2000,
				// so a report at exactly 2000 ms is handled differently by the two paths.
				if ((System.currentTimeMillis() - seekTime) > 2000) {
					play.onStateChanged(GSVideoState.BUFFERING);
				}
				break;
			case MEDIA_INFO_BUFFERING_END:
				// Buffering end always reports PLAYING, even when the matching start was
				// suppressed.
				play.onStateChanged(GSVideoState.PLAYING);
				break;
			}
			if (mInfoListener != null) {
			mInfoListener.onInfo(mp, what, extra);
			}
			return false;
		}
	};
	private OnInfoListener mInfoListener = null;

	// on canplay event
	private OnPreparedListener internalOnPreparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// The caller's listener runs first, so metadata it sets through setMeta or endPrepared
			// is used instead of the built one.
			if (mPreparedListener != null) {
				mPreparedListener.onPrepared(mp);
			}
			if (meta == null) {
				meta = getMetaInfo(mp);
			}
			isPrePared = true;
			play.generalEndPerparing(true, meta);
		}
	};
	private OnPreparedListener mPreparedListener = null;

	/**
	 * VOD and ad metadata store the duration in whole seconds by integer division, for example
	 * 95500 ms becomes 95. Any other play type yields null.
	 */
	private MetaInfo getMetaInfo(MediaPlayer mp) {
		MetaInfo meta = null;
		if (playType.equals(PLAYTYPE_VIDEOAD) || playType.equals(PLAYTYPE_VOD)) {
			meta = new VodMetaInfo();
			((VodMetaInfo) meta).videoDuration = (mp.getDuration() / 1000L);
		} else if (playType.equals(PLAYTYPE_LIVE)) {
			meta = new LiveMetaInfo();
		}
		 else if (playType.equals(PLAYTYPE_SHIFT)) {
				meta = new ShiftMetaInfo();
			}
		return meta;
	}

	private OnSeekCompleteListener internalOnSeekCompleteListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// Resetting seekTime on completion makes the suppression window run 2000 ms from the
			// end of the seek, not from its request.
			seekTime = System.currentTimeMillis();
			play.onStateChanged(GSVideoState.PLAYING);
			if (mSeekCompleteListener != null) {
				mSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	private OnSeekCompleteListener mSeekCompleteListener = null;

	@Override
	public void pause() throws IllegalStateException {
		// The state is reported before delegating, so the tracker sees PAUSED even if the
		// superclass then throws IllegalStateException.
		play.onStateChanged(GSVideoState.PAUSED);
		super.pause();
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		// The tracker is told preparation began, and the PREPARING state, before the superclass
		// starts preparing.
		play.beginPerparing();
		play.onStateChanged(GSVideoState.PREPARING);
		super.prepare();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		play.beginPerparing();
		play.onStateChanged(GSVideoState.PREPARING);
		super.prepareAsync();
	}

	@Override
	public void release() {
		// Tracking is ended before the native player is released.
		play.endPlay();
		super.release();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
			// Recording the time at request suppresses buffering reports caused by the seek
			// itself.
			seekTime = System.currentTimeMillis();
			play.onStateChanged(GSVideoState.SEEKING);
			super.seekTo(msec);
	}

	@Override
	public void setDataSource(Context context, Uri uri)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		super.setDataSource(context, uri);
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException, IllegalArgumentException, IllegalStateException {
		super.setDataSource(fd, offset, length);
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException {
		super.setDataSource(fd);
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
		super.setDataSource(path);
	}

	@Override
	public void setLooping(boolean looping) {
		super.setLooping(looping);
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		// Only the caller's listener is stored; the internal listener stays registered and
		// forwards to it.
		mBufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(
			OnCompletionListener listener) {

		mCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mSeekCompleteListener = listener;
	}

	@Override
	public void start() throws IllegalStateException {
		play.onStateChanged(GSVideoState.PLAYING);
		super.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		play.onStateChanged(GSVideoState.STOPPED);
		super.stop();
	}

	public void endPrepared(Boolean success, MetaInfo m) {
		// A non-null m replaces the cached metadata. If both are null, nothing is reported.
		if (m != null) {
			meta = m;
		}
		if (meta == null) {
			return;
		} else {
			play.generalEndPerparing(success, meta);
		}
	}

	public boolean traceEvent(String eventName, String type, String description,
			int duration) {
		return play.traceEvent(eventName, type, description, duration);
	}

	public boolean traceEvent(String eventName, String desc) {
		// Shorthand forms fill a missing type or description with "-" and a missing duration with
		// 1; this two-string form passes desc in the type position.
		return play.traceEvent(eventName, desc, "-", 1);
	}

	public boolean traceEvent(String eventName, int duration) {
		return play.traceEvent(eventName, "-", "-", duration);
	}

	public boolean traceEvent(String eventName) {
		return play.traceEvent(eventName, "-", "-", 1);
	}

	public int beginEvent(String eventName, String type, String description,
			int duration) {
		return play.beginEvent(eventName, type, description, duration);
	}

	public int beginEvent(String eventName, int duration) {
		return play.beginEvent(eventName, "-", "-", duration);
	}

	public int beginEvent(String eventName) {
		return play.beginEvent(eventName, "-", "-", 1);
	}

	/**
	 * As with traceEvent, the second string is passed as the type, not the description.
	 */
	public int beginEvent(String eventName, String desc) {
		return play.beginEvent(eventName, desc, "-", 1);
	}

	public boolean endEvent(int flag) {
		return play.endEvent(flag);
	}

	public void setVisible(boolean b) {
		play.setVisibility(b);
	}

	IVodInfoProvider mediaProvider = new IVodInfoProvider() {

		@Override
		public double getFramesPerSecond() {
			return -1.0;
		}

		@Override
		public double getBitrate() {
			return 0;
		}

		@Override
		public double getPosition() {
			// Converts milliseconds to seconds, for example 1500 ms gives 1.5.
			return (getCurrentPosition() / 1000.0);
		}
	};

	/**
	 * Live plays report 0 for both frame rate and bitrate.
	 */
	ILiveInfoProvider liveProvider = new ILiveInfoProvider() {

		@Override
		public double getFramesPerSecond() {
			return 0;
		}

		@Override
		public double getBitrate() {
			return 0;
		}

	};
	
	IShiftInfoProvider shiftProvider = new IShiftInfoProvider() {

		@Override
		public double getFramesPerSecond() {
			return 0;
		}

		@Override
		public double getBitrate() {
			return 0;
		}

		@Override
		public Date getPosition() {
			// A time-shift play reports no position.
			return null;
		}

	};
	
	IVodInfoProvider vodProvider = new IVodInfoProvider() {

		@Override
		public double getFramesPerSecond() {
			// The VOD provider reports -1.0 frames per second and a bitrate of 0.
			return -1.0;
		}

		@Override
		public double getBitrate() {
			return 0;
		}

		@Override
		public double getPosition() {
			// Position in seconds from the player's millisecond position, for example 2750 ms
			// gives 2.75.
			return (getCurrentPosition() / 1000.0);
		}
	};
	

}
