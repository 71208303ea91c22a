package com.nornezo.base.mediaplayer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.nornezo.module.log.WLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Both handlers are built with the no-argument Handler constructor, so an instance must be created
 * on a thread that has a Looper, and all their messages are handled on that thread.
 */
@SuppressLint("HandlerLeak")
public class SystemMediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, IPlayerInterface {

    private static final String tag = "SystemMediaPlayer";
    /**
     * A zero delay still queues each event, so client listeners run on a later turn of the
     * handler's loop rather than inside the MediaPlayer callback.
     */
    private final static int MESSAGE_SEND_DELAYTIME = 0;
    /**
     * Message code for the position poll. It re-posts itself every 200 ms (50 ms after an ad is
     * prepared or a client seek completes), and pause, stop, seek, completion and release remove
     * it.
     */
    private static final int SOURCECHANGE_TIMEPOINT_CHECK = 256;
    /**
     * Handled by mRefreshHandler by running SetMultiDataSource(), as prepareAsync() does for a
     * multi-source URL.
     */
    private static final int SET_MULTI_DATASOURCE_FOR_DELAYED = 4097;// 延迟设置多视频flag
    /**
     * ParseUrl() treats any input containing this header as multi-source. It and the three ;field=
     * markers below split the string, and each value runs up to the next marker found or to the
     * end.
     */
    private static final String MULTISOURCE_URLHEADER_STRING = "multisource://mediaurl=";
    private static final String ADV_CONFIGFILE_START_STRING  = ";advpath=";
    private static final String MEDIA_DURATION_START_STRING  = ";mediaduration=";
    private static final String MEDIA_RESUMETIME_START_STRING = ";mediaresumetime=";

    private MediaPlayer m_MediaPlayer = null;//播放器
    /**
     * Created lazily by ParseAdvUrls() and dropped by resetParam(). GetValidADUrlList() does
     * nothing while it is null.
     */
    private ADXMLParser m_ADXmlParser = null;//广告信息解析器

    private Surface mSurface;


    /**
     * The ad break currently queued or playing. ResetNextADInfoSet() zeroes it in place, and an
     * iTotalDuration of 0 is read everywhere as no break.
     */
    private ContinuesADInfoSet mNextADInfoSet = null;//单次播放的广告信息集合

    private EventHandler mEventHandler;

    /**
     * Filled once per data source from the XML at mStrAdvFilePath. If it ends up null or empty,
     * ParseUrl() falls back to single-source playback.
     */
    private ADXMLParser.DstObject mOriginalADUrlList = null;//所有广告信息
    /**
     * Subset picked by ADXMLParser.GetValidADUrlList() in SetMultiDataSource(). GetNextADInfoSet()
     * searches only this list.
     */
    private ADXMLParser.DstObject mValidADUrlList = null;//内容广告开始播放时间戳之前的广告信息

    private String mStrMediaUrl;//主媒体视频地址
    private String mStrAdvFilePath;//广告配置文件地址
    private String mNextPlayUrl;//下一次播放的网络地址（可是广告也可能是主媒体视频）

    private int mMediaDuration = 0;//主媒体时长
    /**
     * In milliseconds. A value above 0 makes the next prepared main source seek here before
     * playing. It is also reused to return to the interrupted point after an ad break.
     */
    private int mMediaResumeTime = 0;//主媒体资源开始播放时间戳

    private boolean mbIsMultiSource = false;//是否为多视频源Url

    /**
     * Main-media position in ms, as last sampled by the poll, set by seekTo(), or seeded from the
     * resume time. It does not advance while an ad plays, so it keeps the point where the main
     * video was left.
     */
    private int mCurrentMediaPosition = 0;//主媒体资源当前播放时间戳
    /**
     * Consumed in onPrepared() and cleared in onSeekComplete() once the internal resume seek
     * lands.
     */
    private boolean mbNeedSeekBeforeStart = false;//是否需要在开始播放之前进行重定位

    /**
     * Written only by SetSourceType() and resetParam(). It decides how onPrepared(),
     * onCompletion(), onError() and the poll react.
     */
    private SOURCE_TYPE mCurrentSourceType = SOURCE_TYPE.SOURCE_TYPE_NULL;//当前为广告播放模式还是主资源播放模式
    /**
     * True from ReStartPlayer() until onPrepared(). While it is set, client start() calls are
     * ignored, because onPrepared() starts or announces the switched source itself.
     */
    private boolean mbReStartPlayer = false;//由于资源切换，重启播放
    /**
     * Set when the main media completes. From then on, an empty ad queue means the whole programme
     * is done rather than a return to the main video.
     */
    private boolean mbEndOfMedia = false;//主资源播放完毕
    private boolean mbStopBeCalled = false;//stop是否被调用
    /**
     * Separates client seeks, whose completion is forwarded, from the internal resume seek issued
     * in onPrepared().
     */
    private boolean mbSeekBeCalled = false;//seek（）是否被调用
    /**
     * While this is true the poll only re-arms itself every 100 ms, so no ad switch is decided on
     * a stalled position.
     */
    private boolean mbIsBuffering = false;//播放是否处于loading状态

    /**
     * Moves from NULL to WAIT_FORCHANGE when an upcoming break is found ahead of the position,
     * then to CHANGED once the player switches to it. seekTo() and stop() return it to NULL.
     */
    private CHANGE_FLAG mbSourceChangePointFlag = CHANGE_FLAG.CHANGE_FLAG_NULL;//判断资源切换时间戳是否已经到达

    /**
     * Position inside the current clip. GetADInfoSetPlayingPosition() adds it to the summed time
     * of the finished ads.
     */
    private int mClipPlayingTime = 0;//当前播放的广告 第多少毫秒
    private int mBufferingPercent = 0;//缓冲百分比
    /**
     * Taken only in SetSourceType(), around the write of mCurrentSourceType.
     */
    Lock mLock = new ReentrantLock();
    PLAYER_STATE mPlayerState = PLAYER_STATE.PLAYER_STATE_NULL;//播放器状态

    /**
     * Kept from the header-taking setDataSource overloads. ReStartPlayer() and
     * SetMultiDataSource() use the Context/Uri/headers form only when both this and mContext are
     * non-null.
     */
    Map<String, String> mHeaders = null;
    Context mContext = null;

    /**
     * Receives ad begin/end events through EventHandler. Per-clip start and end events are called
     * on it directly from GetADUrlFromNextADInfoSet() and UpdateADoffSet().
     */
    public onMessageListener mOnMessageListener = null;// 消息回调对象

    /**
     * Position poll that drives ad switching, running on the constructing thread's Looper.
     */
    protected Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // This guard runs before the switch, so while buffering a
            // SET_MULTI_DATASOURCE_FOR_DELAYED message is not handled either; only a fresh
            // position check is queued.
            if (mbIsBuffering) {

                mRefreshHandler.sendEmptyMessageDelayed(SOURCECHANGE_TIMEPOINT_CHECK, 100);

                return;

            }

