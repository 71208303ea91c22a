/*
 * Wraps a native media player behind a Java API modelled on the platform MediaPlayer, and keeps a
 * forward-only byte reader over a caller-supplied DataSource in readStream, seekStream,
 * seekStreamEx and skipStream, which share mInputStream and the mStream* fields. Native events
 * come in through postEventFromNative, are queued on EventHandler and turned into listener calls
 * on that handler's looper thread. Query methods make a native call that is expected to refresh a
 * result field through one of the private set* methods, then return that field only when the call
 * reports success. Nearly every public method first checks isEmulator() and, when it is true,
 * skips the native call and returns a fixed default. The usual order is construct, setDataSource,
 * prepare or prepareAsync, start, then reset or release.
 */
package com.mediatek.mmp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Metadata;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mediatek.AudioTrackInfo;
import com.mediatek.SubtitleAttr;
import com.mediatek.SubtitleTrackInfo;
import com.mediatek.dlna.object.ContentInputStream;
import com.mediatek.mmp.util.DivxChapInfo;
import com.mediatek.mmp.util.DivxDisplayInfo;
import com.mediatek.mmp.util.DivxDrmInfo;
import com.mediatek.mmp.util.DivxLastMemoryFilePosition;
import com.mediatek.mmp.util.DivxPlayListInfo;
import com.mediatek.mmp.util.DivxPositionInfo;
import com.mediatek.mmp.util.DivxTitleInfo;
import com.mediatek.mmp.util.MetaDataInfo;
import com.mediatek.mmp.util.PcmMediaInfo;
import com.mediatek.mmp.util.ThumbnailInfo;
import com.mediatek.mmp.util.VideoCodecInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import jcifs.smb.SmbFileInputStream;

/**
 * Each instance sets up its native player in the constructor and tears it down in release().
 * Listener fields are written by setters on the caller's thread and read by EventHandler on its
 * looper thread, with no synchronization between the two.
 */
public class MtkMediaPlayer {

    /**
     * Named values for the update_only argument of getMetadata, which passes it unchanged to
     * native_getMetadata.
     */
    public static final boolean METADATA_UPDATE_ONLY = true;
    public static final boolean METADATA_ALL = false;

    /**
     * Named values for the apply_filter argument of getMetadata, also passed unchanged to
     * native_getMetadata.
     */
    public static final boolean APPLY_METADATA_FILTER = true;
    public static final boolean BYPASS_METADATA_FILTER = false;

    /**
     * Each flag is a separate bit, so several can share one int; a rental that has expired would
     * be 0x0001 | 0x0002 = 0x0003.
     */
    public static final int DIVX_DRM_RENTAL         = 0x0001;
    public static final int DIVX_DRM_RENTAL_EXPIRED = 0x0002;
    public static final int DIVX_DRM_AUTH_ERROR     = 0x0004;
    public static final int DIVX_DRM_VER_ERROR      = 0x0008;

    // Error codes
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    /**
     * Error codes arrive as msg.arg1 of a MEDIA_ERROR event; handleMessage logs each one and
     * passes it unchanged to OnErrorListener.
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK =
                                200;

    // Info codes
    public static final int MEDIA_INFO_UNKNOWN = 1;
    /**
     * Info codes arrive as msg.arg1 of a MEDIA_INFO event; handleMessage leaves 700 out of its
     * generic log line, but every code, 700 included, still reaches OnInfoListener.
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public static final int MTK_MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public static final int MTK_MEDIA_INFO_STEP_DONE = 1003;
    public static final int MTK_MEDIA_INFO_VID_INFO_UPDATE = 1004;
    public static final int MTK_MEDIA_INFO_PIX_INFO_UPDATE = 1005;
    public static final int MTK_MEDIA_INFO_CHAP_CHANGED = 1006;
    public static final int MTK_MEDIA_INFO_TITLE_CHANGED = 1007;
    public static final int MTK_MEDIA_INFO_AV_IN_LOCK = 2001;
    public static final int MTK_MEDIA_INFO_TRACK_ADDED  = 3000;
    public static final int MTK_MEDIA_INFO_INTERRUPTED = 4000;
    /**
     * The codes from -5000 down to -5014 share one number space for info and error events: -5002
     * to -5004 get their own log line in the MEDIA_ERROR branch, -5000, -5001 and -5005 to -5008
     * in the MEDIA_INFO branch, and the rest get no special handling.
     */
    public static final int MEDIA_INFO_VIDEO_ENCODE_FORMAT_UNSUPPORT = -5000;
    public static final int MEDIA_INFO_AUDIO_ENCODE_FORMAT_UNSUPPORT = -5001;
    public static final int MEDIA_ERROR_FILE_NOT_SUPPORT = -5002;
    public static final int MEDIA_ERROR_FILE_CORRUPT = -5003;
    public static final int MEDIA_ERROR_OPEN_FILE_FAILED = -5004;
    public static final int MEDIA_INFO_3D_VIDEO_PLAYED = -5005;
    public static final int MEDIA_INFO_ON_REPLAY = -5006;
    public static final int MEDIA_INFO_POSITION_UPDATE = -5007;
    //AV only service notify
    public static final int MEDIA_INFO_AUDIO_ONLY_SERVICE = -5008;
    public static final int MTK_MEDIA_INFO_VIDEO_ONLY_SERVICE = -5009;
    public static final int MTK_MEDIA_INFO_SCRAMBLED_AUDIO_VIDEO_SERVICE = -5010;
    public static final int MTK_MEDIA_INFO_SCRAMBLED_AUDIO_CLEAR_VIDEO_SERVICE = -5011;
    public static final int MTK_MEDIA_INFO_SCRAMBLED_AUDIO_NO_VIDEO_SERVICE = -5012;
    public static final int MTK_MEDIA_INFO_SCRAMBLED_VIDEO_CLEAR_AUDIO_SERVICE = -5013;
    public static final int MTK_MEDIA_INFO_SCRAMBLED_VIDEO_NO_AUDIO_SERVICE = -5014;


    // video enc format
    public static final int VIDEO_ENCODE_FORMAT_MPEG1 = 0x0001;
    /**
     * Each video format takes its own bit, so a mask can hold several; MPEG2 plus H264 is 0x0002 |
     * 0x0008 = 0x000A.
     */
    public static final int VIDEO_ENCODE_FORMAT_MPEG2 = 0x0002;
    public static final int VIDEO_ENCODE_FORMAT_MPEG4 = 0x0004;
    public static final int VIDEO_ENCODE_FORMAT_H264 = 0x0008;
    public static final int VIDEO_ENCODE_FORMAT_RMVB = 0x0010;
    public static final int VIDEO_ENCODE_FORMAT_VC1 = 0x0020;
    public static final int VIDEO_ENCODE_FORMAT_DIVX = 0x0040;
    public static final int VIDEO_ENCODE_FORMAT_MOTION_JPEG = 0x0080;
    public static final int VIDEO_ENCODE_FORMAT_XVID = 0x0100;
    public static final int VIDEO_ENCODE_FORMAT_AVS = 0x0200;
    public static final int VIDEO_ENCODE_FORMAT_FLASH = 0x0400;

    // audio enc format
    public static final int AUDIO_ENCODE_FORMAT_LPCM = 0x0001;
    /**
     * The fifteen audio formats are separate bits from 0x0001 to 0x4000, so a full mask fits in
     * the low 15 bits of an int.
     */
    public static final int AUDIO_ENCODE_FORMAT_ADPCM =  0x0002;
    public static final int AUDIO_ENCODE_FORMAT_MP3 =  0x0004;
    public static final int AUDIO_ENCODE_FORMAT_MPEG1_LAYER1_2 =  0x0008;
    public static final int AUDIO_ENCODE_FORMAT_AC3 =  0x0010;
    public static final int AUDIO_ENCODE_FORMAT_AAC =  0x0020;
    public static final int AUDIO_ENCODE_FORMAT_HE_AAC =  0x0040;
    public static final int AUDIO_ENCODE_FORMAT_WMA =  0x0080;
    public static final int AUDIO_ENCODE_FORMAT_CDDA =  0x0100;
    public static final int AUDIO_ENCODE_FORMAT_REALAUDIO8_LBR =  0x0200;
    public static final int AUDIO_ENCODE_FORMAT_DD51 =  0x0400;
    public static final int AUDIO_ENCODE_FORMAT_DDPLUS =  0x0800;
    public static final int AUDIO_ENCODE_FORMAT_DTS_5_1 =  0x1000;
    public static final int AUDIO_ENCODE_FORMAT_DTS_HD =  0x2000;
    public static final int AUDIO_ENCODE_FORMAT_DRA =  0x4000;

    /**
     * Keys for setParameter; only the track-index key is used in this class, by
     * enableTimedTextTrackIndex and disableTimedText.
     */
    private static final int KEY_PARAMETER_TIMED_TEXT_TRACK_INDEX = 1000;
    private static final int KEY_PARAMETER_TIMED_TEXT_ADD_OUT_OF_BAND_SOURCE = 1001;

    /**
     * Used as a msg.what value rather than as an info code: handleMessage matches it in the switch
     * on msg.what and only logs it.
     */
    public static final int MEDIA_INFO_SUBTITLE_UPDATA = 900;

    // Event types posted from native code
    private static final int MEDIA_NOP = 0;
    /**
     * Values of msg.what that postEventFromNative queues; MEDIA_BUFFERING_UPDATE (3) has no case
     * of its own in handleMessage and falls into the default branch, while
     * MEDIA_BUFFERING_UPDATE_EX (10) drives the polling loop there.
     */
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_BUFFERING_UPDATE_EX = 10;
    private static final int MEDIA_TIMED_TEXT = 99;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;


    /**
     * Turns queued events into listener calls on the looper chosen by the constructor. It reads
     * the outer class's listener fields directly and passes its own mMediaPlayer as the player
     * argument of each callback.
     */
    private class EventHandler extends Handler {
        private MtkMediaPlayer mMediaPlayer;

        public EventHandler(MtkMediaPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            // A zero native context means no native player is left, so every queued event is
            // dropped with a warning instead of reaching a listener.
            if (mMediaPlayer.mNativeContext == 0) {
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "MtkMediaPlayer went away with unhandled events");
                return;
            }

            switch (msg.what) {
            case MEDIA_NOP:
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_NOP");
                break;

            case MEDIA_PREPARED:
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_PREPARED");
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(mMediaPlayer);
                return;

            case MEDIA_PLAYBACK_COMPLETE:
            {
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_PLAYBACK_COMPLETE");
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(mMediaPlayer);
                // Completion ends playback, so the wake lock and the keep-screen-on flag are
                // released after the listener has run.
                stayAwake(false);
                return;
            }

            // The buffer level is polled rather than pushed: each pass reads the percentage and,
            // while it is under 100, posts the same message again after 500 ms. A reading of 100
            // or more starts native playback and removes pending polls, which ends the loop.
            case MEDIA_BUFFERING_UPDATE_EX:
                int percent = 0;
                Message m = null;
                // On the emulator path the reading stays 0, so the loop keeps posting itself every
                // 500 ms until reset() clears the handler queue.
                if (isEmulator()) {
                    Log.i(TAG, "[Emulator] native_getBufferPercent() is called!");
                } else {
                    try {
                        percent = native_getBufferPercent();
                    } catch (Exception E) {
                        Log.i(TAG, "handleMessage(): Exception");
                        E.printStackTrace();
                    }
                }

                // Any reading of 100 or above counts as ready and is clamped to 100 before the
                // listener sees it.
                if (percent >= 100) //if ready
                {
                    try {
                        native_start();
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                    percent = 100;
                    // Removing every pending poll, including any left from an earlier loop, means
                    // none runs again after native playback has been started here.
                    MtkMediaPlayer.this.mEventHandler.removeMessages(
                        MEDIA_BUFFERING_UPDATE_EX);
                } else {
                    // 1.resend handleMessage() with value percent
                    // 2.called listener.onBufferingUpdate(mMediaPlayer, percent) with percent value
                    m = new Message(); // resend handleMessage()
                    m.what = MEDIA_BUFFERING_UPDATE_EX;

                    // The reported value never goes backwards: with 40 stored and a fresh reading
                    // of 30 the listener still gets 40, while a reading of 55 raises the stored
                    // value to 55.
                    if (percent > mPreBufferPercent) {
                        mPreBufferPercent = percent;
                    } else {
                        percent = mPreBufferPercent;
                        Log.w(TAG, "percent:" + percent);
                    }

                    // The repost goes to the same handler, so the next poll runs on this looper
                    // thread half a second later.
                    mEventHandler.sendMessageDelayed(m, 500);
                }
                if (mOnBufferingUpdateListener != null)
                    mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, percent);
                return;

            case MEDIA_SEEK_COMPLETE:
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_SEEK_COMPLETE");
                if (mOnSeekCompleteListener != null)
                    mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                return;

            case MEDIA_SET_VIDEO_SIZE:
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_SET_VIDEO_SIZE");

                if (mOnVideoSizeChangedListener != null)
                    mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
                return;

            case MEDIA_TIMED_TEXT:
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_TIMED_TEXT");

                // A null payload is passed to the listener as null text.
                if (mOnTimedTextListener != null) {
                    if (msg.obj == null) {
                        mOnTimedTextListener.onTimedText(mMediaPlayer, null);
                    } else if (msg.obj instanceof byte[]) {
                    }
                }
                return;

            case MEDIA_ERROR:
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_ERROR");
                Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                // Three file-level error codes get an extra named log line; every other code
                // appears only in the generic Error line above.
                if (msg.arg1 == MEDIA_ERROR_FILE_NOT_SUPPORT)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_ERROR_FILE_NOT_SUPPORT");
                else if (msg.arg1 == MEDIA_ERROR_FILE_CORRUPT)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_ERROR_FILE_CORRUPT");
                else if (msg.arg1 == MEDIA_ERROR_OPEN_FILE_FAILED)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_ERROR_OPEN_FILE_FAILED");

                // When no error listener is set, or it returns false, the error is treated as the
                // end of playback and OnCompletionListener is called; the wake state is cleared in
                // both cases.
                boolean error_was_handled = false;
                if (mOnErrorListener != null)
                    error_was_handled = mOnErrorListener.onError(
                        mMediaPlayer, msg.arg1, msg.arg2);
                if (mOnCompletionListener != null && ! error_was_handled)
                        mOnCompletionListener.onCompletion(mMediaPlayer);

                stayAwake(false);
                return;

            case MEDIA_INFO:
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_INFO");
                // Video-lagging info is kept out of this log line only; the listener call below
                // still receives it.
                if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING)
                    Log.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");

