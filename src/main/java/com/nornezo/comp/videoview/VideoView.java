/*
 * Wraps an Android MediaPlayer in a SurfaceView. Callers set a URL, and the player opens only once
 * a surface exists, because openVideo returns early while no SurfaceHolder is held. Two ints drive
 * the behaviour: mCurrentState records what the player is doing (set through setPlayerStatus,
 * which also broadcasts every change), and mTargetState records what the caller asked for.
 * Callbacks such as onPrepared and onSeekComplete start playback late when the target is 4. A
 * Handler loop ticks once a second to report progress within an optional clip window. Each player
 * event is first offered to a weakly held intercept listener and then, unless it returns true, to
 * each weakly held observer.
 */
package com.nornezo.comp.videoview;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nornezo.base.mediaplayer.WasuPlayer;
import com.nornezo.base.mediaplayer.onMessageListener;
import com.nornezo.common.WError;
import com.nornezo.comp.videoview.mediaplayer.MTKPlayer;
import com.nornezo.module.log.WLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * State codes in mCurrentState, read from where setPlayerStatus is called: -1 on error, 0 after
 * release or construction, 1 after prepareAsync, 2 in onPrepared, 3 at buffering start, 4 in
 * start(), 5 in pause(), 6 on completion.
 */
public class VideoView extends SurfaceView implements IMediaControl {

    private static final String TAG = "VideoView";

    // all possible internal states
    private int mCurrentState = 0;
    /**
     * Uses the same codes as mCurrentState: 0 after release with clearing or on error, 4 after
     * start() or resume(), and 5 after pause(). Callbacks compare it to 4 to decide whether to
     * start playback once the player becomes ready.
     */
    private int mTargetState = 0;

    // 保持 surfaceHolder 的引用
    private SurfaceHolder mSurfaceHolder = null;
    // 保持一个播放器实例
    protected MediaPlayer mMediaPlayer = null;
    // 视频宽
    private int mVideoWidth;
    // 视频高
    private int mVideoHeight;
    // 播放源
    private Uri mUri;
    // 视频缓存百分比
    private int mCurrentBufferPercentage;
    // 定位
    protected int mSeekWhenPrepared;
    /**
     * Only VIDEO keeps playing past the clip end. Any other type makes the progress tick stop
     * playback once progress reaches the clipped duration.
     */
    private IMediaControl.PlayType mPlayType = PlayType.VIDEO;

    /**
     * Set by setVideoPath. When it is null openVideo builds a plain MediaPlayer; otherwise its
     * preferred player picks the implementation.
     */
    private UrlProperty urlProperty;

    /**
     * Set in surfaceDestroyed when playback was running or requested, and consumed in
     * surfaceCreated, which calls start() once and clears it.
     */
    private boolean mbNeedRestartPlay = false;// 恢复时是否需要播放
    /**
     * Armed by stopPlayback under the conditions checked there, and read in onPrepared, which then
     * releases the player instead of starting it. release() clears it whenever it frees a player.
     */
    private boolean needStopOnPrepared = false;
    private boolean surfaceJustCreated = false;
    /**
     * Counts surfaceCreated calls that found no player and so opened one. It is reset to 0 on
     * detach, and stopPlayback treats a count above 1 as a reopened surface.
     */
    private int surfaceCreateCount = 0;

    /**
     * Retries already spent on IO, timeout, unknown and server-died errors. It is reset to 0 only
     * when the third such error is reported.
     */
    private int errorRetryCount;

    /**
     * Last position read by the progress tick, in player milliseconds and never below mClipStart.
     * suspend and surfaceDestroyed subtract mClipStart from it to get the clip-relative resume
     * point.
     */
    private int mCurrent = 0;
    /**
     * Cached duration. A value of 0 or less makes the tick fetch it again, and getDuration stores
     * -1 here outside playback states.
     */
    private int mDuration = 0;
    /**
     * Offset added to every seek and subtracted from every reported progress value.
     */
    private int mClipStart = 0;
    /**
     * Holds the clip length, because setVideoClips stores clipEnd minus clipStart. A value of 0
     * means the duration is not capped.
     */
    private int mClipEnd = 0;

    private VideoViewHandler mHandler = null;