            switch (msg.what) {
                case SOURCECHANGE_TIMEPOINT_CHECK:

                    // Drops duplicate checks, so only the one re-posted at the end of this case
                    // stays pending.
                    mRefreshHandler.removeMessages(SOURCECHANGE_TIMEPOINT_CHECK);

                    if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_MEDIA) {// 当前为媒体时

                        // Only the main video's clock is sampled here; during ads this value stays
                        // frozen.
                        mCurrentMediaPosition = m_MediaPlayer.getCurrentPosition();

                        mClipPlayingTime = mCurrentMediaPosition;

                        if (mbIsMultiSource) {

                            // Either a break lies at or ahead of the current position, or one was
                            // already marked as pending. Otherwise the else branch looks for the
                            // next one.
                            if ((null != mNextADInfoSet && 0 != mNextADInfoSet.iTotalDuration && mNextADInfoSet.iStartTime >= mCurrentMediaPosition) || (CHANGE_FLAG.CHANGE_FLAG_WAIT_FORCHANGE == mbSourceChangePointFlag)) {

                                // The switch happens once the position has reached the break's
                                // start but is still below start plus total duration. Example:
                                // with iStartTime 30000, iTotalDuration 15000 and the flag at
                                // WAIT_FORCHANGE, a sample at 29900 does nothing, a sample at
                                // 30050 switches, and a sample at 46000 would not.
                                if ((mNextADInfoSet.iStartTime <= mCurrentMediaPosition) && (-1 != mNextADInfoSet.iStartTime) && ((mNextADInfoSet.iTotalDuration + mNextADInfoSet.iStartTime) > mCurrentMediaPosition) && (CHANGE_FLAG.CHANGE_FLAG_WAIT_FORCHANGE == mbSourceChangePointFlag)) {

                                    // 媒体资源切换到广告，发广告开始播放消息
                                    SetSourceType(SOURCE_TYPE.SOURCE_TYPE_ADV);
                                    // Announces the break to the client through EventHandler
                                    // before the player is reset onto the first clip.
                                    Message message = new Message();
                                    message.what = MEDIA_MESSAGE;
                                    message.arg1 = onMessageListener.MESSAGE_INFO_ADVERTISEMENT_BEGIN;
                                    mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);

                                    // Marked before the restart, so a later poll cannot start the
                                    // same break twice.
                                    mbSourceChangePointFlag = CHANGE_FLAG.CHANGE_FLAG_CHANGED;
                                    try {
                                        // GetADUrlFromNextADInfoSet() also advances iListIndex and
                                        // reports the clip start to mOnMessageListener.
                                        ReStartPlayer(GetADUrlFromNextADInfoSet());
                                    } catch (Exception e) {
                                        WLog.e(tag, "ReStartPlayer to play adv failed: " + e.getMessage());
                                        e.printStackTrace();
                                        // A failed switch goes to onError(). With the source now
                                        // ADV, that returns to the main video at the saved
                                        // position.
                                        onError(m_MediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                                    }
                                }

                            } else if ((mNextADInfoSet == null) || (mNextADInfoSet.iStartTime != -1))// 目的：当配置文件中有起播广告或中插广告且不在时间戳点上时，进行维持
                            {
                                // 时间戳切换点，由于资源切换需要耗时，必须提前进行判断
                                GetNextADInfoSet(mCurrentMediaPosition);
                                // Only a break strictly later than the sampled position arms
                                // WAIT_FORCHANGE; the check above then fires when the position
                                // catches up.
                                if ((null != mNextADInfoSet) && (mNextADInfoSet.iStartTime > mCurrentMediaPosition))// 需要进行切换操作
                                {
                                    mbSourceChangePointFlag = CHANGE_FLAG.CHANGE_FLAG_WAIT_FORCHANGE;
                                }
                            }
                        }
                    } else// 当前为广告时
                    {
                        // While an ad plays only the clip-local time is tracked, which feeds
                        // getConfig(CURRENT_ADSPOSITION_ID).
                        mClipPlayingTime = m_MediaPlayer.getCurrentPosition();
                        WLog.d(tag, "SOURCE_TYPE_ADV 00001 mClipPlayingTime = " + mClipPlayingTime);
                    }

                    mRefreshHandler.sendEmptyMessageDelayed(SOURCECHANGE_TIMEPOINT_CHECK, 200);
                    break;
                case SET_MULTI_DATASOURCE_FOR_DELAYED:

                    mRefreshHandler.removeMessages(SET_MULTI_DATASOURCE_FOR_DELAYED);

                    // Starts loading the multi-source URL, as prepareAsync() would.
                    SetMultiDataSource();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One ad break. listAd holds the clips handed out in order by GetADUrlFromNextADInfoSet(), and
     * iListIndex is the next one to play. iCurrentOffSet is the summed playTime of the clips
     * already finished, and iTotalDuration the summed playTime of all. iStartTime is the
     * main-media time of the break; GetNextADInfoSet() handles -1 as a separate group.
     */
    class ContinuesADInfoSet {
        int iStartTime = 0;
        int iTotalDuration = 0;
        int iCurrentOffSet = 0;
        int iListIndex = 0;
        List<ADXMLParser.DstAd> listAd = null;
    }

    /**
     * The inner player and EventHandler are made once for the object's whole life. release() frees
     * the player but does not rebuild it.
     */
    public SystemMediaPlayer() {
        m_MediaPlayer = new MediaPlayer();
        mPlayerState = PLAYER_STATE.PLAYER_STATE_IDLE;
        mEventHandler = new EventHandler(m_MediaPlayer);

    }