                if (msg.arg1 == MEDIA_INFO_VIDEO_ENCODE_FORMAT_UNSUPPORT)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_INFO_VIDEO_ENCODE_FORMAT_UNSUPPORT");
                else if (msg.arg1 == MEDIA_INFO_AUDIO_ENCODE_FORMAT_UNSUPPORT)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_INFO_AUDIO_ENCODE_FORMAT_UNSUPPORT");
                else if (msg.arg1 == MEDIA_INFO_BUFFERING_END)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_INFO_BUFFERING_END");
                else if (msg.arg1 == MEDIA_INFO_NOT_SEEKABLE)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_INFO_NOT_SEEKABLE");
                else if (msg.arg1 == MEDIA_INFO_3D_VIDEO_PLAYED)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_INFO_3D_VIDEO_PLAYED");
                else if (msg.arg1 == MEDIA_INFO_ON_REPLAY)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_INFO_ON_REPLAY");
                else if (msg.arg1 == MEDIA_INFO_POSITION_UPDATE)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_INFO_POSITION_UPDATE");
                else if (msg.arg1 == MEDIA_INFO_AUDIO_ONLY_SERVICE)
                    Log.i(TAG, "EventHandler::handleMessage(): " +
                        "receive MEDIA_INFO_AUDIO_ONLY_SERVICE");

                // The boolean returned by onInfo is not used.
                if (mOnInfoListener != null)
                    mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);

                return;

            // Subtitle update events stop here with a log line and reach no listener.
            case MEDIA_INFO_SUBTITLE_UPDATA:
                Log.w(TAG, "EventHandler::handleMessage(), " +
                    "receive MEDIA_INFO_SUBTITLE_UPDATA");

                return;

