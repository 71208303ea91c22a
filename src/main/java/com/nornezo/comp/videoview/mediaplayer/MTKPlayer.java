/*
 * Adapts a vendor MtkMediaPlayer to the standard android MediaPlayer API, so code that holds a
 * MediaPlayer drives the vendor stream player instead. Each overridden method forwards to the
 * wrapped instance behind a null guard, and the wrapper adds no state checks of its own, so the
 * order of calls follows the vendor player's own rules. Size and position getters turn any
 * exception into 0, while control methods let vendor exceptions reach the caller. Each listener
 * setter keeps the caller's listener in a field and registers an adapter on the vendor player, and
 * that adapter passes this wrapper to the callback instead of the vendor object.
 */
package com.nornezo.comp.videoview.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.mediatek.MtkMediaPlayer;
import com.nornezo.module.log.WLog;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 功能描述:加载MTK的播放器
 */

public class MTKPlayer extends MediaPlayer {

    /**
     * Every forwarded call goes to this vendor player, which is assigned once in the constructor.
     */
    private MtkMediaPlayer mPlayer;

    /**
     * Creates the vendor player and switches it to the stream player type before any data source
     * or display can be set on it.
     */
    public MTKPlayer(Context context) {
        mPlayer = new MtkMediaPlayer();

        if (mPlayer != null) {
            mPlayer.setPlayerType(MtkMediaPlayer.PlayerType.MTK_STREAM_PLAYER);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 when there is no player, and also when the vendor call throws. A query made in
        // an unsuitable state therefore reads as position 0 rather than failing.
        if (mPlayer == null) return 0;
        try {
            return mPlayer.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        // As with position, any vendor exception is swallowed, so a 0 duration can mean unknown as
        // well as empty.
        if (mPlayer == null) return 0;
        try {
            return mPlayer.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getVideoHeight() {
        // A 0 height can also mean the vendor call failed, so callers cannot tell a failed query
        // from a stream without video.
        if (mPlayer == null) return 0;
        try {
            return mPlayer.getVideoHeight();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        if (mPlayer == null) return 0;
        try {
            return mPlayer.getVideoWidth();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unlike the size and position getters, this has no try block, so an exception from the vendor
     * call reaches the caller.
     */
    @Override
    public boolean isLooping() {
        if (mPlayer == null) return false;
        return mPlayer.isLooping();
    }

    @Override
    public boolean isPlaying() {
        if (mPlayer == null) return false;
        return mPlayer.isPlaying();
    }

    /**
     * The null guard makes this a silent no-op only when there is no player. Otherwise
     * IllegalStateException and other vendor exceptions propagate unchanged, and the same holds
     * for stop, pause and the prepare methods.
     */
    @Override
    public void start() throws IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.pause();
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.prepare();
    }

    /**
     * Completion of asynchronous preparation arrives through the adapter that
     * setOnPreparedListener installs, which reports this wrapper as the prepared player.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.prepareAsync();
    }

    @Override
    public void release() {
        if (mPlayer == null) return;
        mPlayer.release();
    }

    @Override
    public void reset() {
        if (mPlayer == null) return;
        mPlayer.reset();
    }

    /**
     * The millisecond position is passed through unchanged, and completion is reported through the
     * seek-complete adapter below.
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.seekTo(msec);
    }
    @Override
    public void setAudioStreamType(int streamType) {
        if (mPlayer == null) return;
        mPlayer.setAudioStreamType(streamType);
    }

    /**
     * Each setDataSource overload forwards its arguments as given, so the accepted paths,
     * descriptors and URIs are those the vendor player accepts.
     */
    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.setDataSource(path);
    }


    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.setDataSource(fd);
    }


    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.setDataSource(fd, offset, length);
    }
    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mPlayer == null) return;
        mPlayer.setDataSource(context, uri);
    }

    /**
     * The surface holder goes straight to the vendor player, which renders into it.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mPlayer == null) return;
        WLog.d("JSPlayer","JSPlayer setDisplay");
        mPlayer.setDisplay(sh);
    }

    @Override
    public void setLooping(boolean looping) {
        if (mPlayer == null) return;
        mPlayer.setLooping(looping);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mPlayer == null) return;
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mPlayer == null) return;
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Holds the caller's listener. The adapter reads this field when the callback fires, so
     * calling the setter again replaces the target for later events.
     */
    private OnPreparedListener mOnPreparedListener;
    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        if (mPlayer == null) return;
        mOnPreparedListener = onPreparedListener;
        // The adapter swaps the vendor instance for MTKPlayer.this, so the listener receives the
        // same object it was registered on.
        mPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mOnPreparedListener.onPrepared(MTKPlayer.this);
            }
        });
    }
    private OnCompletionListener mOnCompletionListener;
    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        if (mPlayer == null) return;
        mOnCompletionListener = onCompletionListener;
        mPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mOnCompletionListener.onCompletion(MTKPlayer.this);
            }
        });
    }


    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        if (mPlayer == null) return;
        mOnBufferingUpdateListener = onBufferingUpdateListener;
        mPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mOnBufferingUpdateListener.onBufferingUpdate(MTKPlayer.this, percent);
            }
        });
    }

    /**
     * Width and height from the vendor callback are relayed unchanged with this wrapper as the
     * source.
     */
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        if (mPlayer == null) return;
        mOnVideoSizeChangedListener = onVideoSizeChangedListener;
        mPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(MTKPlayer.this, width, height);
            }
        });
    }
    private OnErrorListener mOnErrorListener;
    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        if (mPlayer == null) return;
        mOnErrorListener = onErrorListener;
        mPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The caller's boolean is returned to the vendor player as is, so the vendor's
                // handling of a handled or unhandled error stays unchanged.
                return mOnErrorListener.onError(MTKPlayer.this, what, extra);
            }
        });
    }
    private OnInfoListener mOnInfoListener;
    @Override
    public void setOnInfoListener(OnInfoListener onInfoListener) {
        if (mPlayer == null) return;
        mOnInfoListener = onInfoListener;
        mPlayer.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // As with errors, the what and extra codes and the returned boolean pass straight
                // through.
                return mOnInfoListener.onInfo(MTKPlayer.this, what, extra);
            }
        });
    }

    private OnSeekCompleteListener mOnSeekCompleteListener;
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        if (mPlayer == null) return;
        mOnSeekCompleteListener = onSeekCompleteListener;
        mPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mOnSeekCompleteListener.onSeekComplete(MTKPlayer.this);
            }
        });
    }
}