    @Override
    public boolean setOnMessageListener(onMessageListener mOnMessageListener) {
        this.mOnMessageListener = mOnMessageListener;
        return true;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (holder != null) {
            mSurface = holder.getSurface();
            m_MediaPlayer.setDisplay(holder);

        } else {
            mSurface = null;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // A null surface is stored but not passed to the inner player.
        mSurface = surface;
        if (mSurface != null) {
            m_MediaPlayer.setSurface(mSurface);

        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        WLog.d(tag, "setDataSource(context,uri) in");
        // 递归调用URL判定过程
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {

        // An empty path throws IllegalArgumentException before any state is touched.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException();
        }

        // ParseUrl() fills mStrMediaUrl and the resume time and, for multi-source URLs, the ad
        // list.
        ParseUrl(path);

        // Cleared so that the next onCompletion() counts as a natural end, which lets it chain to
        // ads or the main video.
        mbStopBeCalled = false;

        if (mMediaResumeTime > 0) {// 若存在开始播放时间戳，则在服务器资源准备好后进行时间戳重定位的操作
            mbNeedSeekBeforeStart = true;
        }

        // Any earlier source is dropped here. For a multi-source URL nothing new is set until
        // prepareAsync().
        if (m_MediaPlayer != null)// 重置播放器，即清空所有状态与数据
            m_MediaPlayer.reset();


        // 根据资源类型设置资源地址（ADV Or MEDIA）
        if (!mbIsMultiSource) {
            // For a multi-source URL no source is given to the player here. prepareAsync() does
            // that via SetMultiDataSource(), so prepareAsync() rather than prepare() must follow.
            mNextPlayUrl = mStrMediaUrl;
            SetSourceType(SOURCE_TYPE.SOURCE_TYPE_MEDIA);
            WLog.d(tag, "setDataSource mNextPlayUrl = " + mNextPlayUrl);
            SetListeners();
            m_MediaPlayer.setDataSource(mNextPlayUrl);

        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException,
            IllegalArgumentException, IllegalStateException {

        // Descriptor sources skip URL parsing and leave the source type as it was. When that is
        // NULL, as after construction or stop(), onPrepared() starts playback at once and sends no
        // prepared event.
        SetListeners();
        m_MediaPlayer.setDataSource(fd);
    }

    @Override
    public void setDataSource(FileDescriptor fd,long offset, long length) throws IOException,
    IllegalArgumentException, IllegalStateException {
        SetListeners();
        m_MediaPlayer.setDataSource(fd,offset,length);
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {

        // Passed straight through. It does not load a multi-source URL; only prepareAsync() does
        // that.
        m_MediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {

        // A multi-source URL picks its first URL (an opening ad or the main video), and
        // SetMultiDataSource() calls prepareAsync() itself.
        if (mbIsMultiSource) {
            SetMultiDataSource();
        } else {
            m_MediaPlayer.prepareAsync();
        }
    }

    @Override
    public void start() throws IllegalStateException {

        WLog.d(tag, "start(): mbNeedSeekBeforeStart = " + mbNeedSeekBeforeStart);

        // A source switch is still preparing, and onPrepared() will start or announce the new
        // source, so a start now is ignored.
        if (mbReStartPlayer) {
            return;
        }

        MediaPlayerStart();
        mPlayerState = PLAYER_STATE.PLAYER_STATE_STARTED;
        // Begins the position poll that drives ad switching.
        mRefreshHandler.sendEmptyMessageDelayed(SOURCECHANGE_TIMEPOINT_CHECK, 200);
    }

    @Override
    public void stop() throws IllegalStateException {

        // resetParam() below then clears every parsed field, this flag included, so a new
        // setDataSource() is needed before playing again.
        mbStopBeCalled = true;
        mbIsBuffering = false;

        mRefreshHandler.removeMessages(SOURCECHANGE_TIMEPOINT_CHECK);

        mbSourceChangePointFlag = CHANGE_FLAG.CHANGE_FLAG_NULL;

        m_MediaPlayer.stop();

        mPlayerState = PLAYER_STATE.PLAYER_STATE_STOPPED;
        WLog.d(tag, "stop 00000001");

        resetParam();

    }

    @Override
    public void pause() throws IllegalStateException {

        // Stops the poll so no ad switch is decided while paused; start() re-arms it.
        m_MediaPlayer.pause();

        mRefreshHandler.removeMessages(SOURCECHANGE_TIMEPOINT_CHECK);
    }

    @Override
    public void setWakeMode(Context context, int mode) {

        m_MediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

        m_MediaPlayer.setScreenOnWhilePlaying(screenOn);

    }

    @Override
    public int getVideoWidth() {

        return m_MediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {

        return m_MediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {

        return m_MediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        // Seeks are ignored while an ad plays.
        if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_MEDIA) {// 只对主媒体资源进行重定位操作

            WLog.d(tag, "seekTo seek position = " + msec);
            mbSeekBeCalled = true;

            // The poll is halted until onSeekComplete() re-arms it 50 ms later.
            mRefreshHandler.removeMessages(SOURCECHANGE_TIMEPOINT_CHECK);

            // The reported position jumps to the target at once, before the seek lands.
            mCurrentMediaPosition = msec;
            // Forgets the queued break and the pending flag, so the next poll recomputes the
            // following break from the new position.
            ResetNextADInfoSet();

            mbSourceChangePointFlag = CHANGE_FLAG.CHANGE_FLAG_NULL;
            m_MediaPlayer.seekTo(msec);
            mPlayerState = PLAYER_STATE.PLAYER_STATE_PAUSED;
        }

    }

    @Override
    public int getCurrentPosition() {

        // Returns the cached main-media position, not the inner player's clock, so during ads it
        // stays at the interrupted point.
        return mCurrentMediaPosition;
    }

    @Override
    public int getDuration() {

        // Comes from the mediaduration URL field until the main media is prepared, then from the
        // inner player's duration.
        return mMediaDuration;
    }

    @Override
    public void release() {

        m_MediaPlayer.release();

        // Pending polls and queued client events are dropped, so none runs against the released
        // player.
        mRefreshHandler.removeCallbacksAndMessages(null);
        mEventHandler.removeCallbacksAndMessages(null);

        resetParam();

        // Client listeners are dropped; mOnMessageListener is left as set.
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mPlayerState = PLAYER_STATE.PLAYER_STATE_END;

    }

    @Override
    public void reset() {
        WLog.d(tag, "reset");
        // Unlike stop() and release(), this keeps the parsed URL, the ad state and any pending
        // position check.
        m_MediaPlayer.reset();
        mEventHandler.removeCallbacksAndMessages(null);
        mPlayerState = PLAYER_STATE.PLAYER_STATE_IDLE;
    }

    @Override
    public void setAudioStreamType(int streamtype) {

        m_MediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setLooping(boolean looping) {

        m_MediaPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {

        return m_MediaPlayer.isLooping();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

        m_MediaPlayer.setVolume(leftVolume, rightVolume);
    }


    /**
     * Delivers player events to the client listeners on the constructing thread's Looper. It
     * always passes the inner MediaPlayer, not this wrapper.
     */
    private class EventHandler extends Handler {// 与底层进行交互
        private MediaPlayer mAndMediaPlayer;

        @SuppressLint("HandlerLeak")
        public EventHandler(MediaPlayer mediaPlayer) {
            mAndMediaPlayer = mediaPlayer;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 is accepted silently.
                case 0:
                    break;
                case MEDIA_PREPARED:
                    if (mOnPreparedListener != null)
                        mOnPreparedListener.onPrepared(mAndMediaPlayer);
                    return;

                case MEDIA_PLAYBACK_COMPLETE:
                    if (mOnCompletionListener != null)
                        mOnCompletionListener.onCompletion(mAndMediaPlayer);
                    return;

                case MEDIA_BUFFERING_UPDATE:
                    if (mOnBufferingUpdateListener != null)
                        mOnBufferingUpdateListener.onBufferingUpdate(mAndMediaPlayer, msg.arg1);
                    return;

                case MEDIA_SEEK_COMPLETE:
                    if (mOnSeekCompleteListener != null)
                        mOnSeekCompleteListener.onSeekComplete(mAndMediaPlayer);
                    return;

                case MEDIA_SET_VIDEO_SIZE:
                    if (mOnVideoSizeChangedListener != null)
                        mOnVideoSizeChangedListener.onVideoSizeChanged(mAndMediaPlayer, msg.arg1, msg.arg2);
                    return;

                case MEDIA_ERROR:
                    WLog.e(tag, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    boolean error_was_handled = false;
                    if (mOnErrorListener != null) {
                        error_was_handled = mOnErrorListener.onError(mAndMediaPlayer, msg.arg1, msg.arg2);
                    }
                    // As with MediaPlayer itself, an error that no listener reports as handled is
                    // followed by a completion callback.
                    if (mOnCompletionListener != null && !error_was_handled) {
                        mOnCompletionListener.onCompletion(mAndMediaPlayer);
                    }
                    return;

                case MEDIA_INFO:
                    WLog.i(tag, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mAndMediaPlayer, msg.arg1, msg.arg2);
                    }

                    // The end of buffering clears the stored percent, so
                    // getCurrentBufferingPercent() reads 0 until the next update.
                    if (msg.arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mBufferingPercent = 0;
                    }

                    return;

                case MEDIA_MESSAGE:
                    if (mOnMessageListener != null) {
                        // Ad begin/end notices carry no extra object; per-clip notices reach
                        // mOnMessageListener directly elsewhere.
                        mOnMessageListener.onMessage(mAndMediaPlayer, msg.arg1, msg.arg2, null);
                    }
                    return;

                default:
                    WLog.e(tag, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Client listeners, each paired with the EventHandler message code that invokes it.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private static final int MEDIA_PREPARED = 1;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    private static final int MEDIA_BUFFERING_UPDATE = 3;

    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private static final int MEDIA_SEEK_COMPLETE = 4;

    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;

    private MediaPlayer.OnErrorListener mOnErrorListener;
    private static final int MEDIA_ERROR = 100;

    private MediaPlayer.OnInfoListener mOnInfoListener;
    private static final int MEDIA_INFO = 200;

    /**
     * Code for the ad begin/end events sent to mOnMessageListener.
     */
    private static final int MEDIA_MESSAGE = 1000;


    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {

        this.mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {

        this.mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {

        this.mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {

        this.mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {

        this.mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.mOnInfoListener = listener;
    }

    @Override
    public boolean isHardware() {

        // Reports hardware decoding unconditionally.
        return true;
    }

    @Override
    public void seekToSyncFrame(int timeNum) {
        // Bypasses the ad bookkeeping and mbSeekBeCalled, so onSeekComplete() does not forward a
        // seek-complete event for this seek.
        m_MediaPlayer.seekTo(timeNum);
        mPlayerState = PLAYER_STATE.PLAYER_STATE_PAUSED;
    }


    @Override
    public Bitmap captureFrame(int pixelFmt) {
        // Works from the current video size; a zero width or height makes Bitmap.createBitmap
        // throw.
        int width = getVideoWidth();
        int height = getVideoHeight();
        int arraySize = width * height;
        int size = 0;
        Bitmap.Config pixelConfig = Bitmap.Config.RGB_565;
        // Format 1 maps to ARGB_8888, at 4 bytes a pixel (hence the shift by 2), and format 4 to
        // RGB_565, at 2 bytes (shift by 1). For example, 1280 x 720 gives 921600 pixels, so
        // 3686400 or 1843200 bytes, which matches the bitmap's byte count as copyPixelsFromBuffer
        // needs.
        switch(pixelFmt){
            case 1:
                pixelConfig = Bitmap.Config.ARGB_8888;
                size = arraySize<<2;
                break;
            case 4:
                pixelConfig = Bitmap.Config.RGB_565;
                size = arraySize<<1;
                break;
            default:
                WLog.e(tag,"Unsupported pixel format");
                // Any other format yields null.
                return null;
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, pixelConfig);
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[size]);
        bmp.copyPixelsFromBuffer(byteBuffer);

        return bmp;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {

        // Stored before the branch. ReStartPlayer() uses the context only together with non-null
        // headers.
        this.mContext = context;
        this.mHeaders = headers;

        String inputUrl = uri.toString();

        // Plain URIs without headers reuse the String path. Content URIs and requests with headers
        // go through the Context overload of MediaPlayer.setDataSource.
        if (headers == null && !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {

            setDataSource(inputUrl);

        } else {

            mHeaders = headers;

            ParseUrl(inputUrl);

            mbStopBeCalled = false;

            if (mMediaResumeTime > 0) {// 若存在开始播放时间戳，则在服务器资源准备好后进行时间戳重定位的操作
                mbNeedSeekBeforeStart = true;
            }

            // Unlike setDataSource(String), this path records the IDLE state after the reset.
            m_MediaPlayer.reset();
            mPlayerState = PLAYER_STATE.PLAYER_STATE_IDLE;

            // 根据资源类型设置资源地址（ADV Or MEDIA）
            if (!mbIsMultiSource) {
                mNextPlayUrl = mStrMediaUrl;
                SetSourceType(SOURCE_TYPE.SOURCE_TYPE_MEDIA);
                Uri tmpUri = Uri.parse(mNextPlayUrl);

                WLog.d(tag, "setDataSource mNextPlayUrl = " + mNextPlayUrl);

                // Listeners are attached after the source here and before it in the String
                // overload; either way they are in place before preparing.
                m_MediaPlayer.setDataSource(mContext, tmpUri, mHeaders);

                SetListeners();
            }

        }
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException, IllegalArgumentException, IllegalStateException {

        // This overload signals an empty path with IllegalStateException, not
        // IllegalArgumentException.
        if (TextUtils.isEmpty(path))
            throw new IllegalStateException();

        if (headers == null) {
            // Without headers, the String path does the parsing and loading.
            setDataSource(path);

        } else {// 分别进行解析

            mHeaders = headers;

            ParseUrl(path);

            mbStopBeCalled = false;

            if (mMediaResumeTime > 0) {// 若存在开始播放时间戳，则在服务器资源准备好后进行时间戳重定位的操作
                mbNeedSeekBeforeStart = true;
            }

            m_MediaPlayer.reset();
            mPlayerState = PLAYER_STATE.PLAYER_STATE_IDLE;

            // 根据资源类型设置资源地址（ADV Or MEDIA）
            if (!mbIsMultiSource) {


                mNextPlayUrl = mStrMediaUrl;
                SetSourceType(SOURCE_TYPE.SOURCE_TYPE_MEDIA);
                Uri uri = Uri.parse(mNextPlayUrl);
                WLog.d(tag, "setDataSource mNextPlayUrl = " + mNextPlayUrl);

                m_MediaPlayer.setDataSource(mNextPlayUrl, mHeaders);

                SetListeners();
            }

        }
    }

    /**
     * No configuration file is used by this player; the call returns at once.
     */
    @Override
    public void setConfigFile(String path) {
        return;

    }

    /**
     * Also a no-op.
     */
    public void setConfigFileHWDecCap(String path) {
        return;

    }

    /**
     * Config values are ignored.
     */
    @Override
    public void setConfig(int cfgId, int value) {
    }

    /**
     * Fills value[0] for the two ad IDs, so the array then needs at least one slot. Other IDs
     * leave it untouched, and 0 is returned in every case.
     */
    @Override
    public int getConfig(int cfgId, int[] value) {

        WLog.d(tag, "getConfig in cfgId = " + cfgId);

        switch (cfgId) {

            case WasuPlayer.CURRENT_ADSDURATION_ID:
                WLog.d(tag, "getConfig in mNextADInfoSet = " + mNextADInfoSet);
                if (null != mNextADInfoSet) {
                    value[0] = mNextADInfoSet.iTotalDuration;
                } else {
                    value[0] = 0;
                }

                break;
            case WasuPlayer.CURRENT_ADSPOSITION_ID:
                // Position inside the whole break, not the current clip; it is 0 when no break is
                // queued.
                value[0] = GetADInfoSetPlayingPosition(mClipPlayingTime);
                break;
        }

        return 0;
    }

    @Override
    public int getCurrentBufferingPercent() {
        // The last percent from onBufferingUpdate(). It is reset to 0 at buffering end, stop and
        // release.
        return mBufferingPercent;
    }

    /**
     * Called after each data source is set, so every inner-player callback lands on this object
     * and never directly on client listeners.
     */
    protected void SetListeners() {// 初始化setlistener为对象

        m_MediaPlayer.setOnBufferingUpdateListener(this);
        m_MediaPlayer.setOnCompletionListener(this);
        m_MediaPlayer.setOnPreparedListener(this);
        m_MediaPlayer.setOnVideoSizeChangedListener(this);
        m_MediaPlayer.setOnInfoListener(this);
        m_MediaPlayer.setOnErrorListener(this);
        m_MediaPlayer.setOnSeekCompleteListener(this);

    }


    @Override
    public void onSeekComplete(MediaPlayer arg0) {

        // Any seek completion marks the state STARTED.
        mPlayerState = PLAYER_STATE.PLAYER_STATE_STARTED;
        if (!mbSeekBeCalled) {

            // An internal seek, such as the resume seek queued in onPrepared().
            if ((mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_MEDIA) && mbNeedSeekBeforeStart) {

                WLog.d(tag, "onSeekComplete");
                // Clearing both fields makes the resume happen only once; playback and the poll
                // then start without the client.
                mbNeedSeekBeforeStart = false;
                mMediaResumeTime = 0;

                MediaPlayerStart();
                mRefreshHandler.sendEmptyMessageDelayed(SOURCECHANGE_TIMEPOINT_CHECK, 200);
            }

        } else {

            WLog.d(tag, "onSeekComplete send message");
            // A client seek: forward it and, for main media, restart the poll that seekTo()
            // halted.
            mEventHandler.sendEmptyMessageDelayed(MEDIA_SEEK_COMPLETE, MESSAGE_SEND_DELAYTIME);
            mbSeekBeCalled = false;

            if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_MEDIA) {
                mRefreshHandler.sendEmptyMessageDelayed(SOURCECHANGE_TIMEPOINT_CHECK, 50);
            }
        }

    }


    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {

        // A failing ad is skipped. The client gets an ad-end notice, the source flips back to main
        // media, and the player reloads it, seeking to the interrupted position if that is above
        // 0.
        if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_ADV) {

            Message message = new Message();
            message.what = MEDIA_MESSAGE;
            message.arg1 = onMessageListener.MESSAGE_INFO_ADVERTISEMENT_END;
            mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);
            SetSourceType(SOURCE_TYPE.SOURCE_TYPE_MEDIA);

            mMediaResumeTime = mCurrentMediaPosition;// 广告出错后回到正片被打断的时间戳
            if (mMediaResumeTime > 0) {
                mbNeedSeekBeforeStart = true;
            }

            try {
                ReStartPlayer(mStrMediaUrl);
            } catch (Exception e) {
                e.printStackTrace();
                WLog.e(tag, "RestartPlayer failed: " + e.getMessage());
                // This nested call sees the MEDIA source and reports the error to the client, so
                // it does not recurse again.
                onError(m_MediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }

        } else {
            // Main-media errors go to the client through EventHandler and mark the ERROR state.
            Message message = Message.obtain();
            message.what = MEDIA_ERROR;
            message.arg1 = arg1;
            message.arg2 = arg2;
            WLog.d(tag, "onError send message arg1 = " + arg1 + ", arg2 = " + arg2);
            mPlayerState = PLAYER_STATE.PLAYER_STATE_ERROR; // set error state
            mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);
        }

        // Returning true tells MediaPlayer the error is handled, so it does not call
        // onCompletion() itself; EventHandler decides on the client's completion.
        return true;

    }


    @Override
    public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {

        Message message = Message.obtain();
        message.what = MEDIA_INFO;
        message.arg1 = arg1;
        message.arg2 = arg2;
        WLog.d(tag, "onInfo send message arg1 = " + arg1 + ", arg2 = " + arg2);

        switch (arg1) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:// 缓冲开始
                // Buffering start holds back poll decisions; see the guard in mRefreshHandler.
                mbIsBuffering = true;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:// 缓冲完毕
                // Falls into default, which only breaks.
                mbIsBuffering = false;
            default:
                break;
        }

        mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);

        return true;
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer player, int arg1, int arg2) {

        Message message = new Message();
        message.what = MEDIA_SET_VIDEO_SIZE;
        message.arg1 = arg1;
        message.arg2 = arg2;
        WLog.d(tag, "onVideoSizeChanged send message");
        mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);

    }


    @Override
    public void onCompletion(MediaPlayer mp) {


        mPlayerState = PLAYER_STATE.PLAYER_STATE_PLAYCOMPLETED;

        // Stops the poll; onPrepared(), onSeekComplete() or start() re-arm it for the next source.
        mRefreshHandler.removeMessages(SOURCECHANGE_TIMEPOINT_CHECK);

        WLog.d(tag, "onCompletion mCurrentSourceType = " + mCurrentSourceType);

        // For main media only the end flag is set. For an ad, the finished clip's time is folded
        // into the break offset and the clip is marked played.
        if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_MEDIA) {

            mbEndOfMedia = true;
        } else {

            UpdateADoffSet();
        }

        // A completion during stop goes straight to the client without chaining to another source.
        if (mbStopBeCalled) {// stop主动调用导致完成
            WLog.d(tag, "onCompletion send message");
            mEventHandler.sendEmptyMessageDelayed(MEDIA_PLAYBACK_COMPLETE, MESSAGE_SEND_DELAYTIME);

        } else// 自然播放完成
        {
            // The next clip of the current break, if any; fetching it also reports the clip start
            // to mOnMessageListener.
            String strUrl = GetADUrlFromNextADInfoSet();


            if (TextUtils.isEmpty(strUrl)) {

                // The main media had already ended, so the programme is over. If an ad was
                // playing, as in a break after the end, its end is announced first.
                if (mbEndOfMedia)// 正常播放完成
                {
                    WLog.d(tag, "onCompletion send message");

                    if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_ADV) {

                        Message message = new Message();
                        message.what = MEDIA_MESSAGE;
                        message.arg1 = onMessageListener.MESSAGE_INFO_ADVERTISEMENT_END;
                        mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);
                    }

                    mEventHandler.sendEmptyMessageDelayed(MEDIA_PLAYBACK_COMPLETE, MESSAGE_SEND_DELAYTIME);
                    mRefreshHandler.removeMessages(SOURCECHANGE_TIMEPOINT_CHECK);

                } else {

                    WLog.d(tag, "onCompletion change source from adv-->media");

                    // The break finished mid-programme, so return to the main video and resume at
                    // the frozen position. For example, a break armed at 30000 ms resumes the main
                    // video by seeking to that sampled point once it is prepared.
                    strUrl = mStrMediaUrl;


                    Message message = new Message();
                    message.what = MEDIA_MESSAGE;
                    message.arg1 = onMessageListener.MESSAGE_INFO_ADVERTISEMENT_END;
                    mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);
                    SetSourceType(SOURCE_TYPE.SOURCE_TYPE_MEDIA);

                    mMediaResumeTime = mCurrentMediaPosition;
                    if (mMediaResumeTime > 0) {//若存在开始播放时间戳，则在服务器资源准备好后进行时间戳重定位的操作
                        mbNeedSeekBeforeStart = true;
                    }

                }

            } else {

                // The main media ended and a break is still queued, so announce it and switch to
                // ads.
                if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_MEDIA) {


                    Message message = new Message();
                    message.what = MEDIA_MESSAGE;
                    message.arg1 = onMessageListener.MESSAGE_INFO_ADVERTISEMENT_BEGIN;
                    mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);

                    SetSourceType(SOURCE_TYPE.SOURCE_TYPE_ADV);
                }
            }

            // Either the next clip or the main video is loaded; the programme-over path leaves
            // strUrl empty and loads nothing.
            if (strUrl != null && !strUrl.isEmpty()) {
                try {
                    ReStartPlayer(strUrl);

                } catch (Exception e) {
                    WLog.e(tag, "RestartPlayer failed: " + e.getMessage());
                    e.printStackTrace();
                    onError(m_MediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);


                }

            }

        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        Message message = new Message();
        message.what = MEDIA_BUFFERING_UPDATE;
        message.arg1 = percent;
        // Kept for getCurrentBufferingPercent() as well as forwarded.
        mBufferingPercent = percent;
        mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        WLog.d(tag, "onPrepared in");
        // The switched source is ready, so client start() calls are honoured again.
        mbReStartPlayer = false;

        if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_ADV) {// 如果此时prepared代表为准备好的是广告（可能是起播广告，或者中插广告）

            // Ads start at once, with the poll re-armed after 50 ms to track clip time.
            MediaPlayerStart();
            mPlayerState = PLAYER_STATE.PLAYER_STATE_STARTED; // set
            // playing
            // state


            mRefreshHandler.sendEmptyMessageDelayed(SOURCECHANGE_TIMEPOINT_CHECK, 50);

        } else if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_MEDIA) {

                // Near the start (position at most 1000 ms), the client gets a prepared event and
                // starts playback itself. Further in, this is a resume after a break or a
                // resume-time URL, so playback starts here. Example: mediaresumetime=60000 seeds
                // the position at 60000, so start runs here and the seek below follows.
                if (mCurrentMediaPosition <= 1000) {// 目的 当重定位1s内准备好，同样设置为准备情况
                    WLog.d(tag, "onPrepared send message");
                    mEventHandler.sendEmptyMessageDelayed(MEDIA_PREPARED, MESSAGE_SEND_DELAYTIME);
                    mPlayerState = PLAYER_STATE.PLAYER_STATE_PREPARED; // set
                    // prepared
                    // state

                } else {
                    MediaPlayerStart();
                    mPlayerState = PLAYER_STATE.PLAYER_STATE_STARTED; // set
                    // playing
                    // state

                    mRefreshHandler.sendEmptyMessageDelayed(SOURCECHANGE_TIMEPOINT_CHECK, 200);
                }



            // Resume seek. onSeekComplete() treats it as internal, clears the need and starts the
            // poll.
            if ((mbNeedSeekBeforeStart)) {
                m_MediaPlayer.seekTo(mMediaResumeTime);
                mPlayerState = PLAYER_STATE.PLAYER_STATE_PAUSED;
            }

            // Replaces the duration parsed from the URL with the real one.
            mMediaDuration = m_MediaPlayer.getDuration();
        } else {
            // With no source type set, for example a FileDescriptor source after construction or
            // stop(), playback simply starts.
            MediaPlayerStart();
        }

    }


    protected void ParseUrl(String inputUrl) {

        // Null or empty input leaves all fields as they were.
        if (TextUtils.isEmpty(inputUrl)) {
            return;
        }

        ArrayList<Integer> arrayParsePosition = null;

        String strInputUrlDecode;
        String strAdvPath;
        String strMediaDur;
        String strMediaResuTime;
        int iInputUrlLength = inputUrl.length();
        int iMediaUrlPosition = -1;
        int iAdvPos = -1;
        int iMediaDurPos = -1;
        int iResuTimePos = -1;

        // The header may appear anywhere in the string; anything before it is ignored.
        if (inputUrl.contains(MULTISOURCE_URLHEADER_STRING)) {// 判断配置文件中头部是否存在

            mbIsMultiSource = true;

            iMediaUrlPosition = inputUrl.indexOf(MULTISOURCE_URLHEADER_STRING);

            // indexOf finds only the first occurrence of each marker.
            if (inputUrl.contains(ADV_CONFIGFILE_START_STRING)) {
                iAdvPos = inputUrl.indexOf(ADV_CONFIGFILE_START_STRING);
            }

            if (inputUrl.contains(MEDIA_DURATION_START_STRING)) {
                iMediaDurPos = inputUrl.indexOf(MEDIA_DURATION_START_STRING);
            }

            if (inputUrl.contains(MEDIA_RESUMETIME_START_STRING)) {
                iResuTimePos = inputUrl.indexOf(MEDIA_RESUMETIME_START_STRING);
            }


            int iNewPosition = 0;

            // 按出现位置排序，每个字段的值截止到下一个字段开始处
            arrayParsePosition = new ArrayList<>();
            if (iMediaUrlPosition != -1) {
                arrayParsePosition.add(iMediaUrlPosition);
            }
            if (iAdvPos != -1) {
                arrayParsePosition.add(iAdvPos);
            }
            if (iMediaDurPos != -1) {
                arrayParsePosition.add(iMediaDurPos);
            }
            if (iResuTimePos != -1) {
                arrayParsePosition.add(iResuTimePos);
            }
            // Sorting lets each field's value end where the next marker begins, whatever order the
            // fields come in.
            Collections.sort(arrayParsePosition);

            for (Integer iv = 0; iv < arrayParsePosition.size(); iv++) {
                iNewPosition = arrayParsePosition.get(iv);

                if ((-1 != iMediaUrlPosition) && (iNewPosition == iMediaUrlPosition)) {

                    int iLastPosition = (iv == (arrayParsePosition.size() - 1)) ? iInputUrlLength : arrayParsePosition.get(iv + 1);
                    strInputUrlDecode = inputUrl.substring(iMediaUrlPosition + MULTISOURCE_URLHEADER_STRING.length(), iLastPosition);
                    // Only the media URL is decoded; the ad path and numbers are used as written.
                    // The one-argument URLDecoder.decode uses the platform default charset.
                    mStrMediaUrl = URLDecoder.decode(strInputUrlDecode);
                    WLog.d(tag, "ParseUrl mStrMediaUrl = " + mStrMediaUrl);

                } else if ((-1 != iAdvPos) && iNewPosition == iAdvPos) {

                    int iLastPosition = (iv == (arrayParsePosition.size() - 1)) ? iInputUrlLength : arrayParsePosition.get(iv + 1);
                    strAdvPath = inputUrl.substring(iAdvPos + ADV_CONFIGFILE_START_STRING.length(), iLastPosition);
                    this.mStrAdvFilePath = strAdvPath;
                    WLog.d(tag, "ParseUrl mStrAdvFilePath = " + mStrAdvFilePath);

                } else if ((-1 != iMediaDurPos) && iNewPosition == iMediaDurPos) {

                    int iLastPosition = (iv == (arrayParsePosition.size() - 1)) ? iInputUrlLength : arrayParsePosition.get(iv + 1);
                    strMediaDur = inputUrl.substring(iMediaDurPos + MEDIA_DURATION_START_STRING.length(), iLastPosition);
                    // A non-numeric value throws NumberFormatException out of ParseUrl() and so
                    // out of setDataSource().
                    mMediaDuration = Integer.parseInt(strMediaDur.trim());
                    WLog.d(tag, "ParseUrl strMediaDur = " + strMediaDur);


                } else if ((-1 != iResuTimePos) && iNewPosition == iResuTimePos) {

                    int iLastPosition = (iv == (arrayParsePosition.size() - 1)) ? iInputUrlLength : arrayParsePosition.get(iv + 1);
                    strMediaResuTime = inputUrl.substring(iResuTimePos + MEDIA_RESUMETIME_START_STRING.length(), iLastPosition);
                    mMediaResumeTime = Integer.parseInt(strMediaResuTime.trim());

                    WLog.d(tag, "ParseUrl strMediaResuTime = " + strMediaResuTime);

                }
            }

            // Reads the ad XML now, so an unreadable or empty file turns the URL into
            // single-source playback just below.
            ParseAdvUrls();

            if (null == mOriginalADUrlList || mOriginalADUrlList.listInfo == null || mOriginalADUrlList.listInfo.size() == 0) {
                mbIsMultiSource = false;
            }

            // Seeds the reported position, so getCurrentPosition() and onPrepared() see the resume
            // point before any playback.
            if (mMediaResumeTime > 0) {
                mCurrentMediaPosition = mMediaResumeTime;
            }


        } else {
            // A plain URL is used whole. Duration and resume time keep their earlier values unless
            // stop() or release() cleared them.
            mbIsMultiSource = false;
            mStrMediaUrl = inputUrl;
        }
    }

    /**
     * Without an ad path nothing is parsed. Parse failures are logged and leave mOriginalADUrlList
     * as it was, which is null after a reset.
     */
    protected void ParseAdvUrls() {

        if (TextUtils.isEmpty(mStrAdvFilePath)) {
            return;
        }

        WLog.d(tag, "ParseAdvUrls advPath = " + mStrAdvFilePath);
        if (null == m_ADXmlParser)
            m_ADXmlParser = new ADXMLParser();

        try {
            mOriginalADUrlList = m_ADXmlParser.ParseADXml(mStrAdvFilePath);
        } catch (XmlPullParserException e) {

            WLog.e(tag, "m_ADXmlParser.ParseADXml failed 01, " + e.getMessage());

            e.printStackTrace();
        } catch (IOException e) {
            WLog.e(tag, "m_ADXmlParser.ParseADXml failed 02, " + e.getMessage());

            e.printStackTrace();
        }
    }

    /**
     * Non-positive times, an empty ad list or a missing parser leave mValidADUrlList unchanged.
     */
    private void GetValidADUrlList(int iCurMediaTime) {
        if (iCurMediaTime <= 0) {
            return;
        }

        if ((null == mOriginalADUrlList) || (null == mOriginalADUrlList.listInfo) || (mOriginalADUrlList.listInfo.size() == 0)) {
            return;
        }

        if (null == m_ADXmlParser)
            return;

        mValidADUrlList = m_ADXmlParser.GetValidADUrlList(iCurMediaTime, mOriginalADUrlList);

    }


    /*
     * 获取下次播放的广告集合
     * error:只能获取一个时间戳拥有连续集合，即不允许出现在同一时间戳拥有两个集合这种情况
     */
    private void GetNextADInfoSet(int iCurMediaTime) {

        // Without valid ads the previous set is kept as is. Otherwise the set is reused and
        // zeroed, so a search that finds nothing leaves iTotalDuration at 0, meaning no break.
        if ((null == mValidADUrlList) || (null == mValidADUrlList.listInfo) || mValidADUrlList.listInfo.size() == 0) {
            return;
        }

        if (mNextADInfoSet == null) {
            mNextADInfoSet = new ContinuesADInfoSet();
        }

        ResetNextADInfoSet();

        int iDuration = 0;
        int iStartTime = 0;// 在获取集合的时候设置
        boolean bHasGotSet = false;

        WLog.d(tag, "GetNextADInfoSet iCurMediaTime = " + iCurMediaTime);


        // When the last entry starts before the given time, only a leading group of -1 entries can
        // still be picked: all their ads, played or not, with iStartTime -1. Nothing is chosen
        // before any source type is set.
        if (mValidADUrlList.listInfo.get(mValidADUrlList.listInfo.size() - 1).startTime < iCurMediaTime) {

            if (mCurrentSourceType != SOURCE_TYPE.SOURCE_TYPE_NULL) {

                int iTimeStamp = mValidADUrlList.listInfo.get(0).startTime;

                if (iTimeStamp == -1) {


                    for (int i = 0; i < mValidADUrlList.listInfo.size(); i++) {
                        iTimeStamp = mValidADUrlList.listInfo.get(i).startTime;

                        if (iTimeStamp == -1) {// 只寻找第一个时间戳拥有的广告集合

                            if (!bHasGotSet) {
                                bHasGotSet = true;
                                iStartTime = -1;
                            }

                            for (int j = 0; j < mValidADUrlList.listInfo.get(i).listAd.size(); j++) {

                                ADXMLParser.DstAd tmpDstAd = mValidADUrlList.listInfo.get(i).listAd.get(j);
                                if (null == mNextADInfoSet.listAd) {
                                    mNextADInfoSet.listAd = new ArrayList<>();
                                }
                                iDuration += tmpDstAd.playTime;
                                mNextADInfoSet.listAd.add(tmpDstAd);

                            }

                        } else {
                            if (bHasGotSet) {
                                break;
                            }

                        }

                    }

                    if (iDuration > 0) {
                        mNextADInfoSet.iStartTime = iStartTime;
                        mNextADInfoSet.iTotalDuration = iDuration;
                    }
                }
            }

            return;
        }


        // On the first call (source type NULL, time 0 from SetMultiDataSource()), collects the
        // unplayed ads of the entries whose startTime equals the given time, stopping at the first
        // non-match after a hit.
        if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_NULL) {

            for (int i = 0; i < mValidADUrlList.listInfo.size(); i++) {

                int iTimeStamp = mValidADUrlList.listInfo.get(i).startTime;

                if (iTimeStamp == iCurMediaTime) {// 只寻找第一个时间戳拥有的广告集合

                    for (int j = 0; j < mValidADUrlList.listInfo.get(i).listAd.size(); j++) {

                        ADXMLParser.DstAd tmpDstAd = mValidADUrlList.listInfo.get(i).listAd.get(j);
                        if (!tmpDstAd.isPlaying) {
                            if (null == mNextADInfoSet.listAd) {
                                mNextADInfoSet.listAd = new ArrayList<>();
                            }
                            iDuration += tmpDstAd.playTime;
                            mNextADInfoSet.listAd.add(tmpDstAd);
                        }

                    }

                    if (!bHasGotSet && mNextADInfoSet.listAd != null && mNextADInfoSet.listAd.size() > 0) {
                        bHasGotSet = true;
                        iStartTime = iTimeStamp;
                    }

                } else {
                    if (bHasGotSet) {
                        break;
                    }

                }

            }
        } else if (mCurrentSourceType == SOURCE_TYPE.SOURCE_TYPE_MEDIA) {

            // During main media, collects unplayed ads of entries starting after the given time.
            // After the first contributing entry, later entries also starting after it are
            // appended until one at or before it is met. Example: entries at 0, 30000 and 60000
            // with time 25000 give one set starting at 30000 that holds the ads of both later
            // entries.
            for (int i = 0; i < mValidADUrlList.listInfo.size(); i++) {

                int iTimeStamp = mValidADUrlList.listInfo.get(i).startTime;

                WLog.d(tag, "GetNextADInfoSet SOURCE_TYPE_MEDIA iStartTime = " + iTimeStamp);

                if (iTimeStamp > iCurMediaTime) {

                    for (int j = 0; j < mValidADUrlList.listInfo.get(i).listAd.size(); j++) {

                        ADXMLParser.DstAd tmpDstAd = mValidADUrlList.listInfo.get(i).listAd.get(j);
                        if (!tmpDstAd.isPlaying) {
                            if (null == mNextADInfoSet.listAd) {
                                mNextADInfoSet.listAd = new ArrayList<>();
                            }
                            iDuration += tmpDstAd.playTime;
                            mNextADInfoSet.listAd.add(tmpDstAd);
                        }
                    }

                    if (!bHasGotSet && mNextADInfoSet.listAd != null && mNextADInfoSet.listAd.size() > 0) {
                        bHasGotSet = true;
                        iStartTime = iTimeStamp;
                    }

                } else {
                    if (bHasGotSet) {
                        break;
                    }

                }

            }

        }

        // A set is only published when its ads add up to more than 0 ms.
        if (iDuration > 0) {

            mNextADInfoSet.iStartTime = iStartTime;
            mNextADInfoSet.iTotalDuration = iDuration;
        }
    }


    /**
     * Source type changes go through here so they are logged and written under mLock.
     */
    private void SetSourceType(SOURCE_TYPE curSoureType) {

        WLog.d(tag, "SetSourceType curSoureType = " + curSoureType);
        mLock.lock();
        mCurrentSourceType = curSoureType;
        mLock.unlock();

    }

    /**
     * Hands out the clip at iListIndex, advances the index, and reports the clip's playTime and
     * verId to mOnMessageListener. It returns null when no break is queued or all clips have been
     * given out. Example: with three clips, successive calls return clips 0, 1 and 2, then null.
     */
    private String GetADUrlFromNextADInfoSet() {

        if ((null == mNextADInfoSet) || (mNextADInfoSet.iTotalDuration == 0)) {
            return null;
        }

        String strRet = null;
        int iIndex = mNextADInfoSet.iListIndex;
        int iTotalSize = mNextADInfoSet.listAd.size();
        ADXMLParser.DstAd tmpDstAd = null;

        if (iTotalSize <= iIndex) {
            return null;
        } else {
            tmpDstAd = mNextADInfoSet.listAd.get(iIndex);
            strRet = tmpDstAd.verSrc;
            if (mOnMessageListener != null) {
                mOnMessageListener.onMessage(m_MediaPlayer, onMessageListener.MESSAGE_INFO_AD_SINGLE_PLAY_START, tmpDstAd.playTime, tmpDstAd.verId);
            }

        }
        mNextADInfoSet.iListIndex++;

        return strRet;
    }

    /**
     * Closes the clip last handed out (iListIndex - 1): marks it played so later searches skip it,
     * adds its playTime to iCurrentOffSet and reports the clip end. It relies on
     * GetADUrlFromNextADInfoSet() having run at least once for this set.
     */
    private void UpdateADoffSet() {
        if ((null == mNextADInfoSet) || (mNextADInfoSet.iTotalDuration == 0)) {
            return;
        }

        int iIndex = mNextADInfoSet.iListIndex - 1;
        int iDuration = mNextADInfoSet.listAd.get(iIndex).playTime;
        String verId = mNextADInfoSet.listAd.get(iIndex).verId;
        mNextADInfoSet.listAd.get(iIndex).isPlaying = true;


        mNextADInfoSet.iCurrentOffSet += iDuration;
        mClipPlayingTime = 0;

        if (mOnMessageListener != null) {
            mOnMessageListener.onMessage(m_MediaPlayer, onMessageListener.MESSAGE_INFO_AD_SINGLE_PLAY_END, iDuration, verId);
        }
        WLog.d(tag, "UpdateADoffSet iDuration = " + iDuration + ", iCurrentOffSet = " + mNextADInfoSet.iCurrentOffSet);
    }

    /**
     * Example: after a first clip of 15000 ms (offset 15000), a second clip at 4000 ms gives
     * 19000.
     */
    private int GetADInfoSetPlayingPosition(int iClipPosition) {
        if ((null == mNextADInfoSet) || (mNextADInfoSet.iTotalDuration == 0)) {
            return 0;
        }

        return (mNextADInfoSet.iCurrentOffSet + iClipPosition);
    }

    /**
     * Switches the one inner player to another URL: reset, set the source, reattach listeners,
     * then prepare asynchronously. An empty URL is only logged, though the caller may already have
     * changed the source type.
     */
    private void ReStartPlayer(String strUrl) throws IOException, IllegalArgumentException,
            IllegalStateException {
        if (TextUtils.isEmpty(strUrl)) {
            WLog.e(tag, "ReStartPlayer failed for empty path");
            return;
        }

        mClipPlayingTime = 0;

        WLog.e(tag, "start mediaplayer reset");
        m_MediaPlayer.reset();

        mPlayerState = PLAYER_STATE.PLAYER_STATE_IDLE;
        if (mHeaders == null || mContext == null) {
            m_MediaPlayer.setDataSource(strUrl);
        } else {
            Uri uri = Uri.parse(strUrl);
            m_MediaPlayer.setDataSource(mContext, uri, mHeaders);
        }

        mPlayerState = PLAYER_STATE.PLAYER_STATE_INITIALIZED;

        SetListeners();

        mbStopBeCalled = false;
        // Blocks client start() until onPrepared() runs for this source.
        mbReStartPlayer = true;

        m_MediaPlayer.prepareAsync();
        mPlayerState = PLAYER_STATE.PLAYER_STATE_PREPARING;

        WLog.e(tag, "start mediaplayer prepareAsync");

    }

    /**
     * Zeroes the set in place rather than dropping it, so a total of 0 marks it empty for every
     * guard that checks it.
     */
    private void ResetNextADInfoSet() {

        if (null == mNextADInfoSet)
            return;

        mNextADInfoSet.iCurrentOffSet = 0;
        mNextADInfoSet.iListIndex = 0;
        mNextADInfoSet.iStartTime = 0;
        mNextADInfoSet.iTotalDuration = 0;
        mNextADInfoSet.listAd = null;

    }

    /**
     * Picks the first URL for a multi-source programme. When the source type is still NULL, as
     * after construction or stop(), GetNextADInfoSet(0) collects the ads set at time 0, and the
     * first of them plays after an ad-begin notice; otherwise the main video plays. Any failure
     * while setting or preparing the source is passed to onError().
     */
    private void SetMultiDataSource() {

        if (mbIsMultiSource) {
            GetValidADUrlList(36000000);// 获取有效广告列表
            // 获取有效视频资源集合
            if (null != mValidADUrlList && null != mValidADUrlList.listInfo && mValidADUrlList.listInfo.size() != 0) {
                GetNextADInfoSet(0);// 获取下一次播放的广告集合
                // 设置多资源
                if (null != mNextADInfoSet && (0 != mNextADInfoSet.iTotalDuration)) {
                    mNextPlayUrl = GetADUrlFromNextADInfoSet();

                    if (TextUtils.isEmpty(mNextPlayUrl)) {
                        mNextPlayUrl = mStrMediaUrl;
                        SetSourceType(SOURCE_TYPE.SOURCE_TYPE_MEDIA);
                    } else {
                        Message message = new Message();
                        message.what = MEDIA_MESSAGE;
                        message.arg1 = onMessageListener.MESSAGE_INFO_ADVERTISEMENT_BEGIN;
                        mEventHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAYTIME);

                        SetSourceType(SOURCE_TYPE.SOURCE_TYPE_ADV);

                    }
                } else {
                    mNextPlayUrl = mStrMediaUrl;

                    SetSourceType(SOURCE_TYPE.SOURCE_TYPE_MEDIA);
                }
            } else {

                mNextPlayUrl = mStrMediaUrl;

                SetSourceType(SOURCE_TYPE.SOURCE_TYPE_MEDIA);
            }
        }

        WLog.d(tag, "SetMultiDataSource mNextPlayUrl = " + mNextPlayUrl);
        try {

            mClipPlayingTime = 0;
            if (mHeaders == null || mContext == null) {
                m_MediaPlayer.setDataSource(mNextPlayUrl);
            } else {
                Uri uri = Uri.parse(mNextPlayUrl);
                m_MediaPlayer.setDataSource(mContext, uri, mHeaders);
            }

            mPlayerState = PLAYER_STATE.PLAYER_STATE_INITIALIZED;
            SetListeners();
            mbStopBeCalled = false;
            m_MediaPlayer.prepareAsync();

            mPlayerState = PLAYER_STATE.PLAYER_STATE_PREPARING;

            WLog.d(tag, "SetMultiDataSource call prepareAsync");

        } catch (Exception e) {
            e.printStackTrace();
            onError(m_MediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);


        }
    }

    /**
     * Clears everything derived from a data source; listeners, headers, context and surface
     * survive.
     */
    private void resetParam() {

        mClipPlayingTime = 0;
        mBufferingPercent = 0;

        m_ADXmlParser = null;
        mNextADInfoSet = null;

        mOriginalADUrlList = null;
        mValidADUrlList = null;

        mStrMediaUrl = null;
        mStrAdvFilePath = null;
        mNextPlayUrl = null;

        mMediaDuration = 0;
        mMediaResumeTime = 0;

        mbIsMultiSource = false;

        mCurrentMediaPosition = 0;
        mbNeedSeekBeforeStart = false;

        mCurrentSourceType = SOURCE_TYPE.SOURCE_TYPE_NULL;
        mbReStartPlayer = false;
        mbEndOfMedia = false;
        mbStopBeCalled = false;
        mbSeekBeCalled = false;
        mbIsBuffering = false;

        mbSourceChangePointFlag = CHANGE_FLAG.CHANGE_FLAG_NULL;

        mPlayerState = PLAYER_STATE.PLAYER_STATE_NULL;

    }

    /**
     * The single point where the inner player is started.
     */
    private void MediaPlayerStart() {

        m_MediaPlayer.start();
    }

    /**
     * Which URL the inner player holds: none decided yet, the main video, or an ad clip.
     */
    enum SOURCE_TYPE {
        SOURCE_TYPE_NULL,
        SOURCE_TYPE_MEDIA,
        SOURCE_TYPE_ADV,
    }

    /**
     * Progress of the next ad break; see mbSourceChangePointFlag.
     */
    enum CHANGE_FLAG {
        CHANGE_FLAG_NULL,
        CHANGE_FLAG_WAIT_FORCHANGE,
        CHANGE_FLAG_CHANGED,
    }

    /**
     * Tracks the MediaPlayer lifecycle as this wrapper drives it, ending in END after release() or
     * ERROR after a main-media error.
     */
    enum PLAYER_STATE {
        PLAYER_STATE_NULL,

        PLAYER_STATE_IDLE,

        PLAYER_STATE_INITIALIZED,

        PLAYER_STATE_PREPARING,

        PLAYER_STATE_PREPARED,

        PLAYER_STATE_STARTED,

        PLAYER_STATE_PAUSED,

        PLAYER_STATE_STOPPED,

        PLAYER_STATE_PLAYCOMPLETED,

        PLAYER_STATE_END,

        PLAYER_STATE_ERROR,
    }
}