            // Unknown what values, MEDIA_BUFFERING_UPDATE among them, are logged as errors and
            // dropped.
            default:
                Log.e(TAG, "EventHandler::handleMessage(), " +
                    "Unknown message type " + msg.what);
                return;
            }
        }
    }

    /**
     * Role values for setPlayerRole, which passes them to the native player as plain ints.
     */
    public interface PlayerRole {
        public static final int ROLE_AUDIO_PLAYBACK = 0;
        public static final int ROLE_VIDEO_PLAYBACK = 1;
        public static final int ROLE_GET_METADATA = 2;
    }

    /**
     * Declaration order fixes each value's ordinal, 0 for AUTO through 8 for 16X9_COMBIND.
     */
    public static enum EnumVideoAspectRatio {
        E_VIDEO_ASPECT_RATIO_AUTO,
        E_VIDEO_ASPECT_RATIO_4X3,
        E_VIDEO_ASPECT_RATIO_16X9,
        E_VIDEO_ASPECT_RATIO_16X9_PILLARBOX,
        E_VIDEO_ASPECT_RATIO_4X3_PAN_SCAN,
        E_VIDEO_ASPECT_RATIO_4X3_LETTER_BOX,
        E_VIDEO_ASPECT_RATIO_16X9_PAN_SCAN,
        E_VIDEO_ASPECT_RATIO_4X3_COMBIND,
        E_VIDEO_ASPECT_RATIO_16X9_COMBIND
    };

    /**
     * Mode ints 0 to 5 for set3DVideoMode, in the same order as the list on native_set3DVideoMode.
     */
    public interface ThreeDimensionVideoMode {
        public static final int THREEDIMENSION_VIDEO_TAB_LE_T = 0;
        public static final int THREEDIMENSION_VIDEO_TAB_RE_T = 1;
        public static final int THREEDIMENSION_VIDEO_SBS_LE_L = 2;
        public static final int THREEDIMENSION_VIDEO_SBS_RE_L = 3;
        public static final int THREEDIMENSION_VIDEO_AF_LE_F  = 4;
        public static final int THREEDIMENSION_VIDEO_AF_RE_F  = 5;
    }


    /**
     * Created only by setWakeMode; while it is null, stayAwake still updates the screen-on state
     * but holds no lock.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * The surface keeps the screen on only while this flag and mStayAwake are both true and a
     * SurfaceHolder is set; updateSurfaceScreenOn applies that rule.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;

    /**
     * Stream-source state set by setDataSource(DataSource) and cleared by release(); readStream,
     * seekStream, seekStreamEx and skipStream each return 0 at once while mDataSource or
     * mInputStream is null.
     */
    private DataSource mDataSource = null;
    private InputStream mInputStream = null;
    /**
     * Starting size of mStreamReadBuffer, 262144 bytes; seekStream uses four times this, 1048576
     * bytes, as the largest forward gap it closes by skipping on the open stream instead of
     * reopening.
     */
    private static final int STREAM_BUF_SIZE = 256 * 1024;
    /**
     * readStream replaces it with a bigger array when a request exceeds mStreamReadBufferSize and
     * never makes it smaller.
     */
    private byte[] mStreamReadBuffer = null;
    private int mStreamReadBufferSize = 0;
    /**
     * Offset of the next byte to be read, counted from the start of the source; every read, skip
     * and reopen updates it.
     */
    private long mStreamCurPos = 0;
    /**
     * Total length reported by the DataSource; the end-relative branch of both seek methods acts
     * only when it is greater than zero.
     */
    private long mStreamSize = 0;
    /**
     * whence codes for the seek methods; any other value means an offset from the end, resolved as
     * mStreamSize plus a negative offset.
     */
    private static final int SEEK_BEGIN = 1;
    private static final int SEEK_CUR = 2;
    private boolean mStreamSeekable = true;
    /**
     * Highest percentage the buffering poll has seen; the poll reports this value whenever a new
     * reading is not higher.
     */
    private int mPreBufferPercent;

    private DataSourceMetadata mDataSourceMetadata;

    @SuppressWarnings("unused")
    private static final int INVOKE_ID_GET_TRACK_INFO = 1;
    @SuppressWarnings("unused")
    private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE = 2;
    @SuppressWarnings("unused")
    private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE_FD = 3;
    @SuppressWarnings("unused")
    private static final int INVOKE_ID_SELECT_TRACK = 4;
    @SuppressWarnings("unused")
    private static final int INVOKE_ID_DESELECT_TRACK = 5;
    @SuppressWarnings("unused")
    private static final int INVOKE_ID_SET_VIDEO_SCALE_MODE = 6;

    /**
     * Request codes that each wrapper writes right after the interface token, followed by that
     * wrapper's own arguments; the reply is then read in the fixed layout that wrapper expects for
     * its code.
     */
    private static final int INVOKE_ID_SET_DIVX_DRM_INFO            = 12288;
    private static final int INVOKE_ID_GET_DIVX_DRM_INFO            = 12289;
    private static final int INVOKE_ID_GET_DIVX_TITLE_INFO          = 12290;
    private static final int INVOKE_ID_SET_DIVX_TITLE_INFO          = 12291;
    private static final int INVOKE_ID_GET_DIVX_CHAP_INFO           = 12292;
    private static final int INVOKE_ID_SET_DIVX_CHAP_INFO           = 12293;
    private static final int INVOKE_ID_GET_DIVX_PLAYLIST_INFO       = 12294;
    private static final int INVOKE_ID_SET_DIVX_PLAYLIST_INFO       = 12295;
    private static final int INVOKE_ID_GET_DIVX_TITLE_NUM           = 12296;
    private static final int INVOKE_ID_GET_DIVX_POS_INFO            = 12297;
    private static final int INVOKE_ID_SET_NAV_BTN_INFO             = 12298;
    private static final int INVOKE_ID_GET_NAV_DISP_INFO            = 12299;
    private static final int INVOKE_ID_GET_FILE_ID                  = 12300;
    private static final int INVOKE_ID_GET_FILE_POS                 = 12301;
    private static final int INVOKE_ID_SET_FILE_POS                 = 12302;

    /**
     * Source kinds recorded from DataSource.getSourceType(); cancelRead acts only for
     * DATA_SOURCE_TYPE_DLNA and DATA_SOURCE_TYPE_SAMBA.
     */
    private static final int DATA_SOURCE_TYPE_LOCAL = 0;
    private static final int DATA_SOURCE_TYPE_DLNA = 1;
    private static final int DATA_SOURCE_TYPE_SAMBA = 2;
    private static final int DATA_SOURCE_TYPE_BESTV = 3;
    /**
     * Keeps its earlier value when getSourceType() returns a kind not matched in
     * setDataSource(DataSource), because that chain of checks has no final else.
     */
    private int mDataSourceType = 0;



    /**
     * Speed codes sent to native_setPlayMode: fast rates are 100000 times the factor (FF_4X is
     * 400000, 1X is 100000), slow rates are 100 times the divisor (SF_1_4X is 400), and reverse
     * rates are the same magnitudes made negative.
     */
    private static final int PLYER_CTRL_SPEED_FR_64X = -6400000;
    private static final int PLYER_CTRL_SPEED_FR_32X = -3200000;
    private static final int PLYER_CTRL_SPEED_FR_16X = -1600000;
    private static final int PLYER_CTRL_SPEED_FR_8X = -800000;
    private static final int PLYER_CTRL_SPEED_FR_4X = -400000;
    private static final int PLYER_CTRL_SPEED_FR_2X = -200000;
    private static final int PLYER_CTRL_SPEED_ZERO = 0;
    private static final int PLYER_CTRL_SPEED_1X = 100000;
    private static final int PLYER_CTRL_SPEED_FF_2X = 200000;
    private static final int PLYER_CTRL_SPEED_FF_4X = 400000;
    private static final int PLYER_CTRL_SPEED_FF_8X = 800000;
    private static final int PLYER_CTRL_SPEED_FF_16X = 1600000;
    private static final int PLYER_CTRL_SPEED_FF_32X = 3200000;
    private static final int PLYER_CTRL_SPEED_FF_64X = 6400000;
    private static final int PLYER_CTRL_SPEED_SF_1_2X = 200;
    private static final int PLYER_CTRL_SPEED_SF_1_4X = 400;
    private static final int PLYER_CTRL_SPEED_SF_1_8X = 800;
    private static final int PLYER_CTRL_SPEED_SF_1_16X = 1600;
    private static final int PLYER_CTRL_SPEED_SF_1_32X = 3200;
    private static final int PLYER_CTRL_SPEED_SR_1_2X = -200;
    private static final int PLYER_CTRL_SPEED_SR_1_4X = -400;
    private static final int PLYER_CTRL_SPEED_SR_1_8X = -800;
    private static final int PLYER_CTRL_SPEED_SR_1_16X = -1600;
    private static final int PLYER_CTRL_SPEED_SR_1_32X = -3200;

    /**
     * Zero means there is no native player; EventHandler checks it before dispatching any event.
     */
    private int mNativeContext; // accessed by native methods
    private int mNativeSurfaceTexture; // accessed by native methods
    @SuppressWarnings("unused")
    private int mListenerContext; // accessed by native methods
    private SurfaceHolder mSurfaceHolder;
    /**
     * Left null only when neither the constructing thread nor the main thread has a looper;
     * postEventFromNative then drops every event.
     */
    private EventHandler mEventHandler;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnTimedTextListener mOnTimedTextListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * Result holders written by the private set* methods and returned by the matching get*
     * methods; each write replaces the object rather than updating it, so an earlier returned
     * object keeps its old values.
     */
    private MetaDataInfo mMetaDataInfo;

    private SubtitleTrackInfo mSubtitleTrackInfo;
    private SubtitleTrackInfo[] mSubtitleTrackInfoArray;
    private VideoCodecInfo[] mVideoCodecInfoArray;
    private VideoCodecInfo mVideoCodecInfo;

    private static final String TAG = "MtkMediaPlayer_Mtk";
    /**
     * Interface token written first into every request parcel, both by newRequest and by the
     * invoke wrappers near the end of the class.
     */
    private static final String IMEDIA_PLAYER = "android.media.IMtkMediaPlayer";
    static {
        System.loadLibrary("mediaplayer_mtk");

        if (!isEmulator()) {
            native_init();
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    // wrapped native_setVideoSurface() for emulator can not handle it.
    private native void native_setVideoSurface(Surface surface);

    /**
     * The wrappers below share this shape: when isEmulator() is true they log and return without
     * touching native code.
     */
    private void wrapper_setVideoSurface(Surface surface) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setVideoSurface() is called!");
            return;
        }

        native_setVideoSurface(surface);
    }

    private native void native_setVideoRect(int left, int top, int right, int bottom);

    private void wrapper_setVideoRect(int left, int top, int right, int bottom) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setVideoRect() is called!");
            return;
        }
        native_setVideoRect(left, top, right, bottom);
    }

    private native void native_setPcmFlag();

    private native void native_setDataSourceByInputStream();

    private native void native_start() throws IllegalStateException;

    private native void native_stop() throws IllegalStateException;

    private native void native_pause() throws IllegalStateException;

    private native boolean native_getAudioTrackInfo(boolean update_only);

    private native int native_getAllAudioTrackInfo(boolean update_only);

    private native int native_getAllVideoTrackInfo();

    private native boolean native_getMetaDataInfo();

    private native boolean native_getVideoCodecInfo();

    private native byte[] native_getEmbeddedPicture(int type);

    private native void native_setPcmMediaInfo(PcmMediaInfo pcmInfo);

    private native boolean native_ifMP3Media();

    private native boolean native_getDivxDRMInfo(int ui4_Item);

  /**
   * Replaces mVideoCodecInfo with a new object built from the six values; getVideoInfo returns it
   * once native_getVideoCodecInfo reports true.
   */
  private void setVideoCodecInfo(
      int videoConntPrsInx,
      int videoSubPrsInx,
      int videoConntIdx,
      int videoSubIdx,
      int videoCodec,
      int audioCodec
      ) {
      Log.i(TAG, "setVideoCodecInfo(): occur, called from JNI");
      mVideoCodecInfo = new VideoCodecInfo(
          videoConntPrsInx,
          videoSubPrsInx,
          videoConntIdx,
          videoSubIdx,
          videoCodec,
          audioCodec);
    }

    /**
     * Fills mStreamReadBuffer from index 0 with up to size bytes and returns the count read: 0
     * when the stream is missing or ends at once, a partial count when it ends early, and -2 on an
     * IOException. It makes at most three read calls, so a slow stream can give fewer than size
     * bytes without having ended; asking for 1000 and getting 400, 300 and 200 returns 900.
     * mStreamCurPos moves forward by every read.
     */
    private int readStream(int size) {
        int len = 0;
        int result = 0;
        int count = 0;
        Log.i(TAG, "read Enter size=" + size);
        if (mDataSource == null || mInputStream == null) {
            Log.e(TAG, "readStream(): mDataSource==null");
            return 0;
        }

        // A larger request replaces the buffer and drops its old contents; a 300000-byte request
        // against the initial 262144 bytes allocates a new 300000-byte array and raises
        // mStreamReadBufferSize to match.
        if (size > mStreamReadBufferSize) {
            Log.i(TAG, " size > mStreamReadBufferSize");
            mStreamReadBufferSize = size;
            mStreamReadBuffer = new byte[mStreamReadBufferSize];
        }

        try {
            do {
                Log.i(TAG, "Before read ");
                len = mInputStream.read(mStreamReadBuffer, result, size - result);
                Log.i(TAG, "After read ");
                // End of stream, or a read that returns nothing, ends the call with whatever has
                // been collected so far, which may be 0.
                if (len <= 0) {
                    Log.i(TAG, "read(" + size + "): ret<=0, result=" + result);
                    Log.i(TAG, "Read Leave 1\n");
                    return result;
                }
                mStreamCurPos += len;
                Log.i(TAG, "mStreamCurPos = " + mStreamCurPos + "\n");
                result += len;
                if (result == size) {
                    Log.i(TAG, "result == size break");
                    break;
                }

                Log.i(TAG, "loopcount " + count);

                // count is 0, 1 and 2 after the first, second and third reads, so this test stops
                // the loop after the third; the while condition is always true, because ++count is
                // never zero or negative here.
                if (count >= 2) {
                    Log.i(TAG , "loopcount >=5 break");
                    break;
                }
            }while((++count) >0); // loop 3 times
        } catch (IOException e) {
            // The -2 result lets a caller tell a read error from end of stream, which returns 0 or
            // a partial count; bytes read before the error have already advanced mStreamCurPos.
            result = -2;
            Log.e(TAG, "read(" + size + "): Exception Happen result = " + result);
            Log.i(TAG, "Read Leave 2\n");
            return result;
        }
        Log.i(TAG, "Read Leave \n");
        return result;
    }

    /**
     * Moves the stream to a new offset and returns the resulting mStreamCurPos. Forward moves skip
     * on the open stream; backward moves and long forward jumps close the stream, open a fresh one
     * from the DataSource and skip forward from 0. When InputStream.skip throws, skipStream reads
     * and discards instead. The value returned is the position actually reached, which can be
     * short of the target.
     */
    private long seekStream(int whence, long seek_offset) {
        long ret_pos = mStreamCurPos;
        long offset = seek_offset;

        Log.i(TAG, "seekStream Enter whence = " + whence + " offset ="
                + offset + " mStreamCurPos = " + mStreamCurPos + "\n");
        if (mDataSource == null || mInputStream == null) {
            Log.e(TAG, "seekStream(): mDataSource==null");
            return 0;
        }

        if (whence == SEEK_CUR) {
            Log.i(TAG, "whence == SEEK_CUR \n");

            // A relative move of zero is a position query and does no I/O.
            if (offset == 0) {
                Log.i(TAG, "offset == 0 \n");
                Log.i(TAG, "return mStreamCurPos 1 \n");
                return mStreamCurPos;
            } else if (offset < 0) {
                Log.i(TAG, "offset < 0 \n");
                try {
                    mStreamCurPos += offset;
                    if (mStreamCurPos < 0) {
                        mStreamCurPos = 0;
                    }
                    Log.i(TAG, "seekStream(): 1 call this.mInputStream.close()");
                    mInputStream.close();
                    mInputStream = mDataSource.newInputStream();
                    try {
                        // skip may cover fewer bytes than requested, so the position is taken from
                        // its return value, not from the target.
                        mStreamCurPos = mInputStream.skip(mStreamCurPos);
                    } catch (Exception e) {
                        Log.i(TAG, "seekStream(): Exception 1");
                        skipStream(mStreamCurPos);
                    }
                    ret_pos = mStreamCurPos;
                    Log.i(TAG, "return mStreamCurPos 2 \n");
                    return ret_pos;
                } catch (IOException e) {
                    Log.i(TAG, "seekStream(): Exception 2");
                    ret_pos = mStreamCurPos;
                    Log.i(TAG, "return mStreamCurPos 3 \n");
                    return ret_pos;
                }

            } else {
                Log.i(TAG, "offset < 0 else\n");
                try {
                    mStreamCurPos += mInputStream.skip(offset);
                    ret_pos = mStreamCurPos;
                } catch (Exception e) {
                    Log.i(TAG, "seekStream(): Exception 3");
                    mStreamCurPos += skipStream(offset);
                    ret_pos = mStreamCurPos;
                }
                Log.i(TAG, "return mStreamCurPos 4 \n");
                return ret_pos;
            }
        } //whence == SEEK_CUR
        else if (whence == SEEK_BEGIN) {
            Log.i(TAG, "whence == SEEK_BEGIN\n");

            // An absolute seek to the current position returns without any I/O.
            if (mStreamCurPos == offset) {
                Log.i(TAG, "mStreamCurPos == offset\n");
                Log.i(TAG, "return mStreamCurPos 5\n");
                return mStreamCurPos;
            } else if ((offset > mStreamCurPos)
                && ((offset - mStreamCurPos) < (STREAM_BUF_SIZE << 2))) {
                try {
                    mStreamCurPos += mInputStream.skip(offset - mStreamCurPos);
                    ret_pos = mStreamCurPos;
                } catch (Exception e) {
                    Log.i(TAG, "seekStream(): Exception skip\n");
                    mStreamCurPos += skipStream(offset);
                    ret_pos = mStreamCurPos;
                }

                Log.i(TAG, "return mStreamCurPos 6\n");
                return ret_pos;
            } else {
                // Targets behind the current position, or too far ahead, reopen the stream;
                // mStreamCurPos is set to 0 first so that the skip result below counts from the
                // new stream's start.
                try {
                    mStreamCurPos = 0;
                    Log.i(TAG, "seekStream(): 2 call this.mInputStream.close()");
                    mInputStream.close();
                    mInputStream = mDataSource.newInputStream();
                    try {
                        mStreamCurPos += mInputStream.skip(offset);
                        ret_pos = mStreamCurPos;
                    } catch (Exception e) {
                        Log.i(TAG, "seekStream(): Exception 4");
                        mStreamCurPos += skipStream(offset);
                        ret_pos = mStreamCurPos;
                    }

                    Log.i(TAG, "return mStreamCurPos 7 \n");
                    return ret_pos;
                } catch (Exception e) {
                    Log.i(TAG, "seekStream(): Exception 5");
                    ret_pos = mStreamCurPos;
                    Log.i(TAG, "return mStreamCurPos 8 \n");
                    return ret_pos;
                }
            }
        } else {
            // Any other whence is end-relative and acts only with a known size and a negative
            // offset; any other combination returns the current position unchanged.
            Log.i(TAG, "whence else\n");

            if ((mStreamSize > 0) && (offset < 0)) {
                // With mStreamSize 1000000 and offset -100 the target is 999900; from 500000 that
                // is 499900 ahead, inside the skip window, so the open stream is skipped forward.
                long pos = mStreamSize + offset;
                Log.i(TAG, "seekStream(): else pos = " + pos);
                if ((pos >= mStreamCurPos) && ((pos - mStreamCurPos) < (STREAM_BUF_SIZE << 2))) {
                    try {
                        mStreamCurPos += mInputStream.skip(pos - mStreamCurPos);
                        ret_pos = mStreamCurPos;
                    } catch (Exception e) {
                        mStreamCurPos += skipStream(pos - mStreamCurPos);
                        ret_pos = mStreamCurPos;
                        Log.i(TAG , "seekStream(): Exception 6");
                    }

                    Log.i(TAG, "return mStreamCurPos 9\n");
                    return ret_pos;
                } else {
                    // A failed close is only logged, and a fresh stream is opened either way.
                    try {
                        Log.i(TAG, "seekStream(): 3 call this.mInputStream.close()");
                        mInputStream.close();
                    } catch (IOException e) {
                        Log.i(TAG, "seekStream():IOException()");
                    }
                    mInputStream = mDataSource.newInputStream();
                    mStreamCurPos = 0;
                    ret_pos = mStreamCurPos;
                    // A target at or below 0, which happens when the negative offset is larger
                    // than the size, leaves the new stream at position 0.
                    if (pos > 0) {
                        try {
                            mStreamCurPos = mInputStream.skip(pos);
                            ret_pos = mStreamCurPos;
                        } catch (Exception e) {
                            mStreamCurPos = skipStream(pos);
                            ret_pos = mStreamCurPos;
                            Log.i(TAG , "seekStream(): Exception 7");
                        }

                    }

                    Log.i(TAG, "return mStreamCurPos 10\n");
                    return ret_pos;
                }
            } else {
                Log.i(TAG, "return mStreamCurPos 11\n");
                return ret_pos;
            }
        }
    }

    /**
     * Moves forward by reading and discarding through readStream, in chunks the size of the
     * current buffer, and returns the bytes actually consumed. It stops early at end of stream or
     * on a read error. With a 262144-byte buffer and size 600000 it reads 262144 twice, leaving
     * 75712, then reads that and returns 600000.
     */
    private long skipStream(long size) {
        if (mDataSource == null || mInputStream == null) {
            Log.e(TAG, "skipStream(): mDataSource==null");
            return 0;
        }
        if (size == 0) {
            return 0;
        }
        // The loop runs until the remainder is at most mStreamReadBufferSize, which keeps the int
        // casts below within range.
        if (size > mStreamReadBufferSize) {
            long remaining = size;
            do {
                long readSize = readStream(mStreamReadBufferSize);
                if (readSize <= 0) {
                    // Only what was consumed before the failure is reported, for example 262144
                    // when the second chunk returns 0 or -2.
                    return size - remaining;
                }
                remaining -= readSize;
            } while (remaining > mStreamReadBufferSize);
            long readSize = readStream((int) remaining);
            if (readSize > 0) {
                remaining -= readSize;
            }
            return size - remaining;
        } else {
            return readStream((int) size);
        }
    }

    /**
     * Variant of seekStream that never closes or reopens the stream: every move is a skip on the
     * open stream. SEEK_CUR skips by the offset, SEEK_BEGIN by the distance from mStreamCurPos,
     * and an end-relative seek by the distance to mStreamSize plus the negative offset.
     */
    private long seekStreamEx(int whence, long seek_offset) {
        if (mDataSource == null || mInputStream == null) {
            Log.e(TAG, "seekStream(): mDataSource==null");
            return 0;
        }

        if (whence == SEEK_CUR) {
            if (seek_offset == 0) {
                return mStreamCurPos;
            }
            try {
                mStreamCurPos += mInputStream.skip(seek_offset);
            } catch (Exception e) {
                Log.e(TAG, "seekStream(): call mInputStream.skip(), exception happened " + "* !");
                mStreamCurPos += skipStream(seek_offset);
            }
            return mStreamCurPos;
        } else if (whence == SEEK_BEGIN) {
            // An absolute seek to the current position returns without I/O.
            if (mStreamCurPos == seek_offset) {
                return mStreamCurPos;
            } else {
                try {
                    mStreamCurPos += mInputStream.skip(seek_offset - mStreamCurPos);
                } catch (Exception e) {
                    Log.e(TAG, "seekStream(): call mInputStream.skip(), exception happened " +
                    "** !");
                    mStreamCurPos += skipStream(seek_offset);
                }

                return mStreamCurPos;
            }
        } else {
            // As in seekStream, an end-relative seek needs a positive size and a negative offset;
            // with size 2000 and offset -500 the target is 1500.
            if ((mStreamSize > 0) && (seek_offset < 0)) {
                long pos = mStreamSize + seek_offset;
                try {
                    mStreamCurPos += mInputStream.skip(pos - mStreamCurPos);
                } catch (Exception e) {
                    Log.e(TAG, "seekStream(): call mInputStream.skip(), exception happened " +
                     "*** !");
                    mStreamCurPos += skipStream(pos - mStreamCurPos);
                }

                return mStreamCurPos;
            } else {
                return mStreamCurPos;
            }
        }
    }

    /**
     * Stops the open network stream ahead of a reset: a ContentInputStream from a DLNA source is
     * aborted and an SmbFileInputStream from a SAMBA source is closed, while local and other
     * sources are left alone. reset() calls it before native_reset. Exceptions are only printed,
     * since the stream is being abandoned.
     */
    private void cancelRead() {
        Log.i(TAG , "cancelRead(): Enter");
        if (DATA_SOURCE_TYPE_DLNA == mDataSourceType) {
            if (mInputStream instanceof ContentInputStream) {
                try {
                    Log.i(TAG, "DATA_SOURCE_TYPE_DLNA Cancel Reading");
                    ((ContentInputStream)mInputStream).abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (DATA_SOURCE_TYPE_SAMBA == mDataSourceType) {
            if (mInputStream instanceof SmbFileInputStream) {
                try {
                    Log.i(TAG, "DATA_SOURCE_TYPE_SAMBA Cancel Reading");
                    ((SmbFileInputStream)mInputStream).close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
         Log.i(TAG , "cancelRead(): Leave");
    }

    /**
     * Stores one subtitle track description in mSubtitleTrackInfo, which getSubtitleTrackInfo
     * returns once native_getSubtitleTrackInfo reports true.
     */
    @SuppressWarnings("unused")
    private void setSubtitleTrackInfo(int index, int type, String language, int default_id) {
        Log.i(TAG, "setSubtitleTrackInfo(): occur, called from JNI");

        mSubtitleTrackInfo = new SubtitleTrackInfo(index, type, language, default_id);
    }

    /**
     * Fills mSubtitleTrackInfoArray one entry per call: the call with id 0 allocates an array of
     * size entries, so the calls must begin at id 0 and keep every id below size, or the store
     * throws. getAllSubtitleTrackInfo returns this array when the native count is positive.
     */
    @SuppressWarnings("unused")
    private void setAllSubtitleTrackInfo(int size, int id, int index, int type,
            String language, int default_id) {
        Log.i(TAG, "setAllSubtitleTrackInfo(): occur, called from JNI");

        if (id == 0) {
            mSubtitleTrackInfoArray = new SubtitleTrackInfo[size];
        }

        mSubtitleTrackInfoArray[id] = new SubtitleTrackInfo(index, type, language, default_id);
    }

    /**
     * Same filling rule as the int overload above; only default_id differs, passed on as a String.
     */
    @SuppressWarnings("unused")
    private void setAllSubtitleTrackInfo(int size, int id, int index, int type,
            String language, String default_id) {
        Log.i(TAG, "setAllSubtitleTrackInfo(): occur, called from JNI");

        if (id == 0) {
            mSubtitleTrackInfoArray = new SubtitleTrackInfo[size];
        }

        mSubtitleTrackInfoArray[id] = new SubtitleTrackInfo(index, type, language, default_id);
    }

    /**
     * Builds mVideoCodecInfoArray entry by entry with the same rule as the subtitle array: id 0
     * allocates size slots, later ids fill them, and getAllVideoTrackInfo returns the array when
     * the native count is positive.
     */
    @SuppressWarnings("unused")
    private void setAllVideoCodecInfo(
       int size,
       int id,
       int videoConntPrsInx,
       int videoSubPrsInx,
       int videoConntIdx,
       int videoSubIdx,
       int videoCodec,
       int audioCodec
       ) {
       Log.i(TAG, "setAllVideoCodecInfo(): occur, called from JNI");
       if (id == 0) {
           mVideoCodecInfoArray = new VideoCodecInfo[size];
       }
       mVideoCodecInfoArray[id] = new VideoCodecInfo(
           videoConntPrsInx,
           videoSubPrsInx,
           videoConntIdx,
           videoSubIdx,
           videoCodec,
           audioCodec);
    }

    /**
     * Builds mAudioTrackInfoArray with the same id-0-allocates rule; every argument after id goes
     * into the fifteen-argument AudioTrackInfo constructor in the order received, and
     * getAllAudioTrackInfo returns the array when the native count is positive.
     */
    @SuppressWarnings("unused")
    private void setAllAudioTrackInfo(int size,
                                       int id,
                                       int channels,
                                       int sampleRate,
                                       int bitRate,
                                       int duration,
                                       int type,
                                       int trackIndex,
                                       String title,
                                       String language,
                                       String mime,
                                       String displayName,
                                       int trackNum,
                                       String format,
                                       String index,
                                       String iso6392,
                                       String isSelected
                                       ) {
        Log.i(TAG, "setAllAudioTrackInfo(): occur, called from JNI");
        if (id == 0) {
            mAudioTrackInfoArray = new AudioTrackInfo[size];
        }

        mAudioTrackInfoArray[id] = new AudioTrackInfo(channels, sampleRate, bitRate, duration, type,
                trackIndex, title, language, mime, displayName, trackNum, format, index, iso6392, isSelected);
    }

    /**
     * Result holders for the audio queries: the array is returned by getAllAudioTrackInfo, the
     * single entry by getAudioTrackInfo.
     */
    private AudioTrackInfo[] mAudioTrackInfoArray;
    private AudioTrackInfo mAudioTrackInfo;

    /**
     * Replaces mAudioTrackInfo using the fourteen-argument AudioTrackInfo constructor, which takes
     * no format string, unlike the one used in setAllAudioTrackInfo.
     */
    @SuppressWarnings("unused")
    private void setAudioTrackInfo(int channels, int sampleRate, int bitRate, int duration,
            int type, int trackIndex, String title, String language, String mime,
            String displayName, int size, String index, String iso6392, String isSelected) {
        Log.i(TAG, "setAudioTrackInfo(): occur, called from JNI");
        mAudioTrackInfo = new AudioTrackInfo(channels, sampleRate, bitRate, duration, type,
                trackIndex, title, language, mime, displayName, size, index, iso6392, isSelected);
    }

    /**
     * Replaces mMetaDataInfo with a new object built from the twelve values; getMetaDataInfo
     * returns it after native_getMetaDataInfo reports true.
     */
    @SuppressWarnings("unused")
    private void setMetaDataInfo(int year, int duration, int bitRate, int sampleRate,
            String title, String director, String copyright, String genre, int frameRate,
            String artist, String album, String mime) {
        Log.i(TAG, "setMetaDataInfo(): occur, called from JNI");
        mMetaDataInfo = new MetaDataInfo(year, duration, bitRate, sampleRate, title, director,
                copyright, genre, frameRate, artist, album, mime);
    }


    /**
     * Obtains a pooled parcel that already holds the interface token, ready for an invoke code and
     * arguments to be appended; the caller owns it and should recycle it when done.
     */
    public Parcel newRequest() {
        Log.i(TAG, "newRequest(): Enter");
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(IMEDIA_PLAYER);
        Log.i(TAG, "newRequest(): Leave");
        return parcel;
    }

    /**
     * Invoke a generic method on the native player using opaque
     * parcels for the request and reply. Both payloads' format is a
     * convention between the java caller and the native player.
     */
    public int invoke(Parcel request, Parcel reply) {
        int ret = 0;
        Log.i(TAG, "invoke(Parcel request, Parcel reply): Enter");
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_invoke() is called!");
        } else {
            try {
                ret = native_invoke(request, reply);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            }
        }
        // Rewinds the reply so the caller's first read starts at its beginning; this runs even
        // when the native call was skipped or threw, in which case the return value stays 0.
        reply.setDataPosition(0);
        Log.i(TAG, "invoke(Parcel request, Parcel reply): leave");

        return ret;
    }

    private final native int native_invoke(Parcel request, Parcel reply);

    private final native boolean native_getMetadata(boolean update_only,
            boolean apply_filter, Parcel reply);

    private final native int native_setMetadataFilter(Parcel request);

    private static final native void native_init();

    private final native void native_setup(Object player_this);

    private final native void native_finalize();

    private native void native_getParameter(int key, Parcel reply);

    /**
     * Changes the wake lock only when its held state differs from the request, so repeated calls
     * with the same value do nothing extra; the request is then recorded and the surface's
     * keep-screen-on flag refreshed.
     */
    private void stayAwake(boolean awake) {
        Log.i(TAG, "stayAwake(boolean): Enter");
        Log.i(TAG, "stayAwake(boolean): awake=" + awake);
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = awake;
        updateSurfaceScreenOn();
        Log.i(TAG, "stayAwake(boolean): Leave");
    }

    /**
     * With mScreenOnWhilePlaying true, the screen stays on while playing and is released on pause,
     * because stayAwake(false) clears mStayAwake; with no SurfaceHolder there is nothing to set.
     */
    private void updateSurfaceScreenOn() {
        Log.i(TAG, "updateSurfaceScreenOn(): Enter");
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(
                mScreenOnWhilePlaying && mStayAwake);
        }
        Log.i(TAG, "updateSurfaceScreenOn(): Leave");
    }


    private native void native_setDataSource(
            String path,
            String[] keys,
            String[] values)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Maps a PlayerSpeed value to the PLYER_CTRL_SPEED_ code used by the native calls, so
     * SPEED_FF_4X becomes 400000 and SPEED_SR_1_2X becomes -200. A value without a case yields 0,
     * the same code as SPEED_ZERO.
     */
    private int _getPlaySpeed(com.mediatek.MtkMediaPlayer.PlayerSpeed speed) {
        Log.i(TAG, "getSpeed(): speed = " + speed);
        int speedVal = 0;
        switch (speed) {
        case SPEED_FR_64X:
            speedVal = PLYER_CTRL_SPEED_FR_64X;
            break;
        case SPEED_FR_32X:
            speedVal = PLYER_CTRL_SPEED_FR_32X;
            break;
        case SPEED_FR_16X:
            speedVal = PLYER_CTRL_SPEED_FR_16X;
            break;
        case SPEED_FR_8X:
            speedVal = PLYER_CTRL_SPEED_FR_8X;
            break;
        case SPEED_FR_4X:
            speedVal = PLYER_CTRL_SPEED_FR_4X;
            break;
        case SPEED_FR_2X:
            speedVal = PLYER_CTRL_SPEED_FR_2X;
            break;
        case SPEED_ZERO:
            speedVal = PLYER_CTRL_SPEED_ZERO;
            break;
        case SPEED_1X:
            speedVal = PLYER_CTRL_SPEED_1X;
            break;
        case SPEED_FF_2X:
            speedVal = PLYER_CTRL_SPEED_FF_2X;
            break;
        case SPEED_FF_4X:
            speedVal = PLYER_CTRL_SPEED_FF_4X;
            break;
        case SPEED_FF_8X:
            speedVal = PLYER_CTRL_SPEED_FF_8X;
            break;
        case SPEED_FF_16X:
            speedVal = PLYER_CTRL_SPEED_FF_16X;
            break;
        case SPEED_FF_32X:
            speedVal = PLYER_CTRL_SPEED_FF_32X;
            break;
        case SPEED_FF_64X:
            speedVal = PLYER_CTRL_SPEED_FF_64X;
            break;
        case SPEED_SF_1_2X:
            speedVal = PLYER_CTRL_SPEED_SF_1_2X;
            break;
        case SPEED_SF_1_4X:
            speedVal = PLYER_CTRL_SPEED_SF_1_4X;
            break;
        case SPEED_SF_1_8X:
            speedVal = PLYER_CTRL_SPEED_SF_1_8X;
            break;
        case SPEED_SF_1_16X:
            speedVal = PLYER_CTRL_SPEED_SF_1_16X;
            break;
        case SPEED_SF_1_32X:
            speedVal = PLYER_CTRL_SPEED_SF_1_32X;
            break;
        case SPEED_SR_1_2X:
            speedVal = PLYER_CTRL_SPEED_SR_1_2X;
            break;
        case SPEED_SR_1_4X:
            speedVal = PLYER_CTRL_SPEED_SR_1_4X;
            break;
        case SPEED_SR_1_8X:
            speedVal = PLYER_CTRL_SPEED_SR_1_8X;
            break;
        case SPEED_SR_1_16X:
            speedVal = PLYER_CTRL_SPEED_SR_1_16X;
            break;
        case SPEED_SR_1_32X:
            speedVal = PLYER_CTRL_SPEED_SR_1_32X;
            break;
        default:
            break;
        }
        return speedVal;
    }

    private native int native_getAllSubtitleTrackInfo();
    private native boolean native_getSubtitleTrackInfo(int index);
    private native boolean native_canDoTrick(int speed);
    private native boolean native_canDoSeek(int speed);

    private native void native_release();

    private native void native_reset();

    public interface OnPreparedListener {
        void onPrepared(MtkMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MtkMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MtkMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MtkMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MtkMediaPlayer mp, int width, int height);
    }

    public interface OnTimedTextListener {
        void onTimedText(MtkMediaPlayer mp, TimedText text);
    }

    public interface OnErrorListener {
        boolean onError(MtkMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MtkMediaPlayer mp, int what, int extra);
    }

    /**
     * Caller-supplied byte source. newInputStream must return null or a stream positioned at byte
     * 0 on every call, because seekStream reopens it and counts positions from there;
     * getSourceSize must not be negative; getSourceType decides what cancelRead does.
     */
    public interface DataSource {

        com.mediatek.MtkMediaPlayer.DataSourceType getSourceType();

        boolean isSeekable();

        long getSourceSize();

        InputStream newInputStream();
    }

    /**
     * Only MEDIA_TYPE_AUDIO_ES is acted on in this class: setDataSourceMetadata sets the native
     * PCM flag for it.
     */
    public interface DataSourceMetadata {

        public static final int MEDIA_TYPE_UNKNOWN = 0;
        public static final int MEDIA_TYPE_AVI  = 1;
        public static final int MEDIA_TYPE_MPEG2_PS  = 2;
        public static final int MEDIA_TYPE_MPEG2_TS  = 3;
        public static final int MEDIA_TYPE_ASF  = 4;
        public static final int MEDIA_TYPE_MKV  = 5;
        public static final int MEDIA_TYPE_OGG   = 6;
        public static final int MEDIA_TYPE_FLAC  = 7;
        public static final int MEDIA_TYPE_APE  = 8;
        public static final int MEDIA_TYPE_VIDEO_ES = 9;
        public static final int MEDIA_TYPE_AUDIO_ES = 10;
        public static final int MEDIA_TYPE_MP4 = 11;
        public static final int MEDIA_TYPE_WAV = 12;
        public static final int MEDIA_TYPE_RM = 13;
        public static final int MEDIA_TYPE_MTK_P0 = 14;

        int getMediaType();
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * Frees native state when the object is collected, even if release() was never called; any
     * exception is printed and swallowed.
     */
    @Override
    protected void finalize() {
        try {
            native_finalize();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        }
    }

    /**
     * Events are bound to the constructing thread's looper when it has one, otherwise to the main
     * looper, so listener callbacks run on that thread. native_setup receives a weak reference to
     * this player, the same object that postEventFromNative later unwraps.
     */
    public MtkMediaPlayer() {
        Log.i(TAG, "MtkMediaPlayer(): Enter");
        Looper looper;

        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
            Log.i(TAG, "MtkMediaPlayer(): new EventHandler by myLooper, success");
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
            Log.i(TAG, "MtkMediaPlayer(): new EventHandler by MainLooper, success");
        } else {
            mEventHandler = null;
        }

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setup() is called!");
        } else {
            try {
                native_setup(new WeakReference<MtkMediaPlayer>(this));
            } catch (Exception E) {
                Log.i(TAG, "handleMessage(): Exception");
                E.printStackTrace();
            }
        }

        Log.i(TAG, "MtkMediaPlayer(): Leave");
    }

    /**
     * Stores the holder for screen-on control and hands its surface to the native player; a null
     * holder clears the stored holder without any native call.
     */
    public void setDisplay(SurfaceHolder sh) {
        Log.i(TAG, "setDisplay(SurfaceHolder): Enter");
        mSurfaceHolder = sh;
        if (sh != null) {
            Surface surface = sh.getSurface();
            wrapper_setVideoSurface(surface);
            updateSurfaceScreenOn();
            Log.i(TAG, "setDisplay(SurfaceHolder): leave");
        } else {
            Log.e(TAG, "setDisplay(SurfaceHolder): surface = null, return");
        }

    }
    /**
     * Passes absolute edge coordinates to the native player; rect must not be null, since its
     * fields are read without a check.
     */
    public void setVideoRect(Rect rect) {
        Log.i(TAG, "setDisplay(Rect): Enter");
        Log.v(TAG, "setDisplay(Rect): Display Video in Abs Rect " + rect);
        wrapper_setVideoRect(rect.left, rect.top, rect.right, rect.bottom);
        Log.i(TAG, "setDisplay(SurfaceHolder): leave");
    }
    /**
     * A bare Surface offers no keep-screen-on control, so the stored holder is dropped and
     * updateSurfaceScreenOn does nothing until setDisplay is called again.
     */
    public void setSurface(Surface surface) {
        Log.i(TAG, "setSurface(Surface): Enter");
        if (mScreenOnWhilePlaying && surface != null) {
            Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        mSurfaceHolder = null;
        wrapper_setVideoSurface(surface);
        updateSurfaceScreenOn();
        Log.i(TAG, "setSurface(Surface): leave");
    }

    public static MtkMediaPlayer create(Context context, Uri uri) {
        Log.i(TAG, "create(Context, Uri): occur");
        return create(context, uri, null);
    }

    /**
     * Builds, configures and synchronously prepares a player. IO, argument and security failures
     * are logged and turned into a null result, while an IllegalStateException reaches the caller.
     */
    public static MtkMediaPlayer create(Context context, Uri uri, SurfaceHolder holder) {
        Log.i(TAG, "create(Context, Uri, SurfaceHolder): Enter");
        try {
            MtkMediaPlayer mp = new MtkMediaPlayer();
            mp.setDataSource(context, uri);
            if (holder != null) {
                mp.setDisplay(holder);
            }
            mp.prepare();
            Log.i(TAG, "create(Context, Uri, SurfaceHolder): Leave");
            return mp;
        } catch (IOException ex) {
            Log.d(TAG, "create(Context, Uri, SurfaceHolder): create failed 1:", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "create(Context, Uri, SurfaceHolder): create failed 2:", ex);
        } catch (SecurityException ex) {
            Log.d(TAG, "create(Context, Uri, SurfaceHolder): create failed 3:", ex);
        }

        Log.e(TAG, "create(Context, Uri, SurfaceHolder): error & Leave");

        return null;
    }

    /**
     * Opens the raw resource as a descriptor slice and closes the AssetFileDescriptor right after
     * setDataSource, before prepare runs; a null descriptor gives a null result.
     */
    public static MtkMediaPlayer create(Context context, int resid) {
        Log.i(TAG, "create(Context, int resid): Enter");
        Log.i(TAG, "create(Context, int resid): resid=" + resid);
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
            if (afd == null) {
                Log.e(TAG, "create(Context, int resid): openRawResourceFd(), failed");
                return null;
            }

            MtkMediaPlayer mp = new MtkMediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            Log.i(TAG, "create(Context, int resid): Leave");
            return mp;
        } catch (IOException ex) {
            Log.d(TAG, "create(Context, int resid): create failed:", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "create(Context, int resid): create failed:", ex);
        } catch (SecurityException ex) {
            Log.d(TAG, "create(Context, int resid): create failed:", ex);
        }

        Log.e(TAG, "create(Context, int resid): error & Leave");

        return null;
    }

    /**
     * Returns null every time, without creating a player.
     */
    public static MtkMediaPlayer create(InputStream stream, SurfaceHolder holder) {
        Log.i(TAG, "create(InputStream, SurfaceHolder): not implement");
        return null;
    }

    public void setDataSource(Context context, Uri uri)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.i(TAG, "setDataSource(Context, Uri): Enter");
        setDataSource(context, uri, null);
        Log.i(TAG, "setDataSource(Context, Uri): Leave");
    }

    /**
     * Tries three routes in order: a null or file scheme goes straight to the path; otherwise the
     * content resolver is asked for a descriptor; if that throws a SecurityException or
     * IOException, the URI string is passed on with the headers. A null descriptor returns without
     * setting any data source.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.i(TAG, "setDataSource(Context, Uri, headers): Enter");
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            Log.i(TAG, "setDataSource(Context, Uri, headers): schema is file");
            setDataSource(uri.getPath());
            Log.i(TAG, "setDataSource(Context, Uri, headers): Leave");
            return;
        }

        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            fd = resolver.openAssetFileDescriptor(uri, "r");
            if (fd == null) {
                Log.e(TAG, "setDataSource(Context, Uri, headers): fd == null");
                Log.e(TAG, "setDataSource(Context, Uri, headers): error & Leave");
                return;
            }
            // A negative declared length means the length is unknown, so the whole descriptor is
            // used; otherwise only the declared slice from the start offset is passed.
            if (fd.getDeclaredLength() < 0) {
                setDataSource(fd.getFileDescriptor());
            } else {
                setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            }
            Log.i(TAG, "setDataSource(Context, Uri, headers): Leave");
            return;
        } catch (SecurityException ex) {
        } catch (IOException ex) {
        } finally {
            // The descriptor is closed on every path, including after a successful setDataSource.
            if (fd != null) {
                fd.close();
            }
        }

        Log.d(TAG, "setDataSource(Context, Uri, headers): Couldn't open file on client side, " +
            "trying server side");

        setDataSource(uri.toString(), headers);
        Log.i(TAG, "setDataSource(Context, Uri, headers): Leave");
    }

    private native void native_setDataSource(String path)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public void setDataSource(String path)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setDataSource is called!");
            return;
        }
        native_setDataSource(path);
    }

    /**
     * Flattens the header map into two parallel arrays of equal length in the map's iteration
     * order, so keys[i] pairs with values[i]; with no headers both arrays stay null.
     */
    public void setDataSource(String path, Map<String, String> headers)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.i(TAG, "setDataSource(String path, headers): Enter");
        Log.i(TAG, "setDataSource(String path, headers): path=" + path);

        String[] keys = null;
        String[] values = null;

        if (headers != null) {
            keys = new String[headers.size()];
            values = new String[headers.size()];

            int i = 0;
            for (Map.Entry<String, String> entry: headers.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                ++i;
            }
        }

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setDataSource() is called!");
        } else {
            native_setDataSource(path, keys, values);
        }

        Log.i(TAG, "setDataSource(String path, headers): Leave");
    }

    public void setDataSource(FileDescriptor fd)
        throws IOException, IllegalArgumentException, IllegalStateException {
        Log.i(TAG, "setDataSource(FileDescriptor): Enter");
        Log.i(TAG, "setDataSource(FileDescriptor): fd=" + fd);

        // intentionally less than LONG_MAX
        setDataSource(fd, 0, 0x7ffffffffffffffL);

        Log.i(TAG, "setDataSource(FileDescriptor): Leave");
    }

    /**
     * The argument must not be null, because its media type is read at once. An AUDIO_ES type (10)
     * also sets the native PCM flag; any other type is only stored.
     */
    public void setDataSourceMetadata(DataSourceMetadata mDacaSourceMetadata ) throws IllegalStateException {
        Log.i(TAG, "setDataSourceMetadata(DataSourceMetadata): Enter");
        mDataSourceMetadata = mDacaSourceMetadata;
        if (DataSourceMetadata.MEDIA_TYPE_AUDIO_ES == mDataSourceMetadata.getMediaType()) {
            if (isEmulator()) {
                Log.i(TAG, "[Emulator] native_setPcmFlag() is called!");
            } else {
                native_setPcmFlag();
            }
        }
        Log.i(TAG, "setDataSourceMetadata(DataSourceMetadata): Leave");
    }

    /**
     * Opens the first stream, checks the size, allocates the 262144-byte read buffer, resets the
     * position and records the source kind, all before native_setDataSourceByInputStream, so the
     * stream helpers are ready when the native side is set up. A null stream or a negative size
     * throws IOException before the native call; a size of 0 is accepted.
     */
    public void setDataSource(DataSource data)
        throws IOException, IllegalArgumentException, IllegalStateException {

        Log.i(TAG, "setDataSource(DataSource): Enter");
        // The source is stored before the checks below, so mDataSource stays set even when one of
        // them throws.
        mDataSource = data;
        InputStream is = mDataSource.newInputStream();
        if (is == null) {
            // File Not Found
            Log.e(TAG, "setDataSource(DataSource): File Not Found, throw Exception");
            throw new IOException("File Not Found");
        }
        mInputStream = is;

        mStreamSize = mDataSource.getSourceSize();
        Log.i(TAG, "setDataSource(DataSource): mStreamSize = " + mStreamSize);
        if (mStreamSize < 0) {
            Log.e(TAG, "setDataSource(DataSource): mStreamSize <= 0, throw Exception");
            throw new IOException("File Size Error");

        }
        mStreamCurPos = 0;
        mStreamReadBuffer = new byte[STREAM_BUF_SIZE];
        mStreamReadBufferSize = STREAM_BUF_SIZE;
        mStreamSeekable = mDataSource.isSeekable();

        com.mediatek.MtkMediaPlayer.DataSourceType type = mDataSource.getSourceType();

        if (type == com.mediatek.MtkMediaPlayer.DataSourceType.SOURCE_TYPE_LOCAL) {
            Log.i(TAG, "setDataSource(DataSource): DATA_SOURCE_TYPE_LOCAL");
            mDataSourceType = DATA_SOURCE_TYPE_LOCAL;
        } else if (type == com.mediatek.MtkMediaPlayer.DataSourceType.SOURCE_TYPE_DLNA) {
            Log.i(TAG, "setDataSource(DataSource): DATA_SOURCE_TYPE_DLNA");
            mDataSourceType = DATA_SOURCE_TYPE_DLNA;
        } else if (type == com.mediatek.MtkMediaPlayer.DataSourceType.SOURCE_TYPE_SAMBA) {
            Log.i(TAG, "setDataSource(DataSource): DATA_SOURCE_TYPE_SAMBA");
            mDataSourceType = DATA_SOURCE_TYPE_SAMBA;
        } else if (type == com.mediatek.MtkMediaPlayer.DataSourceType.SOURCE_TYPE_BESTV) {
            Log.i(TAG, "setDataSource(DataSource): DATA_SOURCE_TYPE_BESTV");
            mDataSourceType = DATA_SOURCE_TYPE_BESTV;
        }

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setDataSourceByInputStream() is called!");
        } else {
            native_setDataSourceByInputStream();
        }
        Log.i(TAG, "setDataSource(DataSource): Leave");

        return;
    }


    private native void native_setDataSource(
        FileDescriptor fd, long offset, long length)
        throws IOException, IllegalArgumentException, IllegalStateException;

    public void setDataSource(FileDescriptor fd, long offset, long length)
        throws IOException, IllegalArgumentException, IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setDataSource is called!");
            return;
        }
        native_setDataSource(fd, offset, length);
    }

    private native void native_prepare() throws IOException, IllegalStateException;

    public void prepare() throws IOException, IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_prepare is called!");
            return;
        }
        native_prepare();
    }

    private native void native_prepareAsync() throws IllegalStateException;

    public void prepareAsync() throws IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] prepareAsync is called!");
            return;
        }
        native_prepareAsync();
    }

    /**
     * The wake lock is taken before native_start, so it is already held if the native call throws.
     */
    public void start() throws IllegalStateException {

        Log.i(TAG, "start(): Enter");

        stayAwake(true);

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_start() is called!");
        } else {
            native_start();
        }

        Log.i(TAG, "start(): Leave");
    }

    /**
     * The wake state is cleared first, so it is released even when the native call is skipped or
     * throws.
     */
    public void stop() throws IllegalStateException {
        Log.i(TAG, "stop(): Enter");
        stayAwake(false);
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_stop() is called!");
            return;
        }
        native_stop();
        Log.i(TAG, "stop(): Leave");
    }

    public void pause() throws IllegalStateException {
        Log.i(TAG, "pause(): Enter");
        stayAwake(false);
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_pause() is called!");
            return;
        }
        native_pause();
        Log.i(TAG, "pause(): Leave");
    }

    /**
     * Replaces any existing wake lock with a new one of the given mode combined with
     * ON_AFTER_RELEASE, carrying over whether the old one was held. The new lock is not reference
     * counted, so a single release() frees it however many times acquire() ran.
     */
    public void setWakeMode(Context context, int mode) {
        Log.i(TAG, "pause(): Enter");
        Log.i(TAG, "pause(): mode=" + mode);
        boolean washeld = false;

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, MtkMediaPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
        Log.i(TAG, "pause(): Leave");
    }

    /**
     * Only a change of value has any effect; the warning covers turning it on without a holder,
     * when updateSurfaceScreenOn has nothing to set.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        Log.i(TAG, "setScreenOnWhilePlaying(): Enter");
        Log.i(TAG, "setScreenOnWhilePlaying(): screenOn=" + screenOn);
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
        Log.i(TAG, "setScreenOnWhilePlaying(): Leave");
    }

    private native int native_getVideoWidth();

    /**
     * Like the other query wrappers, this returns 0 both on the emulator path and when the native
     * call throws, so a caller cannot tell a failure from a real zero.
     */
    public int getVideoWidth() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getVideoWidth() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_getVideoWidth();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native int native_getVideoHeight();

    public int getVideoHeight() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getVideoHeight() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_getVideoHeight();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native boolean native_isPlaying();

    public boolean isPlaying() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_isPlaying() is called!");
            return false;
        }

        boolean fgRet = false;
        try {
            fgRet = native_isPlaying();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return fgRet;
    }

    private native void native_seekTo(int msec) throws IllegalStateException;

    public void seekTo(int msec) throws IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_seekTo() is called!");
            return;
        }

        native_seekTo(msec);
    }

    private native byte[] native_getThumbnailInfo(ThumbnailInfo info);

    public byte[] getThumbnailInfo(ThumbnailInfo info) {

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getThumbnailInfo() is called!");
            return null;
        }

        byte[] buf = null;

        try {
            buf = native_getThumbnailInfo(info);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return buf;
    }

    private native void native_step(int n) throws IllegalStateException;

    /**
     * Reports true whenever native_step returns; an IllegalStateException from it reaches the
     * caller.
     */
    public boolean step(int n) throws IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_step() is called!");
            return true;
        }
        native_step(n);
        return true;
    }


    private native int native_getCurrentBytePosition();

    public int getCurrentBytePosition() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getCurrentBytePosition() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_getCurrentBytePosition();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native int native_getCurrentPosition();

    public int getCurrentPosition() {

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getCurrentPosition() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_getCurrentPosition();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native int native_getDuration();

    public int getDuration() {

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getDuration() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_getDuration();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native boolean native_setTS(short flag);

    public boolean setTS(short flag) {

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setTS() is called!");
            return false;
        }

        boolean ret = false;

        try {
            ret = native_setTS(flag);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    // support metadata
    public Metadata getMetadata(final boolean update_only,
            final boolean apply_filter) {
        Log.i(TAG, "getMetadata( boolean, boolean): Enter");
        Log.i(TAG, "getMetadata( boolean, boolean): update_only=" + update_only
                + "apply_filter=" + apply_filter);

        Parcel reply = Parcel.obtain();
        Metadata data = new Metadata();

        boolean fgRet = false;

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getMetadata() is called!");
        } else {
            try {
                fgRet = native_getMetadata(update_only, apply_filter, reply);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        // A false native result, which includes the emulator path where fgRet stays false, returns
        // null after recycling the reply; a reply that Metadata cannot parse is handled the same
        // way.
        if (!fgRet) {
            reply.recycle();
            Log.e(TAG, "getMetadata( boolean, boolean): error 1 & Leave");
            return null;
        }

        if (!data.parse(reply)) {
            reply.recycle();
            Log.e(TAG, "getMetadata( boolean, boolean): error 2 & Leave");
            return null;
        }

        Log.i(TAG, "getMetadata( boolean, boolean): Leave");
        return data;
    }

    /**
     * Writes the allow set and then the block set, each as a count followed by its ints in the
     * set's own iteration order. Capacity grows by 4 bytes per int: with 2 allowed and 3 blocked
     * it adds 4 × (1 + 2 + 1 + 3) = 28 bytes to the current data size. Neither set may be null.
     */
    public int setMetadataFilter(Set<Integer> allow, Set<Integer> block) {
        Log.i(TAG, "setMetadataFilter(): occur");
        Parcel request = newRequest();
        final int capacity = request.dataSize() + 4
                * (1 + allow.size() + 1 + block.size());
        if (request.dataCapacity() < capacity) {
            request.setDataCapacity(capacity);
        }
        request.writeInt(allow.size());
        for (Integer t : allow) {
            request.writeInt(t);
        }
        request.writeInt(block.size());
        for (Integer t : block) {
            request.writeInt(t);
        }

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setMetadataFilter() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_setMetadataFilter(request);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    /**
     * Clears the wake state and every listener, so events still in the queue reach no one, resets
     * the stream fields so the stream helpers return 0, and then frees the native player.
     */
    public void release() {
        Log.i(TAG, "release(): Enter");
        stayAwake(false);
        updateSurfaceScreenOn();
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnTimedTextListener = null;
        mDataSource = null;
        mInputStream = null;
        mStreamReadBufferSize = 0;
        mStreamCurPos = 0;
        mStreamSize = 0;

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_release() is called!");
        } else {
            try {
                native_release();
            } catch(Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }
        Log.i(TAG, "release(): Leave");
    }

    /**
     * Order matters here: the network stream is stopped first, then the native player is reset,
     * and finally every pending message on the handler is removed, the buffering poll included, so
     * no stale event reaches a listener afterwards.
     */
    public void reset() {
        Log.i(TAG, "reset(): Enter");
        stayAwake(false);

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_reset() is called!");
        } else {
            cancelRead();
            try {
                native_reset();
            } catch (Exception E) {
                Log.i(TAG, "reset(): Exception");
                E.printStackTrace();
            } finally {
            }
        }

        mEventHandler.removeCallbacksAndMessages(null);

        Log.i(TAG, "reset(): Leave");
    }

    private native void native_setAudioStreamType(int streamtype);

    public void setAudioStreamType(int streamtype) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setAudioStreamType() is called!");
            return;
        }
        try {
            native_setAudioStreamType(streamtype);
        } catch(Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
    }

    private native void native_setLooping(boolean looping);

    public void setLooping(boolean looping) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setLooping() is called!");
            return;
        }
        try {
            native_setLooping(looping);
        } catch(Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
    }

    private native boolean native_isLooping();

    public boolean isLooping() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_isLooping() is called!");
            return false;
        }
        boolean ret = false;
        try {
            ret = native_isLooping();
        } catch(Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
        return ret;
    }

    private native void native_setVolume(
        float leftVolume,
        float rightVolume);

    public void setVolume(float leftVolume, float rightVolume) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setVolume() is called!");
            return;
        }
        try {
            native_setVolume(leftVolume, rightVolume);
        } catch(Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
    }

    private native Bitmap native_getFrameAt(
        int msec)
        throws IllegalStateException;

    public Bitmap getFrameAt(int msec) throws IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getFrameAt() is called!");
            return null;
        }
        return native_getFrameAt(msec);
    }

    private native void native_setAudioSessionId(int sessionId)
    throws IllegalArgumentException, IllegalStateException;

    public void setAudioSessionId(int sessionId)
    throws IllegalArgumentException, IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setAudioSessionId() is called!");
            return;
        }
        native_setAudioSessionId(sessionId);
    }

    private native int native_getAudioSessionId();

    public int getAudioSessionId() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getAudioSessionId() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_getAudioSessionId();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native void native_attachAuxEffect(int effectId);

    public void attachAuxEffect(int effectId) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_attachAuxEffect() is called!");
            return;
        }

        try {
            native_attachAuxEffect(effectId);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

    }

    private native boolean native_setParameter(int key, Parcel request);

    /**
     * Sends the value as one string in a fresh parcel and recycles it afterwards; returns false on
     * the emulator path or when the native call throws.
     */
    public boolean setParameter(int key, String value) {
        Log.i(TAG, "setParameter(int, String): Enter");
        Log.i(TAG, "setParameter(int, String): key=" + key + ", value=" + value);
        Parcel request = Parcel.obtain();
        request.writeString(value);

        boolean ret = false;
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setParameter() is called!");
        } else {
            try {
                ret = native_setParameter(key, request);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();

            } finally {
            }
        }
        request.recycle();
        Log.i(TAG, "setParameter(int, String): Leave");
        return ret;
    }

    /**
     * Sends the value as one int; the parcel is recycled in finally, so it is released even when
     * the native call throws.
     */
    public boolean setParameter(int key, int value) {
        Log.i(TAG, "setParameter(int, int): Enter");
        Log.i(TAG, "setParameter(int, int): key=" + key + ", value=" + value);
        Parcel request = Parcel.obtain();
        boolean ret = false;
        request.writeInt(value);

        try {
            ret = native_setParameter(key, request);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();

        } finally {
                request.recycle();
                Log.i(TAG, "setParameter(int, int): Leave");
        }
        return ret;
    }

    public Parcel getParcelParameter(int key) {
        // The caller should call parcel.recycle() on the returned parcel
        // so that it goes back to the parcel pool.
        Log.i(TAG, "Parcel getParcelParameter(int): Enter");
        Log.i(TAG, "Parcel getParcelParameter(int): key=" + key);
        Parcel parcel = Parcel.obtain();
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getParameter() is called!");
        } else {
            try {
                native_getParameter(key, parcel);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }
        Log.i(TAG, "Parcel getParcelParameter(int): Leave");
        return parcel;
    }

    /**
     * Reads the first string of the reply; the read happens even when the native call was skipped
     * or threw, so the result then comes from a parcel with no native data.
     */
    public String getStringParameter(int key) {
        Log.i(TAG, "String getParcelParameter(int): Enter");
        Log.i(TAG, "String getParcelParameter(int): key=" + key);
        Parcel parcel = Parcel.obtain();
        String ret = "";
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getParameter() is called!");
        } else {
            try {
                native_getParameter(key, parcel);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            }
        }

        ret = parcel.readString();
        parcel.recycle();
        Log.i(TAG, "String getParcelParameter(int): ret=" + ret);
        Log.i(TAG, "String getParcelParameter(int): Leave");
        return ret;
    }

    /**
     * The initial -1 is always replaced by the readInt below, which runs whether or not the native
     * call filled the parcel.
     */
    public int getIntParameter(int key) {
        Log.i(TAG, "int getParcelParameter(int): Enter");
        Log.i(TAG, "int getParcelParameter(int): key=" + key);
        Parcel parcel = Parcel.obtain();
        int ret = -1;
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getParameter() is called!");
        } else {
            try {
                native_getParameter(key, parcel);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            }
        }

        ret = parcel.readInt();
        parcel.recycle();
        Log.i(TAG, "int getParcelParameter(int): ret=" + ret);
        Log.i(TAG, "int getParcelParameter(int): Leave");
        return ret;
    }

    private native void native_setAuxEffectSendLevel(float level);

    public void setAuxEffectSendLevel(float level) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setAuxEffectSendLevel() is called!");
            return;
        }
        try {
            native_setAuxEffectSendLevel(level);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
    }


    /**
     * A negative index returns false with no native call; index 2 sends key 1000 with the int
     * value 2.
     */
    public boolean enableTimedTextTrackIndex(int Index) {
        Log.i(TAG, "enableTimedTextTrackIndex(int): occur");
        Log.i(TAG, "enableTimedTextTrackIndex(int): index=" + Index);
        if (Index < 0) {
            return false;
        }
        return setParameter(KEY_PARAMETER_TIMED_TEXT_TRACK_INDEX,
                    Index);
    }

    public boolean enableTimedText() {
        Log.i(TAG, "enableTimedText(): occur");
        return enableTimedTextTrackIndex(0);
    }
    /**
     * Disabling sends -1 under the same key, calling setParameter directly because
     * enableTimedTextTrackIndex turns negative indexes away.
     */
    public boolean disableTimedText() {
        Log.i(TAG, "disableTimedText(): occur");

        return setParameter(KEY_PARAMETER_TIMED_TEXT_TRACK_INDEX, -1);
    }
    private static native int native_pullBatteryData(Parcel apinfo);
    public static int pullBatteryData(Parcel apinfo) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_pullBatteryData() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_pullBatteryData(apinfo);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }


    /**
     * Asks the native side to refresh metadata and returns mMetaDataInfo only when that reports
     * true; on failure it returns null even if an older object is still stored.
     */
    public MetaDataInfo getMetaDataInfo() {
        Log.i(TAG, "getMetaDataInfo(): occur");
        boolean fgRet = false;

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getMetaDataInfo() is called!");
        } else {
            try {
                fgRet = native_getMetaDataInfo();
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        if (fgRet) {
            return mMetaDataInfo;
        } else {
            Log.e(TAG, "getMetaDataInfo(): native return failed");
            return null;
        }
    }



    /**
     * Returns mAudioTrackInfo only after a true native result; the update_only flag is passed
     * through unchanged.
     */
    public AudioTrackInfo getAudioTrackInfo(boolean update_only) {
        Log.i(TAG, "getAudioTrackInfo(): occur");
        boolean fgRet = false;
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getAudioTrackInfo() is called!");
        } else {
            try {
                fgRet = native_getAudioTrackInfo(update_only);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        if (fgRet) {
            return mAudioTrackInfo;
        } else {
            Log.e(TAG, "getAudioTrackInfo(): native return failed");
            return null;
        }
    }

    /**
     * The native count decides the result: 0 or a negative count gives a new empty array, while a
     * positive count returns the shared mAudioTrackInfoArray itself, which the next refresh
     * replaces.
     */
    public AudioTrackInfo[] getAllAudioTrackInfo(boolean update_only) {
        Log.i(TAG, "getAllAudioTrackInfo(): occur");
        int ret = 0;
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getAllAudioTrackInfo() is called!");
        } else {
            try {
                ret = native_getAllAudioTrackInfo(update_only);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        if (ret == 0) {
            Log.i(TAG, "getAllAudioTrackInfo(): no subtitle found");
            return new AudioTrackInfo[0];
        } else if (ret < 0) {
            Log.e(TAG, "getAllAudioTrackInfo(): native return failed");
            return new AudioTrackInfo[0];
        } else {
            return mAudioTrackInfoArray;
        }
    }

    private native boolean native_setAudioTrack(int indx);

    /**
     * Calls native_setAudioTrack directly and returns its result as is.
     */
    public boolean setAudioTrack(int trackid) {
        Log.i(TAG, "setAudioTrack(): Enter");
        Log.i(TAG, "setAudioTrack(): " + " , track = "
                + trackid);

        boolean fgRet = native_setAudioTrack(trackid);

        Log.i(TAG, "setAudioTrack(): fgRet=" + fgRet);
        Log.i(TAG, "setAudioTrack(): Leave");
        return fgRet;
    }

    public SubtitleTrackInfo getSubtitleTrackInfo(int indx) {
        Log.i(TAG, "getSubtitleTrackInfo(): occur");

        boolean fgRet = false;

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getSubtitleTrackInfo() is called!");
        } else {
            try {
                fgRet = native_getSubtitleTrackInfo(indx);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        if (fgRet) {
            return mSubtitleTrackInfo;
        } else {
            Log.e(TAG, "getSubtitleTrackInfo(): native return failed");
            return null;
        }
    }

    /**
     * Same count rule as getAllAudioTrackInfo: empty array for 0 or a negative count, the shared
     * mSubtitleTrackInfoArray for a positive one.
     */
    public SubtitleTrackInfo[] getAllSubtitleTrackInfo() {
        Log.i(TAG, "getAllSubtitleTrackInfo(): occur");
        int ret = 0;
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getAllSubtitleTrackInfo() is called!");
        } else {
            try {
                ret = native_getAllSubtitleTrackInfo();
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        if (ret == 0) {
            Log.i(TAG, "getAllSubtitleTrackInfo(): no subtitle found");
            return new SubtitleTrackInfo[0];
        } else if (ret < 0) {
            Log.e(TAG, "getAllSubtitleTrackInfo(): native return failed");
            return new SubtitleTrackInfo[0];
        } else {
            return mSubtitleTrackInfoArray;
        }
    }

    private native void native_setSubtitleTrack(int indx);

    public void setSubtitleTrack(int indx) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setSubtitleTrack() is called!");
            return;
        }
        try {
            native_setSubtitleTrack(indx);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
    }


    private native void native_setSubtitleDataSource(String uri);

    /**
     * Returns true on every path, including after a native exception, so the result carries no
     * failure information.
     */
    public boolean setSubtitleDataSource(String uri) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setSubtitleDataSource() is called!");
            return true;
        }
        try {
            native_setSubtitleDataSource(uri);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
        return true;
    }

    private native void native_setSubtitleDataSourceEx(String uri, String encode);

    public boolean setSubtitleDataSourceEx(String uri, String encode) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setSubtitleDataSourceEx() is called!");
            return true;
        }

        try {
            native_setSubtitleDataSourceEx(uri, encode);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return true;
    }


    private native void native_onSubtitleTrack();

    /**
     * Like setSubtitleDataSource, this returns true on every path, whatever the native call does.
     */
    public boolean onSubtitleTrack() {

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_onSubtitleTrack() is called!");
            return true;
        }

        try {
            native_onSubtitleTrack();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return true;
    }


    private native void native_offSubtitleTrack();

    public boolean offSubtitleTrack() {

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_offSubtitleTrack() is called!");
            return true;
        }

        try {
            native_offSubtitleTrack();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return true;
    }


    private native int native_setPlayMode(int speed);

    /**
     * Passes the raw mode straight to native_setPlayMode; the emulator path returns -1, while a
     * native exception leaves 0.
     */
    public int setPlayMode(int mode) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setPlayMode() is called!");
            return -1;
        }

        int ret = 0;

        try {
            ret = native_setPlayMode(mode);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native int native_getPlayMode();

    public int getPlayMode() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getPlayMode() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_getPlayMode();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native int native_getBufferPercent();

    public int getBufferPercent() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getBufferPercent() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_getBufferPercent();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    public VideoCodecInfo getVideoInfo() {
        Log.i(TAG, "getVideoInfo(): occur");

        boolean fgRet = false;
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getVideoCodecInfo() is called!");
        } else {
            try {
                fgRet = native_getVideoCodecInfo();
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        if (fgRet) {
            return mVideoCodecInfo;
        } else {
            Log.e(TAG, "getVideoInfo(): native return failed");
            return null;
        }
    }

    /**
     * Same count rule as the other getAll methods: empty array for 0 or a negative count, the
     * shared mVideoCodecInfoArray otherwise.
     */
    public VideoCodecInfo[] getAllVideoTrackInfo() {
        Log.i(TAG, "getAllSubtitleTrackInfo(): occur");
        int ret = 0;
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getAllVideoTrackInfo() is called!");
        } else {
            try {
                ret = native_getAllVideoTrackInfo();
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        if (ret == 0) {
            Log.i(TAG, "getAllSubtitleTrackInfo(): no subtitle found");
            return new VideoCodecInfo[0];
        } else if (ret < 0) {
            Log.e(TAG, "getAllSubtitleTrackInfo(): native return failed");
            return new VideoCodecInfo[0];
        } else {
            return mVideoCodecInfoArray;
        }
    }



    private native void native_setSubtitleAttr(SubtitleAttr subAttr);

    public boolean setSubtitleAttr(SubtitleAttr subAttr) {

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setSubtitleAttr() is called!");
            return true;
        }

        try {
            native_setSubtitleAttr(subAttr);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return true;
    }

    /**
     * Converts the enum with _getPlaySpeed, so SPEED_FF_2X becomes 200000, then calls the same
     * native method as setPlayMode(int); -1 means the native call was skipped or threw.
     */
    public int setPlayMode(com.mediatek.MtkMediaPlayer.PlayerSpeed speed) {
        Log.i(TAG, "setSpeed(): Enter");
        Log.i(TAG, "setSpeed(): " + " , speed = "
                + speed);

        int speedInInt = _getPlaySpeed(speed);
        int fgRet = -1;

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setPlayModeEx() is called!");
        } else {
            try {
                fgRet = native_setPlayMode(speedInInt);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        Log.i(TAG, "setSpeed(): fgRet=" + fgRet);
        Log.i(TAG, "setSpeed(): Leave");
        return fgRet;
    }

    /**
     * Converts the speed before the emulator check, then answers false on the emulator path or
     * when the native call throws; canDoSeek below follows the same steps.
     */
    public boolean canDoTrick(com.mediatek.MtkMediaPlayer.PlayerSpeed wrapedSpeed) {
        Log.i(TAG, "canDoTrick():, speed = " + wrapedSpeed);

        int speedInInt = _getPlaySpeed(wrapedSpeed);
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_canDoTrick() is called!");
            return false;
        }

        boolean ret = false;

        try {
            ret = native_canDoTrick(speedInInt);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }


    public boolean canDoSeek(com.mediatek.MtkMediaPlayer.PlayerSpeed wrapedSpeed) {
        Log.i(TAG, "canDoSeek(), speed = " + wrapedSpeed);

        int speedInInt = _getPlaySpeed(wrapedSpeed);

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_canDoSeek() is called!");
            return false;
        }

        boolean ret = false;

        try {
            ret = native_canDoSeek(speedInInt);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native boolean native_isMVCVideo();

    public boolean isMVCVideo() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_isMVCVideo() is called!");
            return false;
        }

        boolean ret = false;

        try {
            ret = native_isMVCVideo();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    /**
     * Asks the native side for type 0xFFFF and returns null if the call throws.
     */
    public byte[] getEmbeddedPicture() {
        byte[] buf = null;

        try {
            buf = native_getEmbeddedPicture(0xFFFF);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return buf;
    }

    public boolean ifMP3Media() {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_ifMP3Media() is called!");
            return false;
        }

        boolean ret = false;

        try {
            ret = native_ifMP3Media();
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    public void setPcmMediaInfo(PcmMediaInfo pcmInfo) {
        Log.i(TAG, "setPcmMediaInfo(): Enter");
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setPcmMediaInfo() is called!");
            Log.i(TAG, "setPcmMediaInfo(): Leave");
            return;
        }

        try {
            native_setPcmMediaInfo(pcmInfo);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
    }

    /**
     * @param mode see {@link ThreeDimensionVideoMode}
     *      (0:TAB_LEFT_FIRST--top-and-bottom left eye first)
     *      (1:TAB_RIGHT_FIRST--top-and-bottom right eye first)
     *      (2:SBS_LEFT_FIRST--side-by-side left eye first)
     *      (3:SBS_RIGHT_FIRST--side-by-side right eye first)
     *      (4:AF_LEFT_FIRST--alternate-frame left eye first)
     *      (5:AF_RIGHT_FIRST--alternate-frame right eye first)
     */
    private native void native_set3DVideoMode(int mode);

    public void set3DVideoMode(int mode) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_set3DVideoMode() is called!");
            return;
        }

        try {
            native_set3DVideoMode(mode);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
    }

    private native void native_seekToPosition(long msec);

    /**
     * Returns true whenever native_seekToPosition returns; an IllegalStateException from it
     * reaches the caller.
     */
    public boolean seekToPosition(long msec) throws IllegalStateException {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_seekToPosition() is called!");
            return true;
        }
        native_seekToPosition(msec);
        return true;
    }

    private native void native_setPlayerRole(int role);

    /**
     * Returns true on every path, whether native_setPlayerRole succeeds or throws.
     */
    public boolean setPlayerRole(int role) {
        boolean ret = true;
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setPlayerRole() is called!");
            return true;
        }

        try {
            native_setPlayerRole(role);
        } catch (Exception E) {
            ret = true;
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {

        }
        return ret;
    }

    private native void native_setSvctxPath(String path);

    /**
     * Returns 0 on every path, whatever the native call does.
     */
    public int setSvctxPath(String path) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setSvctxPath() is called!");
            return 0;
        }

        try {
            native_setSvctxPath(path);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {

        }
        return 0;

    }

    /**
     * Maps the type to 0 to 3 (BASIC 0, REGISTRATION 1, UI_HELP 2, DACT 3, any other value 0) and
     * asks the native side for that record. The object returned comes from whichever
     * setDivxDrmInfo overload last ran, and only when the native call reports true.
     */
    public DivxDrmInfo getDivxDRMInfo(com.mediatek.MtkMediaPlayer.DivxDrmInfoType type) {
        Log.i(TAG, "getDivxDRMInfo(): occur");
        int divxDrmType = 0;
        if (com.mediatek.MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_BASIC == type){
            divxDrmType = 0;
        }else if (com.mediatek.MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_REGISTRATION == type){
            divxDrmType = 1;

        }else if (com.mediatek.MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_UI_HELP == type){
            divxDrmType = 2;

        }else if (com.mediatek.MtkMediaPlayer.DivxDrmInfoType.DIVX_DRM_DACT == type){

            divxDrmType = 3;
        }
        Log.i(TAG, "getDivxDRMInfo(): occur Before Native\n");

        boolean fgRet = false;

        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_getDivxDRMInfo() is called!");
        } else {
            try {
                fgRet = native_getDivxDRMInfo(divxDrmType);
            } catch (Exception E) {
                Log.i(TAG, "Exception");
                E.printStackTrace();
            } finally {
            }
        }

        if (fgRet) {
            Log.i(TAG, "getDivxDRMInfo(): return instance");
            return mDivxDrmInfo;
        } else {
            Log.e(TAG, "getDivxDRMInfo(): native return failed");
            return null;
        }
    }

    // Treated as emulator unless "mtk.inside" is set to a non-zero value
    private static boolean isEmulator() {
        // Not cached: the property is read on every call, so a change takes effect at the next
        // wrapper call; "1" selects the native path and "0" the emulator path.
        if (0 != SystemProperties.get("mtk.inside").length() &&
            !"0".equals(SystemProperties.get("mtk.inside"))) {
            return false;
        }

        return true;
    }

    private native int native_addTimedTextSource(String path);
    public int addTimedTextSource(String path) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_addTimedTextSource() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_addTimedTextSource(path);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    private native int native_setABRepeat(int ui4_Item);

    /**
     * Maps the type to 0 to 3 (NONE 0, A 1, B 2, CANCEL_ALL 3, any other value 0) before the
     * native call; the emulator path returns true.
     */
    public boolean setABRepeat(com.mediatek.MtkMediaPlayer.ABRpeatType  type)
    {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_setABRepeat() is called!");
            return true;
        }
        int mode =0;
        if (com.mediatek.MtkMediaPlayer.ABRpeatType.ABREPEAT_TYPE_NONE == type){
            mode = 0;
        }else if (com.mediatek.MtkMediaPlayer.ABRpeatType.ABREPEAT_TYPE_A == type){
            mode = 1;
        }else if (com.mediatek.MtkMediaPlayer.ABRpeatType.ABREPEAT_TYPE_B == type){
            mode = 2;
        }else if (com.mediatek.MtkMediaPlayer.ABRpeatType.ABREPEAT_TYPE_CANCEL_ALL == type){
            mode = 3;
        }

        int ret = 0;
        try {
            ret = native_setABRepeat(mode);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }
        // Any native result of 1 or more counts as success; 0 also comes back when the native call
        // throws.
        return (ret >=1)?true:false;

    }



    private native int native_MTVDECSendCliCommand(String cmd, int val);

    public int MTVDECSendCliCommand(String cmd, int val) {
        if (isEmulator()) {
            Log.i(TAG, "[Emulator] native_MTVDECSendCliCommand() is called!");
            return 0;
        }

        int ret = 0;

        try {
            ret = native_MTVDECSendCliCommand(cmd, val);
        } catch (Exception E) {
            Log.i(TAG, "Exception");
            E.printStackTrace();
        } finally {
        }

        return ret;
    }

    /**
     * Request layout is token, code, title index; the reply is read as two ints in that order
     * inside try, before both parcels are recycled in finally. The result keeps the requested
     * index beside the two reply values.
     */
    public DivxTitleInfo getDivxTitleInfo(int u4TitleIdx) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int ui4_num;
        int ui4_chap_num;
        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_GET_DIVX_TITLE_INFO);
            parcel.writeInt(u4TitleIdx);
            invoke(parcel, reply);

            ui4_num = reply.readInt();
            ui4_chap_num = reply.readInt();

        } finally {
            parcel.recycle();
            reply.recycle();
        }

        Log.i(TAG, "getDivxDRMInfo(): u4PlaylistNum:" + ui4_num);
        return new DivxTitleInfo(u4TitleIdx, ui4_num, ui4_chap_num);

    }

    /**
     * Writes title index, playlist count and hidden flag in that order; the reply's first int is
     * read before finally recycles both parcels, so it is safe to return from inside try.
     */
    public int setDivxTitleInfo(DivxTitleInfo mDivxTitleInfo) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_SET_DIVX_TITLE_INFO);

            parcel.writeInt(mDivxTitleInfo.u4TitleIdx);
            parcel.writeInt(mDivxTitleInfo.u4PlaylistNum);
            parcel.writeInt(mDivxTitleInfo.fgHidden);

            invoke(parcel, reply);
            return reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    /**
     * The three request indexes are not kept in the result, which holds only the four reply ints
     * in the order they were read.
     */
    public DivxChapInfo getDivxChapInfo(int u4TitleIdx, int u4PlaylistIdx, int u4ChapIdx) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int ui4_num;
        int ui4_chap_num;
        int u4StartTime;
        int fgHidden;

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_GET_DIVX_CHAP_INFO);
            parcel.writeInt(u4TitleIdx);
            parcel.writeInt(u4PlaylistIdx);
            parcel.writeInt(u4ChapIdx);

            invoke(parcel, reply);

            ui4_num = reply.readInt();
            ui4_chap_num = reply.readInt();
            u4StartTime = reply.readInt();
            fgHidden = reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }

        return new DivxChapInfo(ui4_num, ui4_chap_num, u4StartTime, fgHidden);

    }

    public int setDivxChapInfo(DivxChapInfo mDivxChapInfo) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_SET_DIVX_CHAP_INFO);

            parcel.writeInt(mDivxChapInfo.u4TitleIdx);
            parcel.writeInt(mDivxChapInfo.u4PlaylistIdx);
            parcel.writeInt(mDivxChapInfo.u4ChapIdx);
            parcel.writeInt(mDivxChapInfo.fgHidden);

            invoke(parcel, reply);
            return reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    /**
     * The result pairs the two request indexes with the two reply ints: chapter count, then hidden
     * flag.
     */
    public DivxPlayListInfo getDivxPlayListInfo(int u4TitleIdx, int u4PlaylistIdx) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int ui4_chapter_num;
        int fgHidden;

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_GET_DIVX_PLAYLIST_INFO);

            parcel.writeInt(u4TitleIdx);
            parcel.writeInt(u4PlaylistIdx);

            invoke(parcel, reply);

            ui4_chapter_num = reply.readInt();
            fgHidden = reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }

        return new DivxPlayListInfo(u4TitleIdx, u4PlaylistIdx, ui4_chapter_num, fgHidden);

    }

    public int setDivxPlayListInfo(DivxPlayListInfo mDivxPlayListInfo) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_SET_DIVX_PLAYLIST_INFO);

            parcel.writeInt(mDivxPlayListInfo.u4TitleIdx);
            parcel.writeInt(mDivxPlayListInfo.u4PlaylistIdx);
            parcel.writeInt(mDivxPlayListInfo.u4ChapterNum);
            parcel.writeInt(mDivxPlayListInfo.fgHidden);

            invoke(parcel, reply);
            return reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    /**
     * The reply carries a single int, returned as the title count.
     */
    public int getDivxTitleNum() {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int u4TitleNum;
        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_GET_DIVX_TITLE_NUM);

            invoke(parcel, reply);

            u4TitleNum = reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }

        return u4TitleNum;
    }

    /**
     * Reads the current title, playlist and chapter indexes, three ints in that order.
     */
    public DivxPositionInfo getDivxPositionInfo() {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int u4TitleIdx;
        int u4PlaylistIdx;
        int u4ChapIdx;

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_GET_DIVX_POS_INFO);

            invoke(parcel, reply);

            u4TitleIdx = reply.readInt();
            u4PlaylistIdx = reply.readInt();
            u4ChapIdx = reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }

        return new DivxPositionInfo(u4TitleIdx, u4PlaylistIdx, u4ChapIdx);

    }
    /**
     * The reply mixes types as int, string, int, string; reading them in any other order would
     * misalign every later value.
     */
    public DivxDisplayInfo getDivxDisplayInfo(int u4MenuRequest, int u4FocusedRseId, int u4LangCode,
                                       int u4RseType, int u4RseId) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int ui4MenuId;
        String mResUrl;
        int u4MenuNum;
        String mMenuStr;
        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_GET_NAV_DISP_INFO);

            parcel.writeInt(u4MenuRequest);
            parcel.writeInt(u4FocusedRseId);
            parcel.writeInt(u4LangCode);
            parcel.writeInt(u4RseType);
            parcel.writeInt(u4RseId);

            invoke(parcel, reply);

            ui4MenuId = reply.readInt();
            mResUrl = reply.readString();
            u4MenuNum = reply.readInt();
            mMenuStr = reply.readString();
        } finally {
            parcel.recycle();
            reply.recycle();
        }

        return new DivxDisplayInfo(u4MenuRequest, u4FocusedRseId, u4LangCode,
                                     u4RseType, u4RseId,
                                     ui4MenuId, mResUrl,
                                     u4MenuNum, mMenuStr);

    }
  /**
   * Sends a type and an id and returns the first int of the reply.
   */
  public int setDivxBtnInfo(int u4RseType, int u4RseId) {
      Parcel parcel = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
          parcel.writeInterfaceToken(IMEDIA_PLAYER);
          parcel.writeInt(INVOKE_ID_SET_NAV_BTN_INFO);

          parcel.writeInt(u4RseType);
          parcel.writeInt(u4RseId);

          invoke(parcel, reply);
          return reply.readInt();
      } finally {
          parcel.recycle();
          reply.recycle();
      }
    }

    /**
     * The reply must start with a 64-bit value, since it is read with readLong.
     */
    public long getDivxLastMemoryFileID() {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        long ui8ClipId;

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_GET_FILE_ID);

            invoke(parcel, reply);

            ui8ClipId = reply.readLong();
        } finally {
            parcel.recycle();
            reply.recycle();
        }

        return ui8ClipId;
    }
    /**
     * Reads a fixed sequence of 17 values: the clip id as a long, five ints, two longs, four
     * longs, two ints, two longs and a final int; the order must match the reply exactly.
     */
    public DivxLastMemoryFilePosition getDivxLastMemoryFilePosition() {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        long ui8ClipId;

        int ui4_title_idx;
        int ui4_playlist_idx;
        int ui4_chap_idx;
        int ui2_aud_idx;
        int ui2_sub_idx;
        long ui8_aud_pts_info;
        long ui8_aud_frame_position;
        long ui8_i_pts_info;
        long ui8_pts_info;
        long ui8_i_frame_position;
        long ui8_frame_position;
        int i4_temporal_reference;
        int ui2_decoding_order;
        long ui8_stc;
        long ui8_frame_position_disp;
        int ui4_timestap;

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_GET_FILE_POS);

            invoke(parcel, reply);

            ui8ClipId = reply.readLong();

            ui4_title_idx = reply.readInt();
            ui4_playlist_idx = reply.readInt();
            ui4_chap_idx = reply.readInt();
            ui2_aud_idx = reply.readInt();
            ui2_sub_idx = reply.readInt();
            ui8_aud_pts_info = reply.readLong();
            ui8_aud_frame_position = reply.readLong();

            ui8_i_pts_info = reply.readLong();
            ui8_pts_info = reply.readLong();
            ui8_i_frame_position = reply.readLong();
            ui8_frame_position = reply.readLong();
            i4_temporal_reference = reply.readInt();
            ui2_decoding_order = reply.readInt();
            ui8_stc = reply.readLong();
            ui8_frame_position_disp = reply.readLong();
            ui4_timestap = reply.readInt();

        } finally {
            parcel.recycle();
            reply.recycle();
        }

        return new DivxLastMemoryFilePosition(ui8ClipId, ui4_title_idx, ui4_playlist_idx,
             ui4_chap_idx,
             ui2_aud_idx,
             ui2_sub_idx,
             ui8_aud_pts_info,
             ui8_aud_frame_position,
             ui8_i_pts_info,
             ui8_pts_info,
             ui8_i_frame_position,
             ui8_frame_position,
             i4_temporal_reference,
             ui2_decoding_order,
             ui8_stc,
             ui8_frame_position_disp,
             ui4_timestap
             );
    }
    /**
     * After the code and a fixed int 3, writes the same 17 values in the same order that
     * getDivxLastMemoryFilePosition reads, so an object read back can be written again unchanged.
     */
    public  int setDivxLastMemoryFilePosition(DivxLastMemoryFilePosition mDivxLifoFilePos) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_SET_FILE_POS);
            parcel.writeInt(3);

            parcel.writeLong(mDivxLifoFilePos.ui8_clip_id);
            parcel.writeInt(mDivxLifoFilePos.ui4_title_idx);
            parcel.writeInt(mDivxLifoFilePos.ui4_playlist_idx);
            parcel.writeInt(mDivxLifoFilePos.ui4_chap_idx);
            parcel.writeInt(mDivxLifoFilePos.ui2_aud_idx);
            parcel.writeInt(mDivxLifoFilePos.ui2_sub_idx);
            parcel.writeLong(mDivxLifoFilePos.ui8_aud_pts_info);
            parcel.writeLong(mDivxLifoFilePos.ui8_aud_frame_position);
            parcel.writeLong(mDivxLifoFilePos.ui8_i_pts_info);
            parcel.writeLong(mDivxLifoFilePos.ui8_pts_info);
            parcel.writeLong(mDivxLifoFilePos.ui8_i_frame_position);
            parcel.writeLong(mDivxLifoFilePos.ui8_frame_position);
            parcel.writeInt(mDivxLifoFilePos.i4_temporal_reference);
            parcel.writeInt(mDivxLifoFilePos.ui2_decoding_order);
            parcel.writeLong(mDivxLifoFilePos.ui8_stc);
            parcel.writeLong(mDivxLifoFilePos.ui8_frame_position_disp);
            parcel.writeInt(mDivxLifoFilePos.ui4_timestap);
            invoke(parcel, reply);
            return reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }
    /**
     * Uses the same request code as setDivxLastMemoryFilePosition, but the int after the code is
     * the title index and the second argument is written as a long.
     */
    public  int setDivxFilePosition(int u4TitleIdx, int ui4_playlist_idx_chap) {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            parcel.writeInterfaceToken(IMEDIA_PLAYER);
            parcel.writeInt(INVOKE_ID_SET_FILE_POS);
            parcel.writeInt(u4TitleIdx);
            parcel.writeLong(ui4_playlist_idx_chap);
            invoke(parcel, reply);
            return reply.readInt();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

   // DRM info filled in from JNI
   private DivxDrmInfo mDivxDrmInfo;

   /**
    * Four overloads, told apart by argument count, each replace mDivxDrmInfo with a new object;
    * getDivxDRMInfo returns whichever one ran last.
    */
   private void setDivxDrmInfo(int drmStatus, int totalUses, int usesLeft) {
       Log.i(TAG, "setDivxDrmInfo(): occur, called from JNI");
       mDivxDrmInfo = new DivxDrmInfo(drmStatus, totalUses, usesLeft);
   }

   /**
    * Thirteen-int form, which also passes on the four trailing values named as URL and text
    * addresses.
    */
   private void setDivxDrmInfo(
           int u4RegLowHigh, int u4UserID, int u4Version, int u4Confirm,
           int fgRental, int u4TotalUses, int u4UsesLeft, int u4PlayBackRemain,
           int fgExpireDateEnbale, int strRegUrlAddr, int strRegTxtAddr,
           int strDeActUrlAddr, int strDeActTxtAddr) {
       Log.i(TAG, "setDivxDrmInfo(): occur, called from JNI");
       mDivxDrmInfo = new DivxDrmInfo(u4RegLowHigh, u4UserID, u4Version,
               u4Confirm, fgRental, u4TotalUses, u4UsesLeft, u4PlayBackRemain,
               fgExpireDateEnbale, strRegUrlAddr, strRegTxtAddr,
               strDeActUrlAddr, strDeActTxtAddr);
   }

   /**
    * Nine-int form: the same leading fields as the thirteen-int overload without the four address
    * values.
    */
   private void setDivxDrmInfo(int u4RegLowHigh, int u4UserID,
           int u4Version, int u4Confirm, int fgRental, int u4TotalUses,
           int u4UsesLeft, int u4PlayBackRemain, int fgExpireDateEnbale) {
       Log.i(TAG, "setDivxDrmInfo(): occur, called from JNI");
       mDivxDrmInfo = new DivxDrmInfo(u4RegLowHigh, u4UserID, u4Version,
               u4Confirm, fgRental, u4TotalUses, u4UsesLeft, u4PlayBackRemain,
               fgExpireDateEnbale);
   }

   /**
    * One-int form, which stores only the given count.
    */
   private void setDivxDrmInfo(int RegCodeNum) {
           Log.i(TAG, "setDivxDrmInfo(): occur, called from JNI");
           mDivxDrmInfo = new DivxDrmInfo(RegCodeNum);
       }


    /**
    * Called from native code when an interesting event happens.  This method
    * just uses the EventHandler system to post the event back to the main app thread.
    * We use a weak reference to the original MtkMediaPlayer object so that the native
    * code is safe from the object disappearing from underneath it.  (This is
    * the cookie passed to native_setup().)
    */
    @SuppressWarnings("unused")
    private static void postEventFromNative(
        Object mediaplayer_ref,
        int what,
        int arg1,
        int arg2,
        Object obj)
    {
        Log.i(TAG, "static postEventFromNative(): Enter");

        // get() returns null once the player has been collected, and the event is then dropped
        // with an error log.
        MtkMediaPlayer mp = (MtkMediaPlayer) ((WeakReference<?>) mediaplayer_ref).get();

        if (mp == null) {
            Log.e(TAG, "static postEventFromNative(): mp==null, please check");
            return;
        }
        // obtainMessage ties the message to this handler and sendMessage queues it, so the event
        // is handled later on the handler's looper thread rather than on the calling thread.
        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(
                what,
                arg1,
                arg2,
                obj);

            mp.mEventHandler.sendMessage(m);
        }
        Log.i(TAG, "static postEventFromNative(): Leave");
    }

}