    /**
     * Starts as an empty reference so get() always has an object to call on. Being weak, a
     * listener nothing else holds is dropped.
     */
    private WeakReference<IMediaInterceptListener> mInterceptListener = new WeakReference<>(null);

    public IMediaInterceptListener getInterceptListener() {
        return mInterceptListener.get();
    }

    @Override
    public void setInterceptListener(IMediaInterceptListener listener) {
        mInterceptListener = new WeakReference<>(listener);
    }

    /**
     * The application context is handed to the view, so getContext() later returns it, and the
     * pause broadcast in openVideo is sent from it.
     */
    public VideoView(Context context) {
        super(context.getApplicationContext());
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context.getApplicationContext(), attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        initVideoView();
    }

    private void initVideoView() {
        mHandler = new VideoViewHandler(this);
        mVideoWidth = 0;
        mVideoHeight = 0;
        // Keeping the screen on is tied to the holder, so it lasts while this surface is shown.
        getHolder().setKeepScreenOn(true);
        getHolder().setSizeFromLayout();
        getHolder().addCallback(mSHCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 设置播放的状态
        setPlayerStatus(0);
        mTargetState = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets the count so a view attached again starts counting reopened surfaces from zero.
        surfaceCreateCount = 0;
        super.onDetachedFromWindow();
    }

    /**
     * 视图大小取自布局，并同步到 surface 的固定尺寸
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The video size fields take the measured view size, not the stream size; getVideoWidth
        // and getVideoHeight ask the player instead. setMeasuredDimension must be called because
        // super.onMeasure is not. Example: an exact 1920x1080 spec sets both fields and fixes the
        // surface buffer to 1920x1080.
        mVideoWidth = MeasureSpec.getSize(widthMeasureSpec);
        mVideoHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(mVideoWidth, mVideoHeight);
        WLog.i(TAG, " onMeasure mVideoWidth: " + mVideoWidth + " mVideoHeight: " + mVideoHeight);
        // The holder stays null until surfaceCreated, so the fixed size applies only once a
        // surface exists.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
    }

    /**
     * 初始化定位点
     */
    private void initSeek() {
        // Seeks even when the saved position is 0 if a clip start is set, because seekTo adds
        // mClipStart. With mSeekWhenPrepared 0 and mClipStart 30000, the player jumps to 30000 ms.
        if (mSeekWhenPrepared != 0 || mClipStart != 0) {
            WLog.i(TAG, " initSeek mSeekWhenPrepared: " + mSeekWhenPrepared);
            seekTo(mSeekWhenPrepared);
        }
    }

    @Override
    public void setVideoClips(int clipStart, int clipEnd) {
        // Example: clipStart 10000 and clipEnd 70000 give mClipStart 10000 and mClipEnd 60000.
        // Call it before preparing, because initSeek reads mClipStart in onPrepared.
        this.mClipStart = clipStart;
        this.mClipEnd = clipEnd - clipStart;
    }

    @Override
    public void setPlayType(PlayType type) {
        this.mPlayType = type;
    }

    @Override
    public void setVideoPath(final String path, final UrlProperty property) throws IllegalArgumentException {
        // Rejects null and any string of 7 characters or fewer. The length is measured before
        // trimming.
        if (null == path || 7 >= path.length()) {
            throw new IllegalArgumentException("url is wrong: " + path);
        }
        // The property is stored first because openVideo, reached through setVideoURI, reads it to
        // choose the player.
        urlProperty = property;
        setVideoURI(Uri.parse(path.trim()));
    }

    public void setVideoURI(Uri uri) {
        // With no surface yet, openVideo returns at once, and the stored URI is opened later from
        // surfaceCreated.
        mUri = uri;
        openVideo();
        requestLayout();
        invalidate();
    }

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            // Restarts the progress tick at once so the new position is reported without waiting a
            // full second. seekTo removed the pending tick.
            mHandler.removeMessages(VideoViewHandler.MSG_PROGRESS);
            mHandler.sendEmptyMessage(VideoViewHandler.MSG_PROGRESS);

            // Starts playback when the caller wants it, for example when the seek came from
            // initSeek after start() was requested before the player was ready.
            if (mTargetState == 4) {
                start();
            }
            PostOnSeekComplete(mp);
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            WLog.d(TAG, "onPrepared: " + mTargetState);
            // State 2 is set first so that the seekTo and start calls below pass
            // isInPlaybackState.
            setPlayerStatus(2);
            // A stop requested during preparation is honoured here: the player is released and the
            // target cleared, and no prepare-complete event is posted.
            if (needStopOnPrepared) {
                needStopOnPrepared = false;
                release(true);
            } else {
                mDuration = mMediaPlayer.getDuration();
                // The saved seek is issued before start, so playback begins at the restored
                // position.
                initSeek();

                if (mTargetState == 4) {
                    start();
                }
                PostOnPrepareComplete(mp);
            }
        }
    };

    @Override
    public int getVideoWidth() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoHeight();
        }
        return 0;
    }

    /**
     * Opens mUri on a fresh player bound to the current surface. It needs a surface, releases any
     * current player without clearing the target, builds a player, wires every listener, then
     * prepares asynchronously only from state 0 or 6; onPrepared carries on from there. Failures
     * from setDataSource go to mErrorListener, which may call this method again to retry.
     */
    private void openVideo() {
        // Without a surface there is nothing to display on; surfaceCreated calls this method again
        // once one exists.
        if (mSurfaceHolder == null) {
            return;
        }
        // 开启播放器的时候先暂停别的播放器
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        // Sent on every open, including retries started by the error listener.
        getContext().sendBroadcast(intent);

        // Passing false keeps mTargetState, so a start() requested earlier still applies when
        // onPrepared fires. It also resets the state to 0 when a player existed, which lets the
        // prepare branch below run.
        release(false);
        try {
            mCurrentBufferPercentage = 0;
            // release above always leaves the field null, so a new player is built on every open.
            if (mMediaPlayer == null) {
                if (urlProperty == null) {
                    mMediaPlayer = new MediaPlayer();
                } else {
                    // SYSTEM and DEFAULT share the plain player. ArcSoft wraps a WasuPlayer and
                    // routes its ad messages to mMessageListener. sony_mtk builds an MTKPlayer
                    // from this view's context.
                    switch (urlProperty.getPreferPlayer()) {
                        case SYSTEM:
                        case DEFAULT:
                            mMediaPlayer = new MediaPlayer();
                            break;
                        case ArcSoft:
                            WasuPlayer arcInstance = new WasuPlayer(WasuPlayer.PLAYER_TYPE_SYSTEM);
                            arcInstance.setOnMessageListener(mMessageListener);
                            mMediaPlayer = arcInstance;
                            break;
                        case sony_mtk:
                            mMediaPlayer = new MTKPlayer(getContext());
                            break;
                        default:
                            break;
                    }

                }
            }

            // Listeners are set on each new player, since a released player is never reused.
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);

            // With no URI the player is left built and wired but not prepared.
            if (mUri == null) {
                WLog.i(TAG, " openVideo mUri is null");
                return;
            }
            // Preparation starts only from state 0 or 6. release above sets 0 whenever it freed a
            // player, and resume() sets 0 before calling here.
            if (mCurrentState == 0 || mCurrentState == 6) {
                WLog.i(TAG, " openVideo mUri: " + mUri);
                mMediaPlayer.setDataSource(mUri.toString());
                mMediaPlayer.prepareAsync();
                // State 1 marks preparing. isInPlaybackState excludes it, so until onPrepared,
                // seekTo calls only store the position.
                setPlayerStatus(1);
                // 通知所有监听者开始播放
                PostOnStart(mMediaPlayer);
                PostOnPreparing(mMediaPlayer);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            WLog.i(TAG, " setDataSource exception " + ex);
            setPlayerStatus(-1);
            mTargetState = 0;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            WLog.i(TAG, " setDataSource exception " + ex);
            setPlayerStatus(-1);
            mTargetState = 0;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            PostOnError(mMediaPlayer, WError.makeError(WError.MODULE_MEDIA, WError.ERROR_NOT_READY), 0);
        }
    }

    /**
     * Every state change passes through here so listeners see each transition. The player passed
     * may be null, as it is right after release.
     */
    private void setPlayerStatus(int lStatus) {
        this.mCurrentState = lStatus;
        PostOnStatusChanged(mMediaPlayer, lStatus);
    }

    @Override
    public int getCurrentPosition() {
        // Returns the raw player position, which includes the clip offset, unlike the
        // clip-relative progress posted by the tick. Returns 0 outside playback states.
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /** 获取视频总长度 */
    @Override
    public int getDuration() {
        // Inside playback states it returns a cached positive value, or else asks the player and
        // caches the result. Outside them it stores -1 and returns it.
        if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }

    /** 获取广告播放总长度 */
    @Override
    public int getCurrentADDuration() {
        // Casts the player to WasuPlayer, the type openVideo builds for the ArcSoft preference.
        // Returns -1 when no player exists.
        if (mMediaPlayer != null) {
            return ((WasuPlayer) mMediaPlayer).getCurrentADSDuration();
        } else {
            return -1;
        }
    }

    /** 获取广告播放现在播到的长度 */
    @Override
    public int getCurrentADPosition() {
        // Uses the same cast as getCurrentADDuration and likewise returns -1 without a player.
        if (mMediaPlayer != null) {
            return ((WasuPlayer) mMediaPlayer).getCurrentADSPosition();
        } else {
            return -1;
        }
    }

    public double getBitrate() {
        return 0;
    }

    public double getFramesPerSecond() {
        return 0;
    }

    /**
     * Returns seconds as a fraction: 12345 ms gives 12.345. Like getCurrentPosition it includes
     * the clip offset, and any exception from the player yields 0.
     */
    public double getPosition() {
        if (null == mMediaPlayer || !isInPlaybackState()) {
            return 0;
        }
        try {
            int p = mMediaPlayer.getCurrentPosition();
            return p / 1000.0;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 设置视频缓存百分比
     */
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only stored; the value goes out with each progress tick rather than on every update.
            mCurrentBufferPercentage = percent;
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        // Sets state 6 and clears the target. PostOnCompletion then releases the player, which
        // broadcasts 0 and then 6 again, so listeners see 6, 0, 6. If the intercept listener
        // consumes the completion, the player is kept.
        public void onCompletion(MediaPlayer mp) {
            WLog.d(TAG, "onCompletion");
            setPlayerStatus(6);
            mTargetState = 0;
            PostOnCompletion(mp);
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        // Returns true in every branch, so the platform treats the error as handled and does not
        // also call the completion listener.
        public boolean onError(MediaPlayer mp, int what, int extra) {
            WLog.d(TAG, "onError: " + what + ";" + extra);
            switch (what) {
                // 这些错误先重试打开，最多两次后才上报
                case MediaPlayer.MEDIA_ERROR_IO:
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    // Example: the first failure sets the count to 1 and reopens, the second sets
                    // it to 2 and reopens, and the third resets it to 0, moves to -1 and reports.
                    // A reopen keeps the target, so a requested start still happens if a retry
                    // prepares.
                    if (errorRetryCount < 2) {
                        errorRetryCount++;
                        openVideo();
                    } else {
                        errorRetryCount = 0;
                        setPlayerStatus(-1);
                        mTargetState = 0;
                        PostOnError(mp, what, extra);
                    }
                    break;
                // Other error codes are reported at once, without a retry.
                default:
                    setPlayerStatus(-1);
                    mTargetState = 0;
                    PostOnError(mp, what, extra);
                    break;
            }
            return true;
        }
    };

    /**
     * Stops, resets and releases the player, then drops the field so later callbacks and getters
     * see null. With no player it does nothing, and mTargetState is left alone even when clearing
     * was asked.
     */
    private void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            WLog.d(TAG, "called release");
            // Stops only when playing. reset is allowed from any state, and it runs before release
            // frees the native resources.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // 释放的播放器不再回调 prepared，也不再从缓冲中恢复
            needStopOnPrepared = false;
            mHandler.removeMessages(VideoViewHandler.MSG_RESUME_AFTER_BUFFER);
            // Broadcast with a null player, because the field was cleared above.
            setPlayerStatus(0);
            // false keeps the caller's wish to play across a reopen, as openVideo needs; true
            // forgets it.
            if (cleartargetstate) {
                mTargetState = 0;
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void start() {
        WLog.i(TAG, " start isInPlaybackState(): " + isInPlaybackState());
        // Before the player is ready only the target is recorded, and onPrepared or onSeekComplete
        // calls start() again when it sees target 4.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            // Removing before sending keeps a single tick chain; otherwise each start would add
            // another one-second loop.
            mHandler.removeMessages(VideoViewHandler.MSG_PROGRESS);
            mHandler.sendEmptyMessage(VideoViewHandler.MSG_PROGRESS);
            setPlayerStatus(4);
        }
        mTargetState = 4;
    }

    @Override
    public void pause() {
        // When not playing, for example while preparing, only the target becomes 5, so onPrepared
        // will not start playback.
        if (isPlaying()) {
            mMediaPlayer.pause();
            // Ends the tick chain.
            mHandler.removeMessages(VideoViewHandler.MSG_PROGRESS);
            setPlayerStatus(5);
            PostOnPause(mMediaPlayer);
        }
        mTargetState = 5;
    }

    @Override
    public void resume(String uri) {
        WLog.i(TAG, " resume isInPlaybackState(): " + isInPlaybackState() + " mSeekWhenPrepared: " + mSeekWhenPrepared);
        // An empty or null URI keeps the previous source.
        if (!TextUtils.isEmpty(uri)) {
            mUri = Uri.parse(uri);
        }
        // Forcing state 0 lets openVideo prepare again. Target 4 makes onPrepared start playback,
        // after seeking to any position saved by suspend or surfaceDestroyed.
        setPlayerStatus(0);
        mTargetState = 4;
        // This tick returns at once because the state is no longer a playback state; start() or
        // onSeekComplete sends the next one.
        mHandler.removeMessages(VideoViewHandler.MSG_PROGRESS);
        mHandler.sendEmptyMessage(VideoViewHandler.MSG_PROGRESS);

        PostOnResume(mMediaPlayer);
        openVideo();
    }

    /** 跳转到定位点 */
    @Override
    public void seekTo(int msec) {
        // msec is clip-relative, and the player receives msec plus mClipStart. Example: clip start
        // 10000 and seekTo(5000) seek the player to 15000.
        WLog.i(TAG, " seekTo isInPlaybackState(): " + isInPlaybackState() + " msec: " + (msec + mClipStart) + " mCurrentState: " + mCurrentState);
        // Outside playback states the clip-relative position is kept for initSeek to apply after
        // preparation.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec + mClipStart);
            // The tick is paused during the seek and restarted by onSeekComplete.
            mHandler.removeMessages(VideoViewHandler.MSG_PROGRESS);
            mSeekWhenPrepared = 0;
            PostOnSeeking(mMediaPlayer);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public void stopPlayback() {
        // Observers hear the stop before the player is released, so they can still query it.
        PostOnStop(mMediaPlayer);
        // Arms the deferred stop only for a player still preparing that was opened from a surface
        // created more than once since attachment. Clearing surfaceJustCreated makes it arm once
        // per such surface.
        if (surfaceCreateCount > 1 && surfaceJustCreated && !needStopOnPrepared && isPreparing()) {
            needStopOnPrepared = true;
            surfaceJustCreated = false;
        }
        WLog.i(TAG, " stopPlayback()");
        // Clears the clip window and cached times, so a following clip must call setVideoClips
        // again.
        mCurrent = 0;
        mDuration = 0;
        mClipStart = 0;
        mClipEnd = 0;
        release(true);
    }

    @Override
    public void suspend() {
        WLog.d(TAG, "called suspend");
        // Saves the clip-relative position from the last tick, which is at most about a second
        // old. Example: mCurrent 40000 with mClipStart 10000 saves 30000. resume() later seeks
        // there after preparing.
        mSeekWhenPrepared = (mCurrent - mClipStart);
        release(true);
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return isInPlaybackState() && mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPreparing() {
        return (1 == mCurrentState);
    }

    @Override
    public boolean isInPlaybackState() {
        // Excludes error, idle, preparing and completed, leaving states 2 to 5, where position
        // queries, seeks and start are sent to the player.
        return (mMediaPlayer != null && mCurrentState != -1 && mCurrentState != 0 && mCurrentState != 1
                && mCurrentState != 6);
    }

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            WLog.i(TAG, "surfaceCreated CurrentState: " + mCurrentState + " TargetState:" + mTargetState);
            mSurfaceHolder = holder;
            // An existing player only needs the new surface. Without one, the stored URI is opened
            // now that a display exists.
            if (null != mMediaPlayer) {
                try {
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                } catch (IllegalStateException e) {
                    PostOnError(mMediaPlayer, WError.makeError(WError.MODULE_MEDIA, WError.ERROR_NOT_READY), 0);
                }
            } else {
                // Marked so stopPlayback can defer a stop until this open's preparation ends.
                surfaceJustCreated = true;
                surfaceCreateCount++;
                openVideo();
            }
            // Restarts playback interrupted by surfaceDestroyed. Because the player just opened is
            // usually still preparing, start() mostly records target 4 for onPrepared.
            if (mbNeedRestartPlay) {
                start();
                mbNeedRestartPlay = false;
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            WLog.i(TAG, "surfaceChanged w: " + w + " h: " + h + " CurrentState: " + mCurrentState + " TargetState:" + mTargetState);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {

            WLog.i(TAG, " surfaceDestroyed CurrentState: " + mCurrentState + " TargetState:" + mTargetState);
            // Cleared first so any openVideo call before the next surfaceCreated returns early.
            mSurfaceHolder = null;
            mHandler.removeMessages(VideoViewHandler.MSG_PROGRESS);
            if (isInPlaybackState()) {
                // Saves the clip-relative resume point, which the next open seeks to after
                // preparing.
                mSeekWhenPrepared = (mCurrent - mClipStart);
                WLog.i(TAG, " surfaceDestroyed mSeekWhenPrepared: " + mSeekWhenPrepared);
            }
            // Either running or merely requested counts, so a start asked for during preparation
            // also survives the surface loss.
            if (mCurrentState == 4 || mTargetState == 4) {
                mbNeedRestartPlay = true;
            }
            // The player is released along with its surface and reopened from surfaceCreated.
            release(true);
        }
    };

    /**
     * 缓冲时参数
     */
    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            String infoString = "";
            // The names only feed the log. Only the two buffering cases change state.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    infoString = "MEDIA_INFO_BAD_INTERLEAVING";
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    infoString = "MEDIA_INFO_BUFFERING_END";
                    // 缓冲结束后延迟 500ms 再恢复播放状态
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(VideoViewHandler.MSG_RESUME_AFTER_BUFFER), 500);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    infoString = "MEDIA_INFO_BUFFERING_START";
                    // Cancels a pending resume, so a quick end-then-start pair stays in state 3
                    // instead of being overwritten 500 ms later.
                    mHandler.removeMessages(VideoViewHandler.MSG_RESUME_AFTER_BUFFER);
                    setPlayerStatus(3);
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    infoString = "MEDIA_INFO_METADATA_UPDATE";
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    infoString = "MEDIA_INFO_NOT_SEEKABLE";
                    break;
                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    infoString = "MEDIA_INFO_UNKNOWN";
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    infoString = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                    break;
            }

            PostOnInfo(mp, what, extra);
            WLog.i(TAG, " OnInfoListener.onInfo what: " + infoString + " extra: " + extra);
            // Returning false leaves the info unhandled for the platform; listeners were already
            // told above.
            return false;
        }
    };

    private onMessageListener mMessageListener = new onMessageListener() {

        @Override
        public boolean onMessage(MediaPlayer mp, int what, int arg1, Object obj) {
            String infoString = "";

            switch (what) {
                case MESSAGE_INFO_AD_SINGLE_PLAY_END:
                    infoString = "MESSAGE_INFO_AD_SINGLE_PLAY_END";
                    PostOnAdStatusChanged(IMediaListener.AD_SINGLE_END, arg1, obj);
                    break;
                case MESSAGE_INFO_AD_SINGLE_PLAY_START:
                    infoString = "MESSAGE_INFO_AD_SINGLE_PLAY_START";
                    PostOnAdStatusChanged(IMediaListener.AD_SINGLE_START, arg1, obj);
                    break;
                case MESSAGE_INFO_ADVERTISEMENT_BEGIN:
                    infoString = "MESSAGE_INFO_ADVERTISEMENT_BEGIN";
                    PostOnAdStatusChanged(IMediaListener.AD_START, arg1, obj);
                    break;
                case MESSAGE_INFO_ADVERTISEMENT_END:
                    infoString = "MESSAGE_INFO_ADVERTISEMENT_END";
                    PostOnAdStatusChanged(IMediaListener.AD_END, arg1, obj);
                    break;
            }

            WLog.i(TAG, " OnMessageListener what:" + infoString);
            return false;
        }
    };

    /** 获取当前渲染视图 */
    @Override
    public View getMediaControl() {
        return this;
    }

    /**
     * Static, and holding the view weakly, so delayed messages still queued do not keep a
     * discarded view alive. Messages that arrive after the view is gone are dropped.
     */
    private static class VideoViewHandler extends Handler {

        private WeakReference<VideoView> viewRef = null;

        VideoViewHandler(VideoView videoView) {
            viewRef = new WeakReference<VideoView>(videoView);
        }

        /**
         * MSG_PROGRESS drives the one-second progress loop. MSG_RESUME_AFTER_BUFFER restores the
         * state after buffering ends.
         */
        public static final int MSG_PROGRESS = 1;
        public static final int MSG_RESUME_AFTER_BUFFER = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoView videoView = viewRef.get();
            if (null == videoView) {
                WLog.i(TAG, " handleMessage() outVideoView WeakReference is null");
                return;
            }
            videoView.handleMessage(msg);
        }
    }

    /**
     * Runs on the looper of the thread that built the view, since the handler was created there.
     */
    public void handleMessage(android.os.Message msg) {
        if (VideoViewHandler.MSG_PROGRESS == msg.what) {
            if (!isInPlaybackState()) {
                return;
            }
            // Positions before the clip start are raised to it, so progress is never negative:
            // player at 5000 with clip start 10000 gives progress 0.
            mCurrent = Math.max(mClipStart, mMediaPlayer.getCurrentPosition());
            // The duration is fetched again when it is unknown or was cleared by stopPlayback.
            if (mDuration <= 0) {
                mDuration = Math.max(0, getDuration());
            }
            // Example: duration 120000 and clip length 60000 give 60000, so progress is reported
            // against the clip.
            if (mClipEnd > 0) {
                mDuration = Math.min(mDuration, mClipEnd);
            }
            int progress = mCurrent - mClipStart;
            PostOnProgress(progress, mDuration, mCurrentBufferPercentage);

            // For non-VIDEO types, reaching the clipped duration stops playback. Both values must
            // be positive, so an unknown duration never triggers it.
            if (PlayType.VIDEO == mPlayType) {
                // 普通视频不在片段结尾处停止
            } else if (progress >= mDuration && progress > 0 && mDuration > 0) {
                stopPlayback();
                return;
            }

            // Reschedules only while playback is wanted, so pause or completion lets the chain
            // end.
            if (mTargetState == 4) {
                Message next = mHandler.obtainMessage(VideoViewHandler.MSG_PROGRESS);
                mHandler.sendMessageDelayed(next, 1000);
            }
        } else if (msg.what == VideoViewHandler.MSG_RESUME_AFTER_BUFFER) {
            // After buffering ends, the state becomes 4 if the caller wants playback and 5
            // otherwise.
            if (mTargetState == 4) {
                setPlayerStatus(4);
            } else {
                setPlayerStatus(5);
            }
        }
    }

    /* observer */

    /** 监听媒体播放情况 */
    public SparseArray<WeakReference<IMediaListener>> observersArray = new SparseArray<WeakReference<IMediaListener>>();

    @Override
    public void addObserver(IMediaListener observer) {
        // Keyed by hashCode, so adding the same observer twice is a no-op, and a second observer
        // with an equal hash code is not added.
        if (observersArray.get(observer.hashCode()) == null) {
            observersArray.put(observer.hashCode(), new WeakReference<IMediaListener>(observer));
        }
    }

    @Override
    public void removeObserver(IMediaListener observer) {
        // Removes by hash code, which drops whichever observer holds that key.
        observersArray.remove(observer.hashCode());
    }

    public void clearObservers() {
        observersArray.clear();
    }

    /**
     * Every Post method follows this pattern. The intercept listener sees the event first and, by
     * returning true, hides it from all observers. Observers whose weak references were cleared
     * are skipped but stay in the array.
     */
    private void PostOnStart(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onStart(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onStart(mp);
            }
        }
    };

    private void PostOnPreparing(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onPreparing(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onPreparing(mp);
            }
        }
    };

    protected void PostOnPrepareComplete(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onPrepareComplete(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onPrepareComplete(mp);
            }
        }
    }

    private void PostOnSeeking(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onSeeking(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onSeeking(mp);
            }
        }
    }

    private void PostOnSeekComplete(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onSeekComplete(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onSeekComplete(mp);
            }
        }
    }

    protected void PostOnProgress(final int position, final int duration, final int bufferPercentage) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onProgress(position, duration, bufferPercentage)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onProgress(position, duration, bufferPercentage);
            }
        }
    }

    private void PostOnPause(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onPause(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onPause(mp);
            }
        }
    }

    private void PostOnResume(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onResume(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onResume(mp);
            }
        }
    }

    private void PostOnStop(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onStop(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onStop(mp);
            }
        }
    }

    protected void PostOnCompletion(final MediaPlayer mp) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onCompletion(mp)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onCompletion(mp);
            }
        }
        // Release runs after observers are told, so they could still read the player. It
        // broadcasts 0, after which 6 is set again and the target cleared. An intercepted
        // completion returns before reaching this, keeping the player.
        release(true);
        setPlayerStatus(6);
        mTargetState = 0;
    }

    private void PostOnError(final MediaPlayer mp, final int what, final int extra) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onError(mp, what, extra)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onError(mp, what, extra);
            }
        }
    }

    private void PostOnInfo(final MediaPlayer mp, final int what, final int extra) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onInfo(mp, what, extra)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onInfo(mp, what, extra);
            }
        }
    }

    private void PostOnStatusChanged(final MediaPlayer mp, final int status) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onStatusChanged(mp, status)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onStatusChanged(mp, status);
            }
        }
    }

    /**
     * obj is accepted but not forwarded; listeners receive only the type and arg1.
     */
    protected void PostOnAdStatusChanged(final int type, final int arg1, final Object obj) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onAdStatusChanged(type, arg1)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onAdStatusChanged(type, arg1);
            }
        }
    }

    /**
     * Within this class it is reached only through postOnWasuError.
     */
    protected void PostOnWasuError(final int errorCode, final String message) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onWasuError(errorCode, message)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onWasuError(errorCode, message);
            }
        }
    }

    /**
     * Within this class it is reached only through postOnWasuPlayLimit.
     */
    protected void PostOnWasuPlayLimit(final int errorCode, final String message) {
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onWasuPlayLimit(errorCode, message)) {// 已拦截，不再通知观察者
                return;
            }
        }

        int iSize = observersArray.size();
        for (int i = 0; i < iSize; i++) {
            WeakReference<IMediaListener> weakReference = observersArray.valueAt(i);
            if (weakReference.get() != null) {
                weakReference.get().onWasuPlayLimit(errorCode, message);
            }
        }
    }

    @Override
    public void postOnStart() {
        PostOnStart(mMediaPlayer);
    };

    @Override
    public void postOnPreparing() {
        PostOnPreparing(mMediaPlayer);
    };

    @Override
    public void postOnPrepareComplete() {
        PostOnPrepareComplete(mMediaPlayer);
    }

    @Override
    public void postOnSeeking() {
        PostOnSeeking(mMediaPlayer);
    }

    @Override
    public void postOnSeekcomplete() {
        PostOnSeekComplete(mMediaPlayer);
    }

    @Override
    public void postOnPause() {
        PostOnPause(mMediaPlayer);
    }

    @Override
    public void postOnResume() {
        PostOnResume(mMediaPlayer);
    }

    @Override
    public void postOnStop() {
        PostOnStop(mMediaPlayer);
    }

    @Override
    public void postOnCompletion() {
        PostOnCompletion(mMediaPlayer);
    }

    /**
     * Reports the given player to listeners but still releases this view's own player.
     */
    public void postOnCompletion(MediaPlayer mp) {
        PostOnCompletion(mp);
    }

    public void postOnWasuError(int errorCode, String message) {
        PostOnWasuError(errorCode, message);
    }

    public void postOnWasuPlayLimit(int errorCode, String message) {
        PostOnWasuPlayLimit(errorCode, message);
    }
}
