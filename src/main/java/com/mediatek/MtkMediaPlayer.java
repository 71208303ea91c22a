/*
 * Extends the framework MediaPlayer so that vendor player types 6 and 7 can be driven through the
 * generic invoke() channel. Each vendor call writes the player interface token, an integer command
 * id and its arguments into a request Parcel, invokes, reads the reply in a fixed order and
 * recycles both parcels. The type stored by setPlayerType decides which branch each setDataSource
 * overload takes, whether a prefixed path and a file descriptor are sent, whether most vendor
 * commands run at all, and whether volume goes through the TV API. The constructor replaces the
 * framework event handler's callback with PlayerEventCallback, which refreshes the track list,
 * answers cookie requests through a WebInterface and hands WebVTT cues to text tracks. Stored root
 * certificates and the last volume live in fields and are applied after an HTTP source is set and
 * before start respectively.
 */
package com.mediatek;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mediatek.mmp.util.DivxChapInfo;
import com.mediatek.mmp.util.DivxDisplayInfo;
import com.mediatek.mmp.util.DivxDrmInfo;
import com.mediatek.mmp.util.DivxLastMemoryFilePosition;
import com.mediatek.mmp.util.DivxPlayListInfo;
import com.mediatek.mmp.util.DivxPositionInfo;
import com.mediatek.mmp.util.DivxTitleInfo;
import com.mediatek.twoworlds.tv.MtkTvConfig;
import com.mediatek.twoworlds.tv.MtkTvSony;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * MTK Player
 */
public class MtkMediaPlayer extends MediaPlayer {
    private static final String TAG = "MtkMediaPlayer";
    private static final boolean FileNeedFd = true;

    /**
     * Holds the callback the framework event handler had before the constructor replaced it.
     * PlayerEventCallback returns false for messages it does not handle, and Handler then passes
     * those messages to its own handleMessage.
     */
    private Handler.Callback mMediaPlayerOrgCb;
    /**
     * Stays -1 until setPlayerType runs; afterwards it holds one of the PLAYER_ID_* values or 0.
     * Most vendor methods send their command only when it is 6 or 7 and otherwise return a fixed
     * default without any invoke.
     */
    private int mPlayerType = -1;
    /**
     * Written first into every request parcel; the receiving side checks the request against this
     * descriptor before reading the command id.
     */
    private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";
    /** @hide */
    private static final int INVOKE_ID_SET_SWVideoDecoder = 4096;
    /** @hide */
    private static final int INVOKE_ID_SET_SWAudioDecoder = 4097;
    /** @hide */
    private static final int INVOKE_ID_SET_SURFACE_TYPE = 4098;
    /** @hide */
    private static final int INVOKE_ID_SET_RM_Priority = 4099;
    /** @hide */
    private static final int INVOKE_ID_SET_WITH_AUDIO = 4100;
    /** @hide */
    private static final int INVOKE_ID_SET_PLAY_MODE = 8192;
    /** @hide */
    private static final int INVOKE_ID_SET_AUD_TRACK = 8193;
    /** @hide */
    private static final int INVOKE_ID_SET_SUB_TITLE_SRC = 8194;
    /** @hide */
    private static final int INVOKE_ID_SEEK_TO_POS = 8195;
    /** @hide */
    private static final int INVOKE_ID_SET_PLAY_ROLE = 8196;
    /** @hide */
    private static final int INVOKE_ID_SET_AB_REPEAT = 8197;
    /** @hide */
    private static final int INVOKE_ID_SET_TS = 8198;
    /** @hide */
    private static final int INVOKE_ID_STEP = 8199;
    /** @hide */
    private static final int INVOKE_ID_SET_SUB_TITLE_TRACK = 8200;
    /** @hide */
    private static final int INVOKE_ID_GET_PLAY_MODE = 8201;
    /** @hide */
    private static final int INVOKE_ID_GET_BUFFER_PRECENT = 8202;
    /** @hide */
    private static final int INVOKE_ID_GET_MP3_FILE = 8203;
    /** @hide */
    private static final int INVOKE_ID_GET_SEEKABLE = 8204;
    /** @hide */
    private static final int INVOKE_ID_GET_TRICKABLE = 8205;
    /** @hide */
    private static final int INVOKE_ID_GET_BYTE_POS = 8206;
    /** @hide */
    private static final int INVOKE_ID_GET_DOWNLOAD_RATE = 8207;
    /** @hide */
    private static final int INVOKE_ID_SET_SVCTX = 8208;
    /** @hide */
    private static final int INVOKE_ID_SET_ON_OFF_SUBTITLE = 8209;
    /** @hide */
    private static final int INVOKE_ID_SET_PVR_PATH = 8210;
    /** @hide */
    private static final int INVOKE_ID_GET_SELECTED_TRACK_INFO = 8211;
    /** @hide */
    private static final int INVOKE_ID_GET_PROGRAM_START_DATE = 8212;
    /** @hide */
    private static final int INVOKE_ID_SET_FD = 8213;
    /** @hide */
    private static final int INVOKE_ID_GET_ADDITIONAL_TRACK_INFO = 8214;
    /** @hide */
    private static final int INVOKE_ID_SET_RECT = 8215;
    /** @hide */
    private static final int INVOKE_ID_SET_SUB_TITLE_PATH = 8216;
    /** @hide */
    private static final int INVOKE_ID_GET_BUFFER_STATUS = 8217;
    /** @hide */
    private static final int INVOKE_ID_GET_SEEKABLE_RANGE = 8218;
    /** @hide */
    private static final int INVOKE_ID_SET_COOKIE = 8219;
    /** @hide */
    private static final int INVOKE_ID_SET_COOKIE_RETURN_NULL = 8220;
    /** @hide */
    private static final int INVOKE_ID_SET_CLIENT_CERTIFICATE = 8221;
    /** @hide */
    private static final int INVOKE_ID_SET_ROOT_CERTIFICATE = 8223;
    /** @hide */
    private static final int INVOKE_ID_GET_CUR_AUD_IDX = 8224;
    /** @hide */
    private static final int INVOKE_ID_GET_CUR_SUBTL_IDX = 8225;
    /** @hide */
    private static final int INVOKE_ID_SET_AV_UNBLOCK = 8226;
    /** @hide */
    private static final int INVOKE_ID_CONFIG_PLAYER = 8227;
    /** @hide */
    private static final int INVOKE_ID_SET_PIP_STATUS = 8228;
    /** @hide */
    private static final int INVOKE_ID_SET_SUB_TITLE_ATTR = 8229;
    /** @hide */
    private static final int INVOKE_ID_SET_URL_BEFORE_SEEK = 8230;
    /** @hide */
    private static final int INVOKE_ID_SET_DIVX_DRM_INFO = 12288;
    /** @hide */
    private static final int INVOKE_ID_GET_DIVX_DRM_INFO = 12289;
    /** @hide */
    private static final int INVOKE_ID_GET_DIVX_TITLE_INFO = 12290;
    /** @hide */
    private static final int INVOKE_ID_SET_DIVX_TITLE_INFO = 12291;
    /** @hide */
    private static final int INVOKE_ID_GET_DIVX_CHAP_INFO = 12292;
    /** @hide */
    private static final int INVOKE_ID_SET_DIVX_CHAP_INFO = 12293;
    /** @hide */
    private static final int INVOKE_ID_GET_DIVX_PLAYLIST_INFO = 12294;
    /** @hide */
    private static final int INVOKE_ID_SET_DIVX_PLAYLIST_INFO = 12295;
    /** @hide */
    private static final int INVOKE_ID_GET_DIVX_TITLE_NUM = 12296;
    /** @hide */
    private static final int INVOKE_ID_GET_DIVX_POS_INFO = 12297;
    /** @hide */
    private static final int INVOKE_ID_SET_NAV_BTN_INFO = 12298;
    /** @hide */
    private static final int INVOKE_ID_GET_NAV_DISP_INFO = 12299;
    /** @hide */
    private static final int INVOKE_ID_GET_FILE_ID = 12300;
    /** @hide */
    private static final int INVOKE_ID_GET_FILE_POS = 12301;
    /** @hide */
    private static final int INVOKE_ID_SET_FILE_POS = 12302;

    /**
     * Header keys looked up by parseHeaders in the map given to setDataSource. Only the output
     * path, the two software decoder keys, the resource manager priority and the with-audio key
     * are read there; every lookup is an exact, case-sensitive map get.
     */
    private static String strOfSWVideoDecoder  = "X-tv-assign-software-video-decoder";
    /** @hide */
    private static String strOfSWAudioDecoder  = "X-tv-assign-software-audio-decoder";
    /** @hide */
    private static String strOfOutputPath = "X-tv-output-path";
    /** @hide */
    private static String strOfRMPriority = "X-tv-resource-manager-client-priority";
    /** @hide */
    private static String strOfWithAudio = "X-tv-with-audio";
    /** @hide */
    private static String strOf4K   = "X-tv-output-4k";
    /** @hide */
    private static String strOfPicQuality = "X-tv-output-picture-quality";
    /** @hide */
    private static String strOfSecure = "X-tv-output-secure";
    /** @hide */
    private static String strOf3D   = "X-tv-output-3d";

    /** @hide */
    private static final int OUTPUT_VIDEO_Default = 0;
    /** @hide */
    private static final int OUTPUT_VIDEO_MAIN = 256;
    /** @hide */
    private static final int OUTPUT_VIDEO_SUB = 512;
    /** @hide */
    private static final int OUTPUT_GRAPHIC  = 1024;

    /**
     * System property names read through getProperty and setProperty, which shell out to getprop
     * and setprop.
     */
    static public final String TK_MMP_VOLUME     = "mtk.player.setVolume";
    static public final String TK_MMP_CMPB_FLAG     = "use.cmpb.in.videoview";
    static public final String TK_MMP_THUMB_THRD     = "mtk.cmpbPlayer.setThrdThumbnail";
    /**
     * The constructor reads this property; a value of exactly 1 sets is_MMP_UseADPlayer, which
     * makes both setPlayerType overloads store 0 whatever type is requested.
     */
    static public final String TK_MMP_ADPlayer_FLAG     = "use.adplayer.in.videoview";

    /**
     * Static, so it is shared by every instance, and each constructor call overwrites it with the
     * current property value.
     */
    private static boolean is_MMP_UseADPlayer = false;

    /**
     * The last volume given to setVolume, reapplied by start before playback; both sides default
     * to full volume 1.0.
     */
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    /* fd returned by the player in getFileDescription */
    private int mFD = -1;

    //For CA+++
    private List<String> mCAStore = new ArrayList();
    /**
     * Works with mCAStore: when true and the store is non-empty, the first stored certificate
     * string is sent with INVOKE_ID_SET_ROOT_CERTIFICATE after an HTTP source is set for a vendor
     * player, or after the server-side fallback in setDataSource(Context, Uri, Map). Later entries
     * in the store are not sent.
     */
    private boolean mUseCA = false;
    //For CA---

    // error, 0 means correct, others means error code.
    public static final int PAUSE_PLAY_SUCCEED = 0;
    public static final int PAUSE_PLAY_FAILED = 1;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    public static final int MEDIA_ERROR_DECODE    = -1011;
    public static final int MEDIA_ERROR_BAD_FILE = 0x104;
    public static final int MEDIA_ERROR_CANNOT_CONNECT_TO_SERVER = 0x105;
    public static final int MEDIA_ERROR_TYPE_NOT_SUPPORTED = 0x106;
    public static final int MEDIA_ERROR_DRM_NOT_SUPPORTED = 0x107;
    public static final int MEDIA_ERROR_INVALID_CONNECTION = 0x108;
    private static final int MEDIA_DURATION_UPDATE = 300;

    /** @hide */
    public static final int MEDIA_INFO_METADATA_CHECK_COMPLETE = 301;

    // information for MTK
    /** @hide */
    public static final int MTK_MEDIA_ERROR_DRM_FAIL = 300;
    /** @hide */
    public static final int MTK_MEDIA_ERROR_DRM_INVALID_ARG = 301;
    /** @hide */
    public static final int MTK_MEDIA_ERROR_DRM_LICENSE_INVALID = 302;
    /** @hide */
    public static final int MTK_MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    /** @hide */
    public static final int MTK_MEDIA_INFO_BUFFERING_START = 701;
    /** @hide */
    public static final int MTK_MEDIA_INFO_BUFFERING_END = 702;
    /** @hide */
    public static final int MTK_MEDIA_INFO_NETWORK_BANDWIDTH = 703;
    /** @hide */
    public static final int MTK_MEDIA_INFO_BAD_INTERLEAVING = 800;
    /** @hide */
    public static final int MTK_MEDIA_INFO_NOT_SEEKABLE = 801;
    /** @hide */
    public static final int MTK_MEDIA_INFO_METADATA_UPDATE = 802;
    /** @hide */
    public static final int MEDIA_INFO_SEEKABLE = 804;
    /** @hide */
    public static final int MEDIA_INFO_PAUSE_COMPLETED = 858; //pause complete
    /** @hide */
    public static final int MEDIA_INFO_PLAY_COMPLETED = 859; //play complete
    /** @hide */
    public static final int MEDIA_INFO_VIDEO_NOT_SUPPORTED = 860; //video not supported notfication
    /** @hide */
    public static final int MEDIA_INFO_GET_BUFFER_DATA = 861; //get buffer data
    /** @hide */
    public static final int MEDIA_INFO_AUDIO_NOT_SUPPORTED = 862; //audio not supported notfication
    /** @hide */
    public static final int MTK_MEDIA_INFO_STEP_DONE = 1003;
    /** @hide */
    public static final int MTK_MEDIA_INFO_VID_INFO_UPDATE = 1004;
    /** @hide */
    public static final int MTK_MEDIA_INFO_PIX_INFO_UPDATE = 1005;
    /** @hide */
    public static final int MTK_MEDIA_INFO_CHAP_CHANGED = 1006;
    /** @hide */
    public static final int MTK_MEDIA_INFO_TITLE_CHANGED = 1007;
    /** @hide */
    public static final int MTK_MEDIA_INFO_DURATION_UPDATE = 1100;
    /** @hide */
    public static final int MEDIA_INFO_TRACK_ADDED = 3000;
    /** @hide */
    public static final int MEDIA_INFO_TRACK_REMOVED = 3001;
    /** @hide */
    public static final int MEDIA_INFO_GET_COOKIE = 3002;
    /** @hide */
    public static final int MEDIA_INFO_SET_COOKIE = 3003;
    /** @hide */
    public static final int MEDIA_INFO_WEBVTT_DATA_ADDED = 3004;
    /** @hide */
    public static final int MTK_MEDIA_INFO_INTERRUPTED = 4000;

    /** @hide */
    public static final int MEDIA_INFO_VIDEO_ENCODE_FORMAT_UNSUPPORT = -5000;
    /** @hide */
    public static final int MEDIA_INFO_AUDIO_ENCODE_FORMAT_UNSUPPORT = -5001;
    /** @hide */
    public static final int MEDIA_ERROR_FILE_NOT_SUPPORT = -5002;
    /** @hide */
    public static final int MEDIA_ERROR_FILE_CORRUPT = -5003;
    /** @hide */
    public static final int MEDIA_ERROR_OPEN_FILE_FAILED = -5004;
    /** @hide */
    public static final int MEDIA_INFO_3D_VIDEO_PLAYED = -5005;
    /** @hide */
    public static final int MEDIA_INFO_ON_REPLAY = -5006;
    /** @hide */
    public static final int MEDIA_INFO_POSITION_UPDATE = -5007;
    /** @hide */
    public static final int MEDIA_INFO_AUDIO_ONLY_SERVICE   = -5008;
    /** @hide */
    public static final int MTK_MEDIA_INFO_VIDEO_ONLY_SERVICE   = -5009;
    /** @hide */
    public static final int MTK_MEDIA_INFO_SCRAMBLED_AUDIO_VIDEO_SERVICE = -5010;
    /** @hide */
    public static final int MTK_MEDIA_INFO_SCRAMBLED_AUDIO_CLEAR_VIDEO_SERVICE = -5011;
    /** @hide */
    public static final int MTK_MEDIA_INFO_SCRAMBLED_AUDIO_NO_VIDEO_SERVICE = -5012;
    /** @hide */
    public static final int MTK_MEDIA_INFO_SCRAMBLED_VIDEO_CLEAR_AUDIO_SERVICE = -5013;
    /** @hide */
    public static final int MTK_MEDIA_INFO_SCRAMBLED_VIDEO_NO_AUDIO_SERVICE = -5014;

    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_MPEG1  = 0x00000001;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_MPEG2  = 0x00000002;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_MPEG4  = 0x00000004;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_H264  = 0x00000008;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_RMVB = 0x00000010;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_VC1 = 0x00000020;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_DIVX = 0x00000040;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_MOTION_JPEG = 0x00000080;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_XVID  = 0x00000100;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_AVS  = 0x00000200;
    /** @hide */
    public static final int VIDEO_ENCODE_FORMAT_FLASH  = 0x00000400;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_LPCM  = 0x00000001;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_ADPCM  = 0x00000002;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_MP3  = 0x00000004;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_MPEG1_LAYER1_2  = 0x00000008;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_AC3  = 0x00000010;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_AAC  = 0x00000020;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_HE_AAC  = 0x00000040;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_WMA = 0x00000080;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_CDDA = 0x00000100;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_REALAUDIO8_LBR = 0x00000200;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_DD51  = 0x00000400;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_DDPLUS = 0x00000800;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_DTS_5_1 = 0x00001000;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_DTS_HD = 0x00002000;
    /** @hide */
    public static final int AUDIO_ENCODE_FORMAT_DRA = 0x00004000;

    public static final int PLAYER_ID_PV_PLAYER = 1;
    public static final int PLAYER_ID_SONIVOX_PLAYER = 2;
    public static final int PLAYER_ID_STAGEFRIGHT_PLAYER = 3;
    public static final int PLAYER_ID_NU_PLAYER = 4;
    public static final int PLAYER_ID_TEST_PLAYER = 5;
    public static final int PLAYER_ID_CMPB_PLAYER = 6;
    public static final int PLAYER_ID_MTK_STREAM_PLAYER = 7;

    /**
     * Event codes the native player can post. PlayerEventCallback has a case for
     * MEDIA_PERIOD_UPDATE; the other three fall into its default branch and go back to the
     * framework handler.
     */
    private static final int MEDIA_PAUSE_COMPLETE = 600;
    private static final int MEDIA_PLAY_COMPLETE = 601;
    private static final int MEDIA_SEEKABLE_RANGE_UPDATE = 602;
    private static final int MEDIA_PERIOD_UPDATE = 603;

    /**
     * setPlayerType(PlayerType) maps each constant by an explicit comparison chain to the
     * PLAYER_ID_* value of the same name, from PV_PLAYER to 1 up to MTK_STREAM_PLAYER to 7.
     */
    public enum PlayerType {
        PV_PLAYER,
        SONIVOX_PLAYER,
        STAGEFRIGHT_PLAYER,
        NU_PLAYER,
        TEST_PLAYER,
        CMPB_PLAYER,
        MTK_STREAM_PLAYER;
    }

    public enum DataSourceType {
        SOURCE_TYPE_LOCAL,
        SOURCE_TYPE_DLNA,
        SOURCE_TYPE_SAMBA,
        SOURCE_TYPE_BESTV;
    }

    /**
     * Chooses the reply layout read by getDivxDRMInfo: BASIC reads three ints, REGISTRATION
     * thirteen, UI_HELP one and DACT nine.
     */
    public enum DivxDrmInfoType {
        DIVX_DRM_BASIC,
        DIVX_DRM_REGISTRATION,
        DIVX_DRM_UI_HELP,
        DIVX_DRM_DACT
    }

    /**
     * The integer passed to setPlayerRole is sent unchanged, so these constants are the wire
     * values of that command.
     */
    public interface PlayerRole {
        /**
         * @hide
         */
        int ROLE_AUDIO_PLAYBACK = 0;
        int ROLE_VIDEO_PLAYBACK = 1;
        int ROLE_GET_METADATA = 2;
    }

    /**
     * Converted to the player's fixed-point speed integers by _getPlaySpeed before being sent with
     * INVOKE_ID_SET_PLAY_MODE, INVOKE_ID_GET_TRICKABLE or INVOKE_ID_GET_SEEKABLE.
     */
    public enum PlayerSpeed {
        SPEED_FR_64X,
        SPEED_FR_32X,
        SPEED_FR_16X,
        SPEED_FR_8X,
        SPEED_FR_4X,
        SPEED_FR_2X,
        SPEED_FR_1X,
        SPEED_ZERO,
        SPEED_1X,
        SPEED_FF_2X,
        SPEED_FF_4X,
        SPEED_FF_8X,
        SPEED_FF_16X,
        SPEED_FF_32X,
        SPEED_FF_64X,
        SPEED_SF_1_2X,
        SPEED_SF_1_4X,
        SPEED_SF_1_8X,
        SPEED_SF_1_16X,
        SPEED_SF_1_32X,
        SPEED_SR_1_2X,
        SPEED_SR_1_4X,
        SPEED_SR_1_8X,
        SPEED_SR_1_16X,
        SPEED_SR_1_32X;
    }

    //speed, unit : 100000 = 1x
    private static final int PLYER_CTRL_SPEED_FR_64X    = (-6400000);
    /**
     * The sign gives the direction: rewind values are negative and fast-forward values positive,
     * each a multiple of the 100000 unit, so FR_32X is -32 times the 1x value.
     */
    private static final int PLYER_CTRL_SPEED_FR_32X    = (-3200000);
    private static final int PLYER_CTRL_SPEED_FR_16X    = (-1600000);
    private static final int PLYER_CTRL_SPEED_FR_8X    = (-800000);
    private static final int PLYER_CTRL_SPEED_FR_4X    = (-400000);
    private static final int PLYER_CTRL_SPEED_FR_2X    = (-200000);
    private static final int PLYER_CTRL_SPEED_FR_1X    = (-100000);

    private static final int PLYER_CTRL_SPEED_ZERO    = 0;
    private static final int PLYER_CTRL_SPEED_1X    = 100000;

    private static final int PLYER_CTRL_SPEED_FF_2X    = (200000);
    private static final int PLYER_CTRL_SPEED_FF_4X    = (400000);
    private static final int PLYER_CTRL_SPEED_FF_8X    = (800000);
    private static final int PLYER_CTRL_SPEED_FF_16X    = (1600000);
    private static final int PLYER_CTRL_SPEED_FF_32X    = (3200000);
    private static final int PLYER_CTRL_SPEED_FF_64X    = (6400000);
    //slow motion speeds: 1/2x, 1/4x, 1/8x, 1/16x, 1/32x
    private static final int PLYER_CTRL_SPEED_SF_1_2X    = 200;
    /**
     * Slow-motion values use their own scale, where a larger number means a slower speed: 1/2x is
     * 200 and 1/32x is 3200. Magnitude therefore cannot be compared with the fast speeds; SF_1_4X
     * is 400 while FF_4X is 400000.
     */
    private static final int PLYER_CTRL_SPEED_SF_1_4X    = 400;
    private static final int PLYER_CTRL_SPEED_SF_1_8X    = 800;
    private static final int PLYER_CTRL_SPEED_SF_1_16X    = 1600;
    private static final int PLYER_CTRL_SPEED_SF_1_32X    =    3200;

    /**
     * Slow reverse values are the slow-forward values negated, keeping the same sign rule as the
     * fast speeds: SR_1_8X is -800 against SF_1_8X at 800.
     */
    private static final int PLYER_CTRL_SPEED_SR_1_2X    = (-200);
    private static final int PLYER_CTRL_SPEED_SR_1_4X    = (-400);
    private static final int PLYER_CTRL_SPEED_SR_1_8X    = (-800);
    private static final int PLYER_CTRL_SPEED_SR_1_16X    = (-1600);
    private static final int PLYER_CTRL_SPEED_SR_1_32X    = (-3200);

    /** @hide */
    private int _getPlaySpeed(PlayerSpeed speed) {
        Log.i (TAG, "getSpeed(): speed = " + speed);
        // Starts at 0, the SPEED_ZERO value, which is what the default branch leaves in place.
        int speedvalue = 0;

        // One case per enum constant maps it to its PLYER_CTRL constant, so SPEED_FF_8X gives
        // 800000 and SPEED_SR_1_8X gives -800. A null argument throws NullPointerException at this
        // switch, because a switch on an enum reads its ordinal.
        switch (speed) {
            case SPEED_FR_64X:
                speedvalue = PLYER_CTRL_SPEED_FR_64X;
                break;
            case SPEED_FR_32X:
                speedvalue = PLYER_CTRL_SPEED_FR_32X;
                break;
            case SPEED_FR_16X:
                speedvalue = PLYER_CTRL_SPEED_FR_16X;
                break;
            case SPEED_FR_8X:
                speedvalue = PLYER_CTRL_SPEED_FR_8X;
                break;
            case SPEED_FR_4X:
                speedvalue = PLYER_CTRL_SPEED_FR_4X;
                break;
            case SPEED_FR_2X:
                speedvalue = PLYER_CTRL_SPEED_FR_2X;
                break;
            case SPEED_FR_1X:
                speedvalue = PLYER_CTRL_SPEED_FR_1X;
                break;
            case SPEED_ZERO:
                speedvalue = PLYER_CTRL_SPEED_ZERO;
                break;
            case SPEED_1X:
                speedvalue = PLYER_CTRL_SPEED_1X;
                break;
            case SPEED_FF_2X:
                speedvalue = PLYER_CTRL_SPEED_FF_2X;
                break;

            case SPEED_FF_4X:
                speedvalue = PLYER_CTRL_SPEED_FF_4X;
                break;
            case SPEED_FF_8X:
                speedvalue = PLYER_CTRL_SPEED_FF_8X;
                break;
            case SPEED_FF_16X:
                speedvalue = PLYER_CTRL_SPEED_FF_16X;
                break;
            case SPEED_FF_32X:
                speedvalue = PLYER_CTRL_SPEED_FF_32X;
                break;
            case SPEED_FF_64X:
                speedvalue = PLYER_CTRL_SPEED_FF_64X;
                break;
            case SPEED_SF_1_2X:
                speedvalue = PLYER_CTRL_SPEED_SF_1_2X;
                break;
            case SPEED_SF_1_4X:
                speedvalue = PLYER_CTRL_SPEED_SF_1_4X;
                break;
            case SPEED_SF_1_8X:
                speedvalue = PLYER_CTRL_SPEED_SF_1_8X;
                break;
            case SPEED_SF_1_16X:
                speedvalue = PLYER_CTRL_SPEED_SF_1_16X;
                break;
            case SPEED_SF_1_32X:
                speedvalue = PLYER_CTRL_SPEED_SF_1_32X;
                break;
            case SPEED_SR_1_2X:
                speedvalue = PLYER_CTRL_SPEED_SR_1_2X;
                break;
            case SPEED_SR_1_4X:
                speedvalue = PLYER_CTRL_SPEED_SR_1_4X;
                break;
            case SPEED_SR_1_8X:
                speedvalue = PLYER_CTRL_SPEED_SR_1_8X;
                break;
            case SPEED_SR_1_16X:
                speedvalue = PLYER_CTRL_SPEED_SR_1_16X;
                break;
            case SPEED_SR_1_32X:
                speedvalue = PLYER_CTRL_SPEED_SR_1_32X;
                break;
            default:
                break;
        }

        return speedvalue;
    }

    /**
     * setABRepeat sends these as 0 to 3 in declaration order: NONE 0, A 1, B 2, CANCEL_ALL 3.
     */
    public enum ABRpeatType {
        ABREPEAT_TYPE_NONE,
        ABREPEAT_TYPE_A,
        ABREPEAT_TYPE_B,
        ABREPEAT_TYPE_CANCEL_ALL,
    }

    /**
     * Filled one slot per call by setAllAudioTrackInfo, which its own log message attributes to
     * the native layer; the array is replaced each time a call with index 0 arrives.
     */
    private AudioTrackInfo[] mAudioTrackInfoArray;
    /**
     * Built the same way as the audio array, by setAllSubtitleTrackInfo.
     */
    private SubtitleTrackInfo[] mSubtitleTrackInfoArray;

    /**
     * Set all audio track info
     **/
    private void setAllAudioTrackInfo(int track_count,
            int track_index,
            int channel_count,
            int sample_rate,
            int bit_rate,
            int stream_type,
            int dual_mono_select,
            int channel_assignment,
            String codec_name,
            String codec_long_name,
            String desc,
            String track_name,
            int is_multichannel_supported,
            String language_full_name,
            String language_code_name,
            String language_bibliographic_code,
            String language_code) {
        // Calls must come in an order that starts at index 0 and stays below track_count.
        Log.i (TAG, "setAllAudioTrackInfo(): occur, called from JNI");

        // Index 0 allocates a fresh array sized track_count and drops the previous one. An index
        // that arrives before any index-0 call throws NullPointerException, and an index at or
        // above track_count throws ArrayIndexOutOfBoundsException.
        if (0 == track_index) {
            mAudioTrackInfoArray = new AudioTrackInfo[track_count];
        }

        // Only the per-track values are kept in the entry; track_count and track_index exist only
        // as the array length and the slot position.
        mAudioTrackInfoArray[track_index] = new  AudioTrackInfo(
            channel_count,
            sample_rate,
            bit_rate,
            stream_type,
            dual_mono_select,
            channel_assignment,
            codec_name,
            codec_long_name,
            desc,
            track_name,
            is_multichannel_supported,
            language_full_name,
            language_code_name,
            language_bibliographic_code,
            language_code);
    }

    /**
     * Set all subtitle track info
     **/
    private void setAllSubtitleTrackInfo(int track_count,
            int track_index,
            int stream_type,
            int embedded_stream_id,
            String track_name,
            String language_code) {
        // Same protocol as the audio variant: index 0 starts a new array, and later indices must
        // lie below the count given with index 0.
        Log.i (TAG, "setAllSubtitleTrackInfo(): occur, called from JNI");

        if (0 == track_index) {
            mSubtitleTrackInfoArray = new SubtitleTrackInfo[track_count];
        }

        mSubtitleTrackInfoArray[track_index] = new SubtitleTrackInfo(
            stream_type,
            embedded_stream_id,
            track_name,
            language_code);
    }

    /**
     * Installed by the constructor as the Handler.Callback of the framework event handler.
     * Returning true consumes a message; returning false lets the handler's own handleMessage
     * process it, as the default case does.
     */
    private class PlayerEventCallback implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A period change swaps the whole track list, so listeners first see the old list
                // removed and then the freshly queried list added. When no listener is set, the
                // branch exits early and mTracks keeps its old value.
                case MEDIA_PERIOD_UPDATE: {
                    Log.d(TAG, "MEDIA_PERIOD_UPDATE");
                    if (mTrackListener == null) {
                        break;
                    }

                    // Removal is reported only when a previous list exists, for example after the
                    // first period change of a source.
                    if (mTracks != null) {
                        mTrackListener.onTracksRemoved(mTracks);
                    }
                    // getTracks sends one INVOKE_ID_GET_ADDITIONAL_TRACK_INFO request per track
                    // and builds a new list, so cue listeners set on the old TextTrack objects are
                    // not carried over to the new ones.
                    mTracks = getTracks();

                    if (mTracks != null) {
                        mTrackListener.onTracksAdded(mTracks);
                    }
                }
                break;

                // mTracks is refreshed even when no listener is set, so a later WebVTT event looks
                // up its track in the current list.
                case MEDIA_INFO_TRACK_ADDED: {
                    Log.d(TAG, "MEDIA_INFO_TRACK_ADDED");
                    mTracks = getTracks();
                    if (mTrackListener != null && mTracks != null) {
                        mTrackListener.onTracksAdded(mTracks);
                    }
                }
                break;

                // The listener receives the list as it is after the removal, not the tracks that
                // were removed.
                case MEDIA_INFO_TRACK_REMOVED: {
                    Log.d(TAG, "MEDIA_INFO_TRACK_REMOVED");
                    mTracks = getTracks();
                    if (mTrackListener != null && mTracks != null) {
                        mTrackListener.onTracksRemoved(mTracks);
                    }
                }
                break;

                // Answers a cookie request from the player with a second invoke:
                // INVOKE_ID_SET_COOKIE followed by the cookie, or INVOKE_ID_SET_COOKIE_RETURN_NULL
                // when there is no web interface, no payload, or the interface returns a null or
                // empty cookie.
                case MEDIA_INFO_GET_COOKIE: {
                    Parcel invoke_request = Parcel.obtain();
                    Parcel invoke_reply = Parcel.obtain();
                    invoke_request.writeInterfaceToken(IMEDIA_PLAYER);

                    String cookie = null;
                    // This test comes first, so a missing WebInterface never reaches getCookie.
                    if (mWebInterface == null || msg.obj == null) {
                        invoke_request.writeInt(INVOKE_ID_SET_COOKIE_RETURN_NULL);
                    } else if (msg.obj instanceof Parcel) {
                        // The payload parcel carries the URL as its first string, and the cookie
                        // is looked up for exactly that URL.
                        String url = ((Parcel) msg.obj).readString();
                        cookie = mWebInterface.getCookie(url);

                        if (cookie != null && cookie.length() != 0) {
                            invoke_request.writeInt(INVOKE_ID_SET_COOKIE);
                            invoke_request.writeString(cookie);
                        } else {
                            invoke_request.writeInt(INVOKE_ID_SET_COOKIE_RETURN_NULL);
                        }
                    }

                    // Both pooled parcels are recycled right after the invoke; they are not in a
                    // try/finally, so an exception from invoke would leave them unrecycled.
                    invoke(invoke_request, invoke_reply);
                    invoke_request.recycle();
                    invoke_reply.recycle();
                }
                break;

                // A missing interface or an unusable payload consumes the message with no action,
                // so the framework handler does not see it either.
                case MEDIA_INFO_SET_COOKIE: {
                    if (mWebInterface == null || msg.obj == null
                            || !(msg.obj instanceof Parcel)) {
                        return true;
                    }

                    // The payload holds the URL and then the cookie string, read in that order,
                    // and the pair is stored through the WebInterface.
                    Parcel parcel = (Parcel) msg.obj;
                    String url = parcel.readString();
                    String cookie = parcel.readString();
                    mWebInterface.setCookie(url, cookie);
                }
                break;

                // arg1 is the track position in mTracks and obj carries the cue parcel.
                case MEDIA_INFO_WEBVTT_DATA_ADDED: {
                    Log.d(TAG, "MEDIA_INFO_WEBVTT_DATA_ADDED, track id = " + msg.arg1);
                    // Valid positions run from 1 to size minus 1, because the <= 0 test also
                    // excludes position 0. A null mTracks, for example before any track event,
                    // drops the data.
                    if (mTracks == null || msg.arg1 >= mTracks.size() || msg.arg1 <= 0) {
                        break;
                    }

                    // Cues are delivered only to a track that is selected and has a listener set
                    // through setCueListener; any other case is logged and dropped.
                    TextTrack track = (TextTrack) mTracks.get(msg.arg1);
                    if (track == null || !(track instanceof TextTrack) || track.isSelected() == false
                            || track.mLitener == null || msg.obj == null) {
                        Log.d(TAG, "drop webvtt data.");
                        break;
                    }

                    // Payload layout: an int count followed by that many cues, each read in
                    // sequence by the WebVTTCue(Parcel) constructor, so every cue has to consume
                    // exactly its own fields for the next one to start in the right place.
                    Parcel parcel = (Parcel) msg.obj;
                    int count = parcel.readInt();
                    List<TextTrackCue> cues = new ArrayList<TextTrackCue>();
                    // A count of 0 or a negative count produces an empty list, which is still
                    // delivered to the listener.
                    for (int i = 0; i < count; i++) {
                        cues.add(new WebVTTCue(parcel));
                    }
                    // Delivery happens on the event handler's thread, inside handleMessage.
                    track.mLitener.onNewCues(track, cues);
                }
                break;

                // Every other code, including the framework's own events, is left to MediaPlayer's
                // handler.
                default: {
                    return false;
                }
            }

            return true;
        }
    }

    public MtkMediaPlayer() {
        // Resets the certificate list and the flag, so a new instance starts with no custom root
        // certificates in use.
        mCAStore = new ArrayList<String>();
        mUseCA = false;

        // getProperty shells out to getprop; an unset or non-numeric property gives -1, and only
        // the value 1 turns the flag on.
        int getMMPUseADPlayerProperty = MtkMediaPlayer.getProperty(TK_MMP_ADPlayer_FLAG);
        Log.d(TAG, TK_MMP_ADPlayer_FLAG + "=" + getMMPUseADPlayerProperty);
        // Writes the static field, so the value read by the newest instance applies to every
        // instance that calls setPlayerType afterwards.
        if (1 == getMMPUseADPlayerProperty) {
            is_MMP_UseADPlayer = true;
        } else {
            is_MMP_UseADPlayer = false;
        }

        // hook our own callback into the framework's event handler
        try {
            // Reflection reads MediaPlayer's private mEventHandler on this instance; the field
            // name must match the framework in use, or the catch below runs.
            Field mEventHandlerField = MediaPlayer.class.getDeclaredField("mEventHandler");
            mEventHandlerField.setAccessible(true);
            Handler mEventHandler = (Handler) mEventHandlerField.get(this);

            // Handler's private mCallback is the hook Handler.dispatchMessage consults before
            // handleMessage, so replacing it puts PlayerEventCallback in front of every event.
            Field mCallbackField = Handler.class.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);

            // When the framework did not create a handler the field is null and nothing is
            // replaced.
            if (mEventHandler != null) {
                mMediaPlayerOrgCb = (Handler.Callback) mCallbackField.get(mEventHandler);
                mCallbackField.set(mEventHandler, new PlayerEventCallback());
            }
        } catch (Exception e) {
            // On failure the player still works as a plain MediaPlayer, but track, cookie and
            // WebVTT events are not handled by this class.
            Log.w(TAG, "MtkMediaPlayer get callback Exception " + e.toString());
        }
    }

    /** @hide */
    private int assignSWVideoDecoder(boolean fgUseSW) {
        // ret stays 0 on every path; the reply parcel is not read.
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        // patamater
        int value_AssignSWVideoDecoder = 0;

        // The flag goes over the wire as 1 or 0.
        if (fgUseSW) {   // 0: Disable, 1: Enable
            value_AssignSWVideoDecoder = 1;
        } else {
            value_AssignSWVideoDecoder = 0;
        }

        // Recycling in finally returns both pooled parcels even when invoke throws; the exception
        // itself is only logged.
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_SWVideoDecoder);
            invoke_request.writeInt(value_AssignSWVideoDecoder);
            invoke(invoke_request, invoke_reply);
        } catch (Exception e) {
            Log.w(TAG, "assignSWVideoDecoder Exception ");
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /** @hide */
    private int assignSWAudioDecoder(boolean fgUseSW) {
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        // parameter
        int value_AssignSWAudioDecoder = 0;

        if (fgUseSW) {   // 0: Disable, 1: Enable
            value_AssignSWAudioDecoder = 1;
        } else {
            value_AssignSWAudioDecoder = 0;
        }

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_SWAudioDecoder);
            invoke_request.writeInt(value_AssignSWAudioDecoder);
            invoke(invoke_request, invoke_reply);
        } catch (Exception e) {
            Log.w(TAG, "assignSWAudioDecoder Exception ");
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /** @hide */
    private int setSurfaceType(int value_SurfaceType) {
        // The value is one of the OUTPUT_* constants chosen by parseHeaders: 0, 256, 512 or 1024.
        Log.d(TAG, "setSurfaceType Enter ");
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_SURFACE_TYPE);
            // Sent as a single int after the command id; this method sends it for every player
            // type.
            invoke_request.writeInt(value_SurfaceType);
            invoke(invoke_request, invoke_reply);
        } catch (Exception e) {
            Log.w(TAG, "setSurfaceType Exception ");
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
            Log.d(TAG, "setSurfaceType Leave ");
        }

        return ret;
    }

    /**
    * Unblock audio/video with the given pin
    **/
    public int setUnLockPin(int pin) {
        // Unlike most vendor commands, this one is sent whatever the player type; ret stays 0 and
        // the reply is not read.
        Log.d(TAG, "setUnLockPin");
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_AV_UNBLOCK);
            // The pin is sent as the plain int given by the caller, with no check of its range.
            invoke_request.writeInt(pin);
            invoke(invoke_request, invoke_reply);
        } catch (Exception e) {
            Log.w(TAG, "setSurfaceType Exception ");
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
            Log.d(TAG, "setSurfaceType Leave ");
        }

        return ret;
    }

    /** @hide */
    private int setRMPriority(int value_RMPriority) {
        // The priority integer is forwarded as given; ret stays 0 on every path.
        int ret = 0;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_RM_Priority);
            invoke_request.writeInt(value_RMPriority);
            invoke(invoke_request, invoke_reply);
        } catch (Exception e) {
            Log.w(TAG, "setRMPriority Exception ");
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        return ret;
    }

    /** @hide */
    private int setWithAudio(boolean fgWithAudio) {
        // The boolean is sent as 1 or 0; ret stays 0 on every path.
        int ret = 0;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        // Patamater
        int value_WithAudio;

        if (fgWithAudio) {
            value_WithAudio = 1;
        } else {
            value_WithAudio = 0;
        }

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_WITH_AUDIO);
            invoke_request.writeInt(value_WithAudio);
            invoke(invoke_request, invoke_reply);

        } catch (Exception e) {
            Log.w(TAG, "setWithAudio Exception ");
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        return ret;
    }

    private void parseHeaders(Map<String, String> headers) {
        // Sends one invoke per recognized header, in a fixed order: surface type, software video
        // decoder, software audio decoder, priority, then with-audio.
        Log.d(TAG, "parseHeaders Enter");
        int ret = 0;

        // With null headers nothing is sent, not even the surface type.
        if (null != headers) {
            // Once headers are present the surface type is always sent, defaulting to 0 when the
            // key is missing or its value is not recognized.
            int value_OutputPath = OUTPUT_VIDEO_Default;
            String valueOfOutputPath = headers.get(strOfOutputPath);
            if (null != valueOfOutputPath) {
                Log.d(TAG, "parseHeaders valueOfOutputPath: " + valueOfOutputPath);
                // The match ignores case, so "output_video_sub" selects 512; any other text
                // selects the default 0.
                boolean fgOuputPathMain = valueOfOutputPath.equalsIgnoreCase("OUTPUT_VIDEO_MAIN");
                boolean fgOuputPathSub = valueOfOutputPath.equalsIgnoreCase("OUTPUT_VIDEO_SUB");
                boolean fgOuputPathGfx = valueOfOutputPath.equalsIgnoreCase("OUTPUT_GRAPHIC");

                if (fgOuputPathMain) {
                    value_OutputPath = OUTPUT_VIDEO_MAIN;
                    Log.d(TAG, "parseHeaders OUTPUT_VIDEO_MAIN case" );
                } else if (fgOuputPathSub) {
                    value_OutputPath = OUTPUT_VIDEO_SUB;
                    Log.d(TAG, "parseHeaders OUTPUT_VIDEO_SUB case" );
                } else if (fgOuputPathGfx) {
                    value_OutputPath = OUTPUT_GRAPHIC;
                    Log.d(TAG, "parseHeaders OUTPUT_GRAPHIC case" );
                } else {
                    value_OutputPath = OUTPUT_VIDEO_Default;
                }
            }
            Log.d(TAG, "parseHeaders setSurfaceType before" );
            try {
                ret = setSurfaceType(value_OutputPath);
            } catch (Exception e) {
                Log.d(TAG, "setSurfaceType Exception ");
            }
            Log.d(TAG, "parseHeaders setSurfaceType ret" + ret);

            // Any value other than "true", ignoring case, sends 0 and so turns the software
            // decoder off rather than leaving it unchanged.
            String value_AssignSWVideoDecoder = headers.get(strOfSWVideoDecoder);
            if (null != value_AssignSWVideoDecoder) {
                Log.d(TAG, "parseHeaders AssignSWVideoDecoder: " + value_AssignSWVideoDecoder);
                boolean fgAssignSWVideoDecoder = value_AssignSWVideoDecoder.equalsIgnoreCase("true");
                try {
                    ret = assignSWVideoDecoder(fgAssignSWVideoDecoder);
                } catch (Exception e) {
                    Log.w(TAG, "assignSWVideoDecoder Exception ");
                }
            }

            String value_AssignSWAudioDecoder = headers.get(strOfSWAudioDecoder);
            if (null != value_AssignSWAudioDecoder) {
                Log.d(TAG, "parseHeaders value_AssignSWAudioDecoder: " + value_AssignSWAudioDecoder);
                boolean fgAssignSWAudioDecoder = value_AssignSWAudioDecoder.equalsIgnoreCase("true");
                try {
                    ret = assignSWAudioDecoder(fgAssignSWAudioDecoder);
                } catch (Exception e) {
                    Log.w(TAG, "assignSWAudioDecoder Exception ");
                }
            }

            String valueOfRMPriority = headers.get(strOfRMPriority);
            if (null != valueOfRMPriority) {
                Log.d(TAG, "parseHeaders valueOfRMPriority: " + valueOfRMPriority);
                // parseInt runs outside the try, so a non-numeric value throws
                // NumberFormatException out of parseHeaders and the with-audio step is skipped;
                // the setDataSource callers catch that exception and only log it.
                int value_RMPriority = Integer.parseInt(valueOfRMPriority);
                try {
                    ret = setRMPriority(value_RMPriority) ;
                } catch (Exception e) {
                    Log.w(TAG, "setRMPriority Exception ");
                }
                Log.d(TAG, "parseHeaders setRMPriority ret" + ret);

            }

            // Same boolean rule as the decoder keys: only "true", ignoring case, sends 1.
            String valueOfWithAudio = headers.get(strOfWithAudio);
            if (null != valueOfWithAudio) {
                Log.d(TAG, "parseHeaders valueOfWithAudio: " + valueOfWithAudio);
                boolean value_WithAudio = valueOfWithAudio.equalsIgnoreCase("true");
                try {
                    ret = setWithAudio(value_WithAudio);
                } catch (Exception e) {
                    Log.w(TAG, "setRMPriority Exception ");
                }
                Log.d(TAG, "parseHeaders setRMPriority ret" + ret);
            }
        }
        Log.d(TAG, "parseHeaders Leave!!");
    }

    /**
    * Sets the {@link Context} and {@link Uri} of the data source.
    * @param context the Context to use when resolving the Uri
    * @param uri The Uri of the data source
    * @throws IOException
    * @throws IllegalArgumentException
    * @throws SecurityException
    * @throws IllegalStateException
    */
    @Override
    public void setDataSource(Context context, Uri uri)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.e(TAG, "setDataSource(Context context, Uri uri) API:1");
        // Null headers make parseHeaders send nothing, while the player-type handling still runs.
        setDataSource(context, uri, null);
    }

    /**
    * Sets the {@link Context}, {@link Uri} and headers of the data source.
    * @param context the Context to use when resolving the Uri
    * @param uri The Uri of the data source
    * @param headers the headers associated with the http request for the stream you want to play
    * @throws IOException
    * @throws IllegalArgumentException
    * @throws SecurityException
    * @throws IllegalStateException
    */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.e(TAG, "setDataSource(Context context, Uri uri, Map<String, String> headers) API:2");
        // A URI with no scheme or the file scheme goes to the String overload with its path. After
        // that call, this method still runs its own SSIF check and parseHeaders, so type 6 sends
        // configPlayer twice with the same value.
        final String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            setDataSource(uri.getPath());
        } else {
            AssetFileDescriptor fd = null;
            boolean openFailed = false;
            try {

                ContentResolver resolver = context.getContentResolver();
                // Other schemes such as content are opened through the ContentResolver. When it
                // returns null, no source is set in this block and openFailed stays false, so the
                // server-side fallback does not run either.
                fd = resolver.openAssetFileDescriptor(uri, "r");
                if (fd != null) {
                    String newPath = uri.getPath();
                    if (null != newPath && mPlayerType != -1) {
                        if (PLAYER_ID_CMPB_PLAYER == mPlayerType) {
                            newPath = "mtk://player_type=6" + newPath;
                        } else if (PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                            newPath = "mtk://player_type=7" + newPath;
                        }
                    }
                    Log.e(TAG, "setDataSource(String path): NewPath " + newPath);

                    // Vendor players first get the prefixed path with a single retriever header,
                    // then receive the descriptor through INVOKE_ID_SET_FD below.
                    if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                        final String TK_MMP_Thumb = "X-tv-Retriever-Player";
                        final String TK_MMP_Thumb_ValueThrd = "CMPB_PLAYER";

                        final Map<String, String> headersM = new HashMap<String, String>();
                        final Map<String, String> headersMM = new HashMap<String, String>();
                        headersMM.put(TK_MMP_Thumb , TK_MMP_Thumb_ValueThrd);
                        super.setDataSource(newPath, headersMM);
                    }

                    // A negative declared length means the descriptor covers a whole file, so only
                    // the descriptor is sent; this is the form for
                    // AssetFileDescriptor.UNKNOWN_LENGTH.
                    if (fd.getDeclaredLength() < 0 && (PLAYER_ID_CMPB_PLAYER == mPlayerType
                        || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType)) {
                        Parcel invoke_request = Parcel.obtain();
                        Parcel invoke_reply = Parcel.obtain();

                        try {
                            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                            invoke_request.writeInt(INVOKE_ID_SET_FD);
                            Log.d(TAG, "INVOKE_ID_SET_FD 1");
                            invoke_request.writeFileDescriptor(fd.getFileDescriptor());
                            invoke(invoke_request, invoke_reply);
                        } finally {
                            invoke_request.recycle();
                            invoke_reply.recycle();
                        }
                    } else if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                        // A known length sends the descriptor followed by the start offset and the
                        // length as two longs, in that order.
                        Parcel invoke_request = Parcel.obtain();
                        Parcel invoke_reply = Parcel.obtain();

                        try {
                            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                            invoke_request.writeInt(INVOKE_ID_SET_FD);
                            Log.d(TAG, "INVOKE_ID_SET_FD 2");
                            invoke_request.writeFileDescriptor(fd.getFileDescriptor());
                            invoke_request.writeLong(fd.getStartOffset());
                            invoke_request.writeLong(fd.getDeclaredLength());
                            invoke(invoke_request, invoke_reply);
                        } finally {
                            invoke_request.recycle();
                            invoke_reply.recycle();
                        }
                    } else if (fd.getDeclaredLength() < 0) {
                        // Framework players use the standard descriptor overloads, with or without
                        // the offset and length range on the same rule.
                        setDataSource(fd.getFileDescriptor());
                    } else {
                        // The offset and length select a slice of the descriptor, which is how an
                        // asset packed inside a larger file is played.
                        setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
                    }
                }
            } catch (SecurityException ignored) {
                // Security and I/O failures while opening mark the source for the server-side
                // retry; other exceptions propagate to the caller.
                openFailed = true;
            } catch (IOException ignored) {
                openFailed = true;
            } finally {
                // The asset descriptor is closed here in every case, after the player has been
                // handed it.
                if (fd != null) {
                    fd.close();
                }
            }

            // The fallback passes the URI string itself, so the media server opens it instead of
            // this process.
            if (openFailed) {
                Log.d(TAG, "Couldn't open file on client side, trying server side");

                // Clears the cached track list so the coming track events start from an empty
                // list.
                if (mTracks != null) {
                    mTracks.clear();
                }
                // When the caller supplied a header map, User-Agent and Cookie are added to that
                // same map, so the caller sees the added entries afterwards.
                Map<String, String> serverHeaders = headers;
                if (mWebInterface != null) {
                    if (serverHeaders == null) {
                        serverHeaders = new HashMap<String, String>();
                    }
                    // A null user agent or cookie is simply not added; with no web interface, the
                    // caller's headers are used unchanged.
                    String userAgent = mWebInterface.getUserAgent();
                    String cookie = mWebInterface.getCookie(uri.toString());
                    if (userAgent != null) {
                        serverHeaders.put("User-Agent", userAgent);
                        Log.d(TAG, "User-Agent:" + userAgent);
                    }
                    if (cookie != null) {
                        serverHeaders.put("Cookie", cookie);
                        Log.d(TAG, "Cookie added");
                    }
                }
                // The String, Map overload applies the player-type prefix, the descriptor handoff
                // and its own SSIF configuration for this URI string.
                setDataSource(uri.toString(), serverHeaders);

                // Only the first stored certificate is sent, and only while custom certificates
                // are enabled.
                if (mUseCA && mCAStore.size() != 0) {
                    Parcel invoke_request = Parcel.obtain();
                    Parcel invoke_reply = Parcel.obtain();
                    try {
                        invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                        invoke_request.writeInt(INVOKE_ID_SET_ROOT_CERTIFICATE);
                        invoke_request.writeString(mCAStore.get(0));
                        invoke(invoke_request, invoke_reply);
                    } finally {
                        invoke_request.recycle();
                        invoke_reply.recycle();
                    }
                }
            }
        }

        // Type 6 gets configPlayer(1) for a lowercased path that starts with "/" and ends with
        // "ssif", and configPlayer(0) otherwise. "/mnt/usb/Movie.SSIF" gives 1, while "movie.ssif"
        // without a leading slash gives 0.
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType) {
            boolean isSSIF = false;
            String path = uri.getPath().toLowerCase();

            if (path.startsWith("/")) {
                String extension = "ssif";
                if (path.endsWith(extension)) {
                    isSSIF = true;
                }
            }
            configPlayer(isSSIF == true ? 1 : 0);
        }
        // Header-driven settings are sent last, after the data source exists, and any exception
        // from them is only logged.
        try {
            parseHeaders(headers);
        } catch (Exception e) {
            Log.w(TAG, "setDataSource Exception ");
        }
    }

    /**
     * Sets the data source (file-path or http/rtsp URL) to use.
     *
     * @param path the path of the file, or the http/rtsp URL of the stream you want to play
     * @throws IllegalStateException if it is called in an invalid state
     *
     * <p>When <code>path</code> refers to a local file, the file may actually be opened by a
     * process other than the calling application.  This implies that the pathname
     * should be an absolute path (as any other process runs with unspecified current working
     * directory), and that the pathname should reference a world-readable file.
     * As an alternative, the application could first open the file for reading,
     * and then use the file descriptor form {@link #setDataSource(FileDescriptor)}.
     */
    @Override
    public void setDataSource(String path)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.e(TAG, "setDataSource(String path) API:3");

        // The four source kinds are handled in this order: HTTP(S) URL, .pvr or .tshift recording,
        // then any other path.
        int isCmpbPlayer = 0;
        int isPvrFile = 0;

        String newPath = path;
        if (null != path && mPlayerType != -1) {
            if (PLAYER_ID_CMPB_PLAYER == mPlayerType) {
                newPath = "mtk://player_type=6" + path;
            } else if (PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                    newPath = "mtk://player_type=7" + path;
            }
        }
        Log.e(TAG, "setDataSource(String path): NewPath " + newPath);

        // path is dereferenced here without a null check, so a null path throws
        // NullPointerException at this point.
        String lowerCasePath = path.toLowerCase();
        // The extension test uses the lowercased path, so ".PVR" also counts as a recording.
        if (lowerCasePath.endsWith(".pvr") || lowerCasePath.endsWith(".tshift")) {
            isPvrFile = 1;
        }
        int http = 0;
        // Only http and https count as network sources here; rtsp and other schemes take the file
        // branch below.
        if (lowerCasePath.startsWith("http://") || lowerCasePath.startsWith("https://")) {
            http = 1;
            Log.e(TAG, "setDataSource(String path): http= true ");
        } else {
            Log.e(TAG, "setDataSource(String path): http= false ");
        }

        if (1 == http) {
            // Network sources for vendor players get the web interface's user agent and cookie as
            // headers, and the stored root certificate afterwards.
            if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                // Clears the cached track list so it is rebuilt from the track events of the new
                // source.
                if (mTracks != null) {
                    mTracks.clear();
                }
                // The cookie lookup uses the original unprefixed URL.
                if (mWebInterface != null) {
                    final Map<String, String> headers = new HashMap<String, String>();
                    String userAgent = mWebInterface.getUserAgent();
                    String cookie = mWebInterface.getCookie(path);
                    if (userAgent != null) {
                        headers.put("User-Agent", userAgent);
                        Log.d(TAG, "User-Agent:" + userAgent);
                    }
                    if (cookie != null) {
                        headers.put("Cookie", cookie);
                        Log.d(TAG, "Cookie added");
                    }
                    super.setDataSource(newPath, headers);
                } else {
                    // Without a web interface the prefixed URL is set with no headers.
                    super.setDataSource(newPath);
                }

                if (mUseCA && mCAStore.size() != 0) {
                    Parcel invoke_request = Parcel.obtain();
                    Parcel invoke_reply = Parcel.obtain();
                    try {
                        invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                        invoke_request.writeInt(INVOKE_ID_SET_ROOT_CERTIFICATE);
                        invoke_request.writeString(mCAStore.get(0));
                        invoke(invoke_request, invoke_reply);
                    } finally {
                        invoke_request.recycle();
                        invoke_reply.recycle();
                    }
                }
            } else {
                // Framework players get the original URL, without a prefix or headers.
                super.setDataSource(path);
            }
        } else {
            // Recordings get the retriever header for every player type; for framework types
            // newPath is unprefixed, so the plain path is used.
            if (1 == isPvrFile) {
                final String TK_MMP_Thumb = "X-tv-Retriever-Player";
                final String TK_MMP_Thumb_Path = "X-tv-Thumbnail-Path";
                final String TK_MMP_Thumb_ValueThrd = "CMPB_PLAYER";
                final String TK_MMP_Thumb_ValueThrdPath = "THRD_USB";

                final Map<String, String> headersM = new HashMap<String, String>();
                final Map<String, String> headersMM = new HashMap<String, String>();
                headersMM.put(TK_MMP_Thumb , TK_MMP_Thumb_ValueThrd);
                super.setDataSource(newPath, headersMM);
            } else {
                //file path
                if (0 == isPvrFile && 0 == http) {
                    // Vendor players get the prefixed path and then a descriptor opened in this
                    // process and sent with INVOKE_ID_SET_FD.
                    if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                        final String TK_MMP_Thumb = "X-tv-Retriever-Player";
                        final String TK_MMP_Thumb_Path = "X-tv-Thumbnail-Path";
                        final String TK_MMP_Thumb_ValueThrd = "CMPB_PLAYER";
                        final String TK_MMP_Thumb_ValueThrdPath = "THRD_USB";

                        final Map<String, String> headersM = new HashMap<String, String>();
                        final Map<String, String> headersMM = new HashMap<String, String>();
                        headersMM.put(TK_MMP_Thumb , TK_MMP_Thumb_ValueThrd);
                        super.setDataSource(newPath, headersMM);

                        try {
                            // A missing file makes the FileInputStream constructor throw; the
                            // catch turns that into IllegalArgumentException after the prefixed
                            // source has already been set.
                            File file = new File(path);
                            Log.e(TAG, "setDataSource(String path): file.exists()" + file.exists());
                            FileInputStream fis = new FileInputStream(file);

                            FileDescriptor fd = fis.getFD();

                            Parcel invoke_request = Parcel.obtain();
                            Parcel invoke_reply = Parcel.obtain();

                            try {
                                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                                invoke_request.writeInt(INVOKE_ID_SET_FD);
                                Log.d(TAG, "INVOKE_ID_SET_FD 3") ;
                                // Only the descriptor is written, without an offset or a length.
                                invoke_request.writeFileDescriptor(fd);
                                invoke(invoke_request, invoke_reply);
                            } finally {
                                invoke_request.recycle();
                                invoke_reply.recycle();
                            }
                            // The stream is closed after the invoke has returned, and only on the
                            // success path; an exception between open and close skips it.
                            fis.close();
                        } catch (Exception e) {
                            Log.e(TAG, "IllegalArgumentException");
                            // Every failure in this block, including one from invoke, reaches the
                            // caller as IllegalArgumentException with the same message.
                            throw new IllegalArgumentException("setDataSource Failed!");
                        }
                    } else {
                            // Framework players get the original path.
                            super.setDataSource(path);
                    }
                }
            }
        }

        // Same SSIF rule as the Uri overload: a lowercased path starting with "/" and ending in
        // "ssif" gives configPlayer(1). This overload does not call parseHeaders.
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType) {
            boolean isSSIF = false;
            String path1 = path.toLowerCase();

            if (path1.startsWith("/")) {
                String extension = "ssif";
                if (path1.endsWith(extension)) {
                    isSSIF = true;
                }
            }
            configPlayer(isSSIF == true ? 1 : 0);
        }
    }

    /**
     * Sets the data source (file-path or http/rtsp URL) to use.
     *
     * @param path the path of the file, or the http URL
     * @param headers the headers associated with the http request for the stream you want to play
     * @throws IllegalStateException if it is called in an invalid state
     *
     * <p>When <code>path</code> refers to a local file, the file may actually be opened by a
     * process other than the calling application.  This implies that the pathname
     * should be an absolute path (as any other process runs with unspecified current working
     * directory), and that the pathname should reference a world-readable file.
     */
    @Override
    public void setDataSource(String path, Map<String, String> headers)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.e(TAG, "setDataSource(String path, Map<String, String> headers) API:4");

        // Mirrors setDataSource(String) but passes the caller's headers through: no user agent or
        // cookie is added, no certificate is sent, and parseHeaders runs at the end.
        int isCmpbPlayer = 0;
        int isPvrFile = 0;

        String newPath = path;
        if (null != path && mPlayerType != -1) {
            if (PLAYER_ID_CMPB_PLAYER == mPlayerType) {
                newPath = "mtk://player_type=6" + path;
            } else if (PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                    newPath = "mtk://player_type=7" + path;
            }
        }
        Log.e(TAG, "setDataSource(String path): NewPath " + newPath);

        // As in the other String overload, a null path throws NullPointerException here.
        String lowerCasePath = path.toLowerCase();
        if (lowerCasePath.endsWith(".pvr") || lowerCasePath.endsWith(".tshift")) {
            isPvrFile = 1;
        }

        int http = 0;

        if (lowerCasePath.startsWith("http://") || lowerCasePath.startsWith("https://")) {
            http = 1;
            Log.e(TAG, "setDataSource(): http= true ");
        } else {
            Log.e(TAG, "setDataSource(): http= false ");
        }

        if (1 == http) {
            if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                // Vendor network sources get the prefixed URL with the caller's headers unchanged.
                super.setDataSource(newPath, headers);
            } else {
                // Framework players get the original URL with the caller's headers.
                super.setDataSource(path, headers);
            }
        } else {
            if (1 == isPvrFile) {
                // Recordings use the caller's headers instead of the fixed retriever header used
                // by the overload without headers.
                super.setDataSource(newPath, headers);
            } else {
                //file path
                if (0 == isPvrFile && 0 == http) {
                    // Same descriptor handoff as setDataSource(String); the caller's headers go
                    // with the prefixed path.
                    if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
                        super.setDataSource(newPath, headers);
                        // Any failure from opening the file through the invoke is rethrown as
                        // IllegalArgumentException.
                        try {
                            File file = new File(path);
                            Log.e(TAG, "setDataSource(String path): file.exists()" + file.exists());
                            FileInputStream fis = new FileInputStream(file);

                            FileDescriptor fd = fis.getFD();

                            Parcel invoke_request = Parcel.obtain();
                            Parcel invoke_reply = Parcel.obtain();

                            try {
                                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                                invoke_request.writeInt(INVOKE_ID_SET_FD);
                                Log.d(TAG, "INVOKE_ID_SET_FD 4") ;
                                invoke_request.writeFileDescriptor(fd);
                                invoke(invoke_request, invoke_reply);
                            } finally {
                                invoke_request.recycle();
                                invoke_reply.recycle();
                            }
                            fis.close();
                        } catch (Exception e) {
                            Log.e(TAG, "IllegalArgumentException");
                            throw new IllegalArgumentException("setDataSource Failed!");
                        }
                    } else {
                            // Framework players take the plain path with the caller's headers.
                            super.setDataSource(path, headers);
                    }
                }
            }
        }

        if (PLAYER_ID_CMPB_PLAYER == mPlayerType) {
            boolean isSSIF = false;
            String path1 = path.toLowerCase();

            if (path1.startsWith("/")) {
                String extension = "ssif";
                if (path1.endsWith(extension)) {
                    isSSIF = true;
                }
            }
            configPlayer(isSSIF == true ? 1 : 0);
        }
        // Runs after the SSIF configuration, so header settings are the last commands sent;
        // failures are only logged.
        try {
            parseHeaders(headers);
        } catch (Exception e) {
            Log.w(TAG, "setDataSource Exception ");
        }
    }

    public int setPlayerType(int type) {
        // Must be called before setDataSource, because the prefix and branch choices there read
        // mPlayerType.
        Log.d(TAG, "Set player type " + type);
        int ret = 0;
        // Any integer is stored as given, with no range check; a value outside 1 to 7 behaves like
        // a framework type because vendor commands test only for 6 and 7.
        mPlayerType = type;
        // The property flag overrides the request: every type becomes 0 and the vendor paths are
        // turned off.
        if (is_MMP_UseADPlayer) {
            mPlayerType = 0;
        }

        // The chain only logs the chosen type; ret stays 0 on every path.
        if (PLAYER_ID_PV_PLAYER == mPlayerType) { //PV player
            Log.d(TAG, "playertype: PV_PLAYER");
        } else if (PLAYER_ID_SONIVOX_PLAYER == mPlayerType) {
            Log.d(TAG, "playertype: SONIVOX_PLAYER");
        } else if (PLAYER_ID_STAGEFRIGHT_PLAYER == mPlayerType) {
            Log.d(TAG, "playertype: STAGEFRIGHT_PLAYER");
        } else if (PLAYER_ID_NU_PLAYER == mPlayerType) { // 4 NUPlayer player
            Log.d(TAG, "playertype: NU_PLAYER");
        } else if (PLAYER_ID_TEST_PLAYER == mPlayerType) {
            Log.d(TAG, "playertype: TEST_PLAYER");
        } else if (PLAYER_ID_CMPB_PLAYER == mPlayerType) {
            Log.d(TAG, "playertype: CMPB_PLAYER");
        } else if (PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            Log.d(TAG, "playertype: MTK_STREAM_PLAYER");
        } else {
            Log.d(TAG, "playertype: 0");
        }
        return ret;
    }

    public int setPlayerType(PlayerType type) {
        // Same effect as the int overload but starts from the enum; the explicit chain maps each
        // constant to its PLAYER_ID_* value.
        Log.d(TAG, "Set player type " + type);
        int ret = 0;
        if (PlayerType.PV_PLAYER == type) {
            mPlayerType = PLAYER_ID_PV_PLAYER;
            Log.d(TAG, "playertype: PLAYER_ID_PV_PLAYER");
        } else if (PlayerType.SONIVOX_PLAYER == type) {
            mPlayerType = PLAYER_ID_SONIVOX_PLAYER;
            Log.d(TAG, "playertype: PLAYER_ID_SONIVOX_PLAYER");
        } else if (PlayerType.STAGEFRIGHT_PLAYER == type) {
            mPlayerType = PLAYER_ID_STAGEFRIGHT_PLAYER;
            Log.d(TAG, "playertype: PLAYER_ID_STAGEFRIGHT_PLAYER");
        } else if (PlayerType.NU_PLAYER == type) {
            mPlayerType = PLAYER_ID_NU_PLAYER;
            Log.d(TAG, "playertype: PLAYER_ID_NU_PLAYER");
        } else if (PlayerType.TEST_PLAYER == type) {
            mPlayerType = PLAYER_ID_TEST_PLAYER;
            Log.d(TAG, "playertype: PLAYER_ID_TEST_PLAYER");
        } else if (PlayerType.CMPB_PLAYER == type) {
            mPlayerType = PLAYER_ID_CMPB_PLAYER;
            Log.d(TAG, "playertype: PLAYER_ID_CMPB_PLAYER");
        } else if (PlayerType.MTK_STREAM_PLAYER == type) {
            mPlayerType = PLAYER_ID_MTK_STREAM_PLAYER;
            Log.d(TAG, "playertype: PLAYER_ID_MTK_STREAM_PLAYER");
        } else {
            // A null type, or any constant not listed above, stores 0.
            mPlayerType = 0;
        }
        // Checked after the mapping, so the property flag wins over any requested type.
        if (is_MMP_UseADPlayer) {
            mPlayerType = 0;
        }
        return ret;
    }

    public int setVideoRect (Rect rect) {
        // Only types 6 and 7 send the rectangle; other types return 0 without an invoke.
        Log.v(TAG, "Set video rectange " + rect);
        int ret = 0;
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {  //only cmpb and stream players support this
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_RECT);
                // The edges go as four ints in the order left, top, right, bottom, as absolute
                // coordinates rather than a width and height.
                invoke_request.writeInt(rect.left);
                invoke_request.writeInt(rect.top);
                invoke_request.writeInt(rect.right);
                invoke_request.writeInt(rect.bottom);
                invoke(invoke_request, invoke_reply);
                // The first int of the reply is returned as the command result.
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }
        }
        return ret;
    }

    public int setSvctxPath(String path) {
        // Returns 0 for other player types without an invoke.
        int svctxidx = -1;
        int svctx = 0;
        int ret = 0;
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {  //only cmpb and stream players support this
            int svctx0 = path.indexOf("main_svctx");
            int svctx1 = path.indexOf("sub_svctx");

            if (svctx0 != -1 || svctx1 != -1) {
                svctx = 0;
            } else {
                svctx = -1;
            }

            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            // The request carries the command id and the path string; the reply's first int is
            // returned.
            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_SVCTX);
                invoke_request.writeString(path);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }
        }
        return ret;
    }

    /**
     * Set play mode.
     **/
    public int setPlayMode(int speed) {
        // The speed is sent as given, in the fixed-point units of the PLYER_CTRL constants, so
        // 200000 asks for 2x forward and -200 for 1/2x reverse.
        Log.i (TAG, "setSpeed():  , speed = " + speed);
        int ret = 0;

        // Only types 6 and 7 send the command; other types return 0.
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            // patamater
            int value_SetPlayMode = speed;

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_PLAY_MODE);
                invoke_request.writeInt(value_SetPlayMode);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }
        }

        return ret;
    }

    /**
     * Set play mode.
     **/
    public int setPlayMode(PlayerSpeed speed) {
        // Enum form of setPlayMode: the speed is converted by _getPlaySpeed and then sent the same
        // way.
        Log.i (TAG, "setSpeed(): Enter");

        int ret = 0;

        Log.i (TAG, "setSpeed():  , speed = " + speed);

        // Other player types return 0 without an invoke.
        if (PLAYER_ID_CMPB_PLAYER != mPlayerType && PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType) {
            return ret;
        }

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        // Patamater
        int value_SetPlayMode = 0;

        // SPEED_FF_2X, for example, becomes 200000 before it is written.
        value_SetPlayMode = _getPlaySpeed(speed);

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_PLAY_MODE);
            invoke_request.writeInt(value_SetPlayMode);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        Log.i (TAG, "setSpeed(): ret=" + ret);
        Log.i (TAG, "setSpeed(): Leave");
        return ret;
    }

    /**
     * Get play mode
     **/
    public int getPlayMode() {
        // Returns the raw speed value in PLYER_CTRL units, or 0 for other player types.
        int ret = 0;

        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_GET_PLAY_MODE);
                invoke(invoke_request, invoke_reply);
                // The reply's first int is the current speed, for example -400000 while rewinding
                // at 4x.
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }
        }

        return ret;
    }

    /**
     * Set Audio track
     **/
    public boolean setAudioTrack(int a_trackidx) {
        // Other player types get true without any request, so true does not prove the track
        // changed.
        Log.i(TAG, "setAudioTrack(): Enter");
        Log.i(TAG, "setAudioTrack():  , track = " + a_trackidx);

        boolean fgRet = true;

        if (PLAYER_ID_CMPB_PLAYER != mPlayerType && PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType) {
            return fgRet;
        }

        // The track index is forwarded as given; a reply of 1 or more means success.
        int ret = 1;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        // patamater
        int value_AudTrackIdx = a_trackidx;

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_AUD_TRACK);
            invoke_request.writeInt(value_AudTrackIdx);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        // Any reply below 1, including 0, is reported as false.
        fgRet = (ret >= 1) ? true : false;
        Log.i(TAG, "setAudioTrack(): fgRet=" + fgRet);
        Log.i(TAG, "setAudioTrack(): Leave");

        return fgRet;
    }

    /**
     * Get buffer percent.
     **/
    public int getBufferPercent() {
        // Not gated on the player type; the reply's first int is returned as the percentage.
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_BUFFER_PRECENT);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        return ret;
    }

    /**
     * On Subtitle track
     **/
    public boolean onSubtitleTrack() {
        // Turns subtitles on by sending 1 through the same on/off command that offSubtitleTrack
        // uses with 0.
        Log.i (TAG, "onSubtitleTrack");
        return onSubtitleTrack(1);
    }

    /**
     * The int is the on/off value of INVOKE_ID_SET_ON_OFF_SUBTITLE; other player types return true
     * without a request.
     */
    public boolean onSubtitleTrack(int subtitleTrackIdx) {
        Log.i (TAG, "onSubtitleTrack(int value)");
        boolean fgRet = true;

        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            int ret = 0;
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            // patamater
            int value_OnOffSubTitleTrackIdx = subtitleTrackIdx;

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_ON_OFF_SUBTITLE);
                invoke_request.writeInt(value_OnOffSubTitleTrackIdx);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }
            // A reply of 1 or more counts as success.
            fgRet = (ret >= 1) ? true : false;
        }
        return fgRet;
    }

    /**
     * Off Subtitle track
     **/
    public boolean offSubtitleTrack() {
        // Sends 0 through onSubtitleTrack, so it is gated on the player type and returns true for
        // other types.
        Log.i (TAG, "offSubtitleTrack");
        return onSubtitleTrack(0);
    }

    /**
     * Set Subtitle data source
     **/
    public boolean setSubtitleDataSource(String path) {

        // Sends the subtitle path with INVOKE_ID_SET_SUB_TITLE_PATH; other player types return
        // true without a request.
        boolean fgRet = true;
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            int ret = 0;
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            // patamater
            String subTitle_path = path;

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_SUB_TITLE_PATH);
                invoke_request.writeString(subTitle_path);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }
            fgRet = (ret >= 1) ? true : false;
        }

        return fgRet;
    }

    /**
     * Set Subtitle file path
     **/
    public boolean setSubtitleDataSourceEx(String subTitlePath, String format) {
        // Uses a different command, INVOKE_ID_SET_SUB_TITLE_SRC, which carries a format string
        // after the path.
        boolean fgRet = true;

        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            int ret = 0;
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            // patamater
            String mSubTitlePath = subTitlePath;
            String mSubFormat = format;

            try {
                // The path is written before the format, and the receiver reads both strings in
                // that order.
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_SUB_TITLE_SRC);
                invoke_request.writeString(mSubTitlePath);
                invoke_request.writeString(mSubFormat);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }

            fgRet = (ret >= 1) ? true : false;
        }
        return fgRet;
    }

    /**
     * Get whether the media is a MP3 media or not
     **/
    public boolean ifMP3Media() {
        // Starts false, so other player types report false without a request.
        boolean fgRet = false;

        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            int ret = 0;

            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_GET_MP3_FILE);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }

            // A reply of 1 or more means the media was reported as MP3.
            fgRet = (ret >= 1) ? true : false;
        }
        return fgRet;
    }

    /**
     * Seek to specify position
     **/
    public boolean seekToPosition(long u8SeekTime) {
        // Not gated on the player type; the position is sent as a 64-bit value.
        int ret = 0;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        // patamater
        long mu8SeekTime = u8SeekTime;

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SEEK_TO_POS);
            // The long comes directly after the command id; a reply of 1 or more is reported as
            // true.
            invoke_request.writeLong(mu8SeekTime);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return (ret >= 1) ? true : false;
    }


    /**
    *    Set player role (see PlayerRole)
    *
    **/
    public boolean setPlayerRole(int role) {
        // The role, usually a PlayerRole constant, is sent unchanged; other player types return
        // true without a request.
        boolean fgRet = true;

        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            int ret = 0;
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_PLAY_ROLE);
                invoke_request.writeInt(role);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }
            fgRet = (ret >= 1) ? true : false;
        }
        return fgRet;
    }

    /**
     * Set AB Repeat
     **/
    public boolean setABRepeat(ABRpeatType eABRepeatType) {
        // Other player types return true without a request.
        boolean fgRet = true;

        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            int ret = 0;

            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            // patamater
            int value_ABRepeat = 0;
            // A null argument matches no branch and sends 0, the same as ABREPEAT_TYPE_NONE.
            if (ABRpeatType.ABREPEAT_TYPE_NONE == eABRepeatType) {
                value_ABRepeat = 0;
            } else if (ABRpeatType.ABREPEAT_TYPE_A == eABRepeatType) {
                value_ABRepeat = 1;
            } else if (ABRpeatType.ABREPEAT_TYPE_B == eABRepeatType) {
                value_ABRepeat = 2;
            } else if (ABRpeatType.ABREPEAT_TYPE_CANCEL_ALL == eABRepeatType) {
                value_ABRepeat = 3;
            }

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_AB_REPEAT);
                invoke_request.writeInt(value_ABRepeat);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }

            fgRet = (ret >= 1) ? true : false;
        }

        return fgRet;
    }

    /**
     * Set TS
     **/
    public boolean setTS(int value_track) {
        // The int is forwarded unchanged with INVOKE_ID_SET_TS; other player types return true
        // without a request.
        boolean fgRet = true;

        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            int ret = 0;
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_TS);
                invoke_request.writeInt(value_track);
                invoke(invoke_request, invoke_reply);
                ret = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }

            fgRet = (ret >= 1) ? true : false;
        }

        return fgRet;
    }

    /**
    * Check specify speed can do trick or not
    **/
    public boolean canDoTrick(PlayerSpeed speedToCheck) {
        // Asks whether the given speed is allowed for trick play; the speed goes over the wire in
        // PLYER_CTRL units, for example 800000 for SPEED_FF_8X.
        Log.i (TAG, "canDoTrick():, speed = " + speedToCheck);

        // Not gated on the player type, so the request is sent for every type.
        int value_DoTrick = _getPlaySpeed(speedToCheck);
        int ret = 1;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_TRICKABLE);
            invoke_request.writeInt(value_DoTrick);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        // A reply of 1 or more means the speed is allowed.
        return (ret >= 1) ? true : false;
    }

    /**
    * Check specify speed can do seek or not
    **/
    public boolean canDoSeek(PlayerSpeed speedToCheck) {
        // Same request shape as canDoTrick but with INVOKE_ID_GET_SEEKABLE, so the answer is for
        // seeking at that speed.
        Log.i (TAG, "canDoSeek(), speed = " + speedToCheck);

        int value_DoSeek = _getPlaySpeed(speedToCheck);
        int ret = 1;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_SEEKABLE);
            invoke_request.writeInt(value_DoSeek);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return (ret >= 1) ? true : false;
    }

    /**
     * Step by the given number; throws if the player reports failure.
     **/
    public boolean step(int num) throws IllegalStateException {
        // Not gated on the player type; num is sent as given.
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_STEP);
            invoke_request.writeInt(num);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        // A reply below 1 is turned into the exception below, so a normal return always yields
        // true.
        boolean fgRet = (ret >= 1) ? true : false;

        if (fgRet == false) {
            throw new IllegalStateException("MtkMediaPlayer : step error");
        }
        return fgRet;
    }

    /**
    * Change the subtitle stream index
    **/
    public boolean setSubtitleTrack(int nSubtitleTrackIdx) {
        // Not gated on the player type; the index is sent as given and a reply of 1 or more gives
        // true.
        boolean fgRet = true;
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_SUB_TITLE_TRACK);
            invoke_request.writeInt(nSubtitleTrackIdx);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        fgRet = (ret >= 1) ? true : false;
        return fgRet;
    }

    /**
    * Get the offset of the current stream (byte)
    **/
    public int getCurrentBytePosition() {
        // The reply's first int is returned as the byte offset, so the value is limited to the int
        // range.
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_BYTE_POS);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /**
     * Overwritten by every successful getDivxDRMInfo call and shared by all of them; a caller that
     * keeps the returned object holds the same instance this field points to.
     */
    private DivxDrmInfo mDivxDrmInfo;

    /**
    * get DIVX DRM infomation
    **/
    public DivxDrmInfo getDivxDRMInfo(DivxDrmInfoType drm_type, int value_DRM_TYPE) {
        // Other player types get null without a request.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return null;
        }
        int id = 0;
        Log.i (TAG, "getDivxDRMInfo(): occur");

        // Maps the enum to 0 to 3; the request itself carries value_DRM_TYPE, so the caller has to
        // pass a value whose reply layout matches drm_type.
        if (DivxDrmInfoType.DIVX_DRM_BASIC == drm_type) {
            id = 0;
        } else if (DivxDrmInfoType.DIVX_DRM_REGISTRATION == drm_type) {
            id = 1;
        } else if (DivxDrmInfoType.DIVX_DRM_UI_HELP == drm_type) {
            id = 2;
        } else if (DivxDrmInfoType.DIVX_DRM_DACT == drm_type) {
            id = 3;
        }

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        int ret = 0;
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            // Only value_DRM_TYPE follows the command id in the request.
            invoke_request.writeInt(INVOKE_ID_GET_DIVX_DRM_INFO);
            invoke_request.writeInt(value_DRM_TYPE);
            invoke(invoke_request, invoke_reply);

            // The reply is read in the layout chosen by drm_type; reading more ints than the reply
            // holds does not throw, it yields further values from the parcel.
            if (DivxDrmInfoType.DIVX_DRM_BASIC == drm_type) {
                int u1Flag = invoke_reply.readInt();
                int u1UseCount = invoke_reply.readInt();
                int u1UseLimit = invoke_reply.readInt();
                Log.i (TAG, "getDivxDRMInfo():DIVX_DRM_BASIC");
                Log.i (TAG, "u1Flag" + u1Flag);
                Log.i (TAG, "u1UseCount" + u1UseCount);
                Log.i (TAG, "u1UseLimit" + u1UseLimit);
                mDivxDrmInfo = new DivxDrmInfo(u1Flag, u1UseCount, u1UseLimit);
            } else if (DivxDrmInfoType.DIVX_DRM_REGISTRATION == drm_type) {
                Log.i (TAG, "getDivxDRMInfo():DIVX_DRM_REGISTRATION");
                // Registration data is thirteen ints read in order and passed positionally to the
                // matching DivxDrmInfo constructor.
                int[] drmInfoValues = new int[13];
                for (int i = 0; i < 13; i++) {
                    drmInfoValues[i] = invoke_reply.readInt();
                    Log.i (TAG, "getDivxDRMInfo():DIVX_DRM_REGISTRATION" + drmInfoValues[i]);
                }
                mDivxDrmInfo = new DivxDrmInfo(drmInfoValues[0], drmInfoValues[1], drmInfoValues[2],
                    drmInfoValues[3], drmInfoValues[4], drmInfoValues[5], drmInfoValues[6], drmInfoValues[7],
                    drmInfoValues[8], drmInfoValues[9], drmInfoValues[10], drmInfoValues[11], drmInfoValues[12]);
            } else if (DivxDrmInfoType.DIVX_DRM_UI_HELP == drm_type) {
                int UI_HELP_API = invoke_reply.readInt();
                Log.i (TAG, "getDivxDRMInfo():DIVX_DRM_UI_HELP" + UI_HELP_API);
                mDivxDrmInfo = new DivxDrmInfo(UI_HELP_API);
            } else if (DivxDrmInfoType.DIVX_DRM_DACT == drm_type) {
                Log.i (TAG, "getDivxDRMInfo():DIVX_DRM_DACT");
                // Deactivation data is nine ints, read and passed the same way.
                int[] drmInfoValues = new int[9];
                for (int i = 0; i < 9; i++) {
                    drmInfoValues[i] = invoke_reply.readInt();
                    Log.i (TAG, "getDivxDRMInfo():DIVX_DRM_DACT" + drmInfoValues[i]);
                }
                mDivxDrmInfo = new DivxDrmInfo(drmInfoValues[0], drmInfoValues[1], drmInfoValues[2],
                    drmInfoValues[3], drmInfoValues[4], drmInfoValues[5], drmInfoValues[6], drmInfoValues[7],
                    drmInfoValues[8]);
            } else {
                // Reached only when drm_type is null; ret becomes -1 so that null is returned
                // below.
                Log.i(TAG, "getDivxDRMInfo(), Please check your input type");
                ret = -1;
            }
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        // A non-negative ret returns the freshly filled shared field.
        if (ret >= 0) {
            Log.i(TAG, "getDivxDRMInfo(): return instance");
            return mDivxDrmInfo;
        } else {
            Log.e(TAG, "getDivxDRMInfo(): native return failed");
            return null;
        }
    }

    /**
    * get DIVX Title infomation
    **/
    public DivxTitleInfo getDivxTitleInfo(int u4TitleIdx) {
        // Other player types get null without a request.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return null;
        }
        int ret = 0;
        int value_TitleIdx = u4TitleIdx;
        int _u4TitleIdx = 0;
        int _u4PlaylistNum = 0;
        int _fgHidden = 0 ;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_DIVX_TITLE_INFO);
            invoke_request.writeInt(value_TitleIdx);
            invoke(invoke_request, invoke_reply);

            // The title index is echoed from the argument; the playlist count and the hidden flag
            // come from the reply, in that order.
            _u4TitleIdx = u4TitleIdx;
            _u4PlaylistNum = invoke_reply.readInt();
            _fgHidden = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        DivxTitleInfo divxTitleInfo = null;

        if (ret >= 0) {
            Log.i(TAG, "getDivxDRMInfo(): u4PlaylistNum:" + _u4PlaylistNum);
            divxTitleInfo = new DivxTitleInfo(_u4TitleIdx, _u4PlaylistNum, _fgHidden);
        } else {
            return null;
        }
        return divxTitleInfo;
    }

    /** @hide */
    public int setDivxTitleInfo(DivxTitleInfo divxTitleInfo) {
        // Other player types return 0. A null argument throws NullPointerException when its fields
        // are read.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return 0;
        }
        int ret = 0;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        DivxTitleInfo _divxTitleInfo = divxTitleInfo;

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_DIVX_TITLE_INFO);
            // Fields are written in the order title index, playlist count, hidden flag, which
            // mirrors the reply order read by getDivxTitleInfo.
            invoke_request.writeInt(_divxTitleInfo.u4TitleIdx);
            invoke_request.writeInt(_divxTitleInfo.u4PlaylistNum);
            invoke_request.writeInt(_divxTitleInfo.fgHidden);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /**
    * get DIVX Chapter infomation
    **/
    public DivxChapInfo getDivxChapInfo(int u4TitleIdx, int u4PlaylistIdx, int u4ChapIdx) {
        // Other player types get null without a request.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return null;
        }

        int _u4TitleIdx = 0;
        int _u4PlaylistIdx = 0 ;
        int _u4ChapIdx = 0;
        int _fgHidden = 0;
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_DIVX_CHAP_INFO);
            invoke_request.writeInt(u4TitleIdx);
            invoke_request.writeInt(u4PlaylistIdx);
            invoke_request.writeInt(u4ChapIdx);
            invoke(invoke_request, invoke_reply);

            // All four values come from the reply, in the order title, playlist, chapter, hidden,
            // so the result may differ from the requested indices.
            _u4TitleIdx = invoke_reply.readInt();
            _u4PlaylistIdx = invoke_reply.readInt();
            _u4ChapIdx = invoke_reply.readInt();
            _fgHidden = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        DivxChapInfo divxChapInfo = null;

        if (ret >= 0) { // update chapter info
            divxChapInfo = new DivxChapInfo(_u4TitleIdx, _u4PlaylistIdx, _u4ChapIdx, _fgHidden);
        } else {
            return null;
        }
        return divxChapInfo;
    }

    /** @hide */
    public int setDivxChapInfo(DivxChapInfo divxChapInfo) {
        // Writes the four chapter fields in the same order getDivxChapInfo reads them; other
        // player types return 0.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return 0;
        }
        int ret = 0;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        DivxChapInfo _divxChapInfo = divxChapInfo;

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_DIVX_CHAP_INFO);
            invoke_request.writeInt(_divxChapInfo.u4TitleIdx);
            invoke_request.writeInt(_divxChapInfo.u4PlaylistIdx);
            invoke_request.writeInt(_divxChapInfo.u4ChapIdx);
            invoke_request.writeInt(_divxChapInfo.fgHidden);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /**
    * get DIVX playlist infomation
    **/
    public DivxPlayListInfo getDivxPlayListInfo(int u4TitleIdx, int u4PlaylistIdx) {
        // Other player types get null without a request.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return null;
        }
        int ret = 0;
        int _u4TitleIdx = 0;
        int _u4PlaylistIdx = 0;
        int _u4ChapterNum = 0;
        int _fgHidden = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_DIVX_PLAYLIST_INFO);
            invoke_request.writeInt(u4TitleIdx);
            invoke_request.writeInt(u4PlaylistIdx);
            invoke(invoke_request, invoke_reply);
            // The title and playlist indices are echoed from the arguments; the chapter count and
            // the hidden flag come from the reply.
            _u4TitleIdx = u4TitleIdx;
            _u4PlaylistIdx = u4PlaylistIdx;
            _u4ChapterNum = invoke_reply.readInt();
            _fgHidden = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        DivxPlayListInfo divxPlayListInfo = null;

        if (ret >= 0) {
            divxPlayListInfo = new DivxPlayListInfo(_u4TitleIdx, _u4PlaylistIdx, _u4ChapterNum, _fgHidden);
        } else {
            return null;
        }

        return divxPlayListInfo;
    }

    /** @hide */
    public int setDivxPlayListInfo(DivxPlayListInfo divxPlaylistInfo) {
        // Writes title, playlist, chapter count and hidden flag in that order; other player types
        // return 0.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return 0;
        }
        int ret = 0;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        DivxPlayListInfo _divxPlaylistInfo = divxPlaylistInfo;

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_DIVX_PLAYLIST_INFO);
            invoke_request.writeInt(_divxPlaylistInfo.u4TitleIdx);
            invoke_request.writeInt(_divxPlaylistInfo.u4PlaylistIdx);
            invoke_request.writeInt(_divxPlaylistInfo.u4ChapterNum);
            invoke_request.writeInt(_divxPlaylistInfo.fgHidden);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /**
    * get total Title Num
    **/
    public int getDivxTitleNum() {
        // The reply's first int is returned as the title count; other player types return 0.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return 0;
        }
        int ret = 0;
        int TitleNum = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_DIVX_TITLE_NUM);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;

    }

    /**
    * get divx position info
    **/
    public DivxPositionInfo getDivxPositionInfo() {
        // Other player types get null without a request.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return null;
        }
        int ret = 0;
        int TitleIdx = 0;
        int PlayListIdx = 0;
        int ChapIdx = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_DIVX_POS_INFO);
            invoke(invoke_request, invoke_reply);
            // Three ints in the order title, playlist, chapter describe the current position.
            TitleIdx = invoke_reply.readInt();
            PlayListIdx = invoke_reply.readInt();
            ChapIdx = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        DivxPositionInfo divxPositionInfo = null;

        if (ret>= 0) {
            divxPositionInfo = new DivxPositionInfo(TitleIdx, PlayListIdx, ChapIdx);
        } else {
            return null;
        }
        return divxPositionInfo;

    }

    /**
    * get divx display info
    **/
    public DivxDisplayInfo getDivxDisplayInfo(int ui4_x, int ui4_y, int ui4_width, int ui4_hight, int ui4_alpha) {
        // Other player types get null without a request.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return null;
        }
        int ret = 0;
        String button_class = null;
        int button_num = 0;
        String button_name = null;
        int Index = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_NAV_DISP_INFO);
            invoke_request.writeInt(ui4_x);
            invoke_request.writeInt(ui4_y);
            invoke_request.writeInt(ui4_width);
            invoke_request.writeInt(ui4_hight);
            invoke_request.writeInt(ui4_alpha);
            invoke(invoke_request, invoke_reply);
            // The reply is read in the order int, string, int, string; the input geometry is
            // echoed into the result unchanged.
            button_num = invoke_reply.readInt();
            button_class = invoke_reply.readString();
            Index = invoke_reply.readInt();
            button_name = invoke_reply.readString();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        DivxDisplayInfo divxDisplayInfo = null;

        if (ret >= 0) {
            divxDisplayInfo = new DivxDisplayInfo(ui4_x, ui4_y, ui4_width, ui4_hight, ui4_alpha, button_num, button_class, Index, button_name);
        } else {
            return null;
        }
        return divxDisplayInfo;
    }

    /**
    * Set divx button information of specified title and chapter.
    **/
    public int setDivxBtnInfo(int nav_type, int action_info) {
        // Sends the navigation type and the action as two ints and returns the reply's first int;
        // other player types return 0.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return 0;
        }
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_NAV_BTN_INFO);
            invoke_request.writeInt(nav_type);
            invoke_request.writeInt(action_info);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        return ret;

    }

    /**
    * get lastmemory fileID
    **/
    public long getDivxLastMemoryFileID() {
        // Other player types return 0.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return 0;
        }

        long file_id = 0;
        int ret = 0;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_FILE_ID);
            invoke(invoke_request, invoke_reply);
            // The file id is the reply's first value, read as a long.
            file_id = invoke_reply.readLong();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return file_id;

    }

    /**
    * get last memoryposition
    **/
    public DivxLastMemoryFilePosition getDivxLastMemoryFilePosition() {
        // Other player types get null without a request.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return null;
        }
        int ret = 0;
        long ui8_clip_id = 0;
        int ui4_title_idx = 0;
        int ui4_playlist_idx = 0;
        int ui4_chap_idx = 0;
        int ui2_aud_idx = 0;
        int ui2_sub_idx = 0;
        long ui8_aud_pts_info = 0;
        long ui8_aud_frame_position = 0;
        long ui8_i_pts_info = 0;
        long ui8_pts_info = 0;
        long ui8_i_frame_position = 0;
        long ui8_frame_position = 0;
        int i4_temporal_reference = 0;
        int ui2_decoding_order = 0;
        long ui8_stc = 0;
        long ui8_frame_position_disp = 0;
        int ui4_timestap = 0;


        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_FILE_POS);
            invoke(invoke_request, invoke_reply);
            // The reply holds 17 values, nine longs and eight ints, in the exact order read below;
            // reading a long where the sender wrote an int would shift every later field.
            ui8_clip_id = invoke_reply.readLong();
            Log.d(TAG, "ui8_clip_id =" + ui8_clip_id);
            ui4_title_idx = invoke_reply.readInt();
            Log.d(TAG, "ui4_title_idx =" + ui4_title_idx);
            ui4_playlist_idx = invoke_reply.readInt();
            Log.d(TAG, "ui4_playlist_idx =" + ui4_playlist_idx);
            ui4_chap_idx = invoke_reply.readInt();
            Log.d(TAG, "ui4_chap_idx =" + ui4_chap_idx);
            ui2_aud_idx = invoke_reply.readInt();
            Log.d(TAG, "ui2_aud_idx =" + ui2_aud_idx);
            ui2_sub_idx = invoke_reply.readInt();
            Log.d(TAG, "ui2_aud_idx =" + ui2_aud_idx);
            ui8_aud_pts_info = invoke_reply.readLong();
            Log.d(TAG, "ui8_aud_pts_info =" + ui8_aud_pts_info);
            ui8_aud_frame_position = invoke_reply.readLong();
            Log.d(TAG, "ui8_aud_frame_position =" + ui8_aud_frame_position);
            ui8_i_pts_info = invoke_reply.readLong();
            Log.d(TAG, "ui8_i_pts_info =" + ui8_i_pts_info);
            ui8_pts_info = invoke_reply.readLong();
            Log.d(TAG, "ui8_pts_info =" + ui8_pts_info);
            ui8_i_frame_position = invoke_reply.readLong();
            Log.d(TAG, "ui8_i_frame_position =" + ui8_i_frame_position);
            ui8_frame_position = invoke_reply.readLong();
            Log.d(TAG, "ui8_frame_position =" + ui8_frame_position);
            i4_temporal_reference = invoke_reply.readInt();
            Log.d(TAG, "i4_temporal_reference =" + i4_temporal_reference);
            ui2_decoding_order = invoke_reply.readInt();
            Log.d(TAG, "ui2_decoding_order =" + ui2_decoding_order);
            ui8_stc = invoke_reply.readLong();
            Log.d(TAG, "ui8_stc =" + ui8_stc);
            ui8_frame_position_disp = invoke_reply.readLong();
            Log.d(TAG, "ui8_frame_position_disp =" + ui8_frame_position_disp);
            ui4_timestap = invoke_reply.readInt();
            Log.d(TAG, "ui4_timestap =" + ui4_timestap);
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        DivxLastMemoryFilePosition fileposition = null;

        if (ret >= 0) {
            fileposition = new DivxLastMemoryFilePosition(
            ui8_clip_id,
            ui4_title_idx,
            ui4_playlist_idx,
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
            ui4_timestap);
        } else {
            return null;
        }
        return fileposition;
    }

    /**
    * set lastmemory position
    * @hide
    **/
    public int setDivxLastMemoryFilePosition(DivxLastMemoryFilePosition divxLastMemory) {
        // Other player types return 0. A null argument throws NullPointerException when its fields
        // are read.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) && (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return 0;
        }
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_FILE_POS);
            // The 3 selects the full last-memory record; the fields then follow in the same order
            // getDivxLastMemoryFilePosition reads them.
            invoke_request.writeInt(3);
            invoke_request.writeLong(divxLastMemory.ui8_clip_id);
            invoke_request.writeInt(divxLastMemory.ui4_title_idx);
            invoke_request.writeInt(divxLastMemory.ui4_playlist_idx);
            invoke_request.writeInt(divxLastMemory.ui4_chap_idx);
            invoke_request.writeInt(divxLastMemory.ui2_aud_idx);
            invoke_request.writeInt(divxLastMemory.ui2_sub_idx);
            invoke_request.writeLong(divxLastMemory.ui8_aud_pts_info );
            invoke_request.writeLong(divxLastMemory.ui8_aud_frame_position);
            invoke_request.writeLong(divxLastMemory.ui8_i_pts_info);
            invoke_request.writeLong(divxLastMemory.ui8_pts_info);
            invoke_request.writeLong(divxLastMemory.ui8_i_frame_position);
            invoke_request.writeLong(divxLastMemory.ui8_frame_position);
            invoke_request.writeInt(divxLastMemory.i4_temporal_reference);
            invoke_request.writeInt(divxLastMemory.ui2_decoding_order);
            invoke_request.writeLong(divxLastMemory.ui8_stc);
            invoke_request.writeLong(divxLastMemory.ui8_frame_position_disp);
            invoke_request.writeInt(divxLastMemory.ui4_timestap);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /** @hide */
    public int setDivxFilePosition(int mtype, int filepos) {
        // Shares INVOKE_ID_SET_FILE_POS with setDivxLastMemoryFilePosition; the caller's mtype
        // takes the place of the fixed 3. Other player types return 0.
        if ((PLAYER_ID_CMPB_PLAYER != mPlayerType) &&  (PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType)) {
            return 0;
        }
        int ret = 0;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_FILE_POS);
            invoke_request.writeInt(mtype);
            // The int position is widened and written as a long, matching the 8-byte slot the
            // record form uses after the type.
            invoke_request.writeLong(filepos);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        return ret;
    }

    public static int getProperty(String key) {
        // Returns -1 when the property is unset, empty, not a number, or the command fails.
        int value = -1;
        Process process = null;
        String line = null;

        try {
            // Runtime.exec splits the command on whitespace, so the key is passed to getprop as
            // its own argument; a key containing spaces becomes several arguments.
            process = Runtime.getRuntime().exec("getprop " + key);
            BufferedReader input = new BufferedReader(
            new InputStreamReader(process.getInputStream()));
            // Only the first line of output is read; an unset property prints an empty line.
            line = input.readLine();
            Log.w(TAG, "line =" + line);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The child process is destroyed whether or not reading succeeded.
            if (process != null) process.destroy();
        }
        Log.w(TAG, key + "line =" + line);
        if (line != null && line.length() > 0) {
            try {
                // Integer.valueOf rejects text such as "true" or " 1 "; the exception is printed
                // and -1 is returned.
                value = Integer.valueOf(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Expects the key argument to hold the property name and value separated by a space, for
     * example "use.cmpb.in.videoview 1", because Runtime.exec splits the command into arguments.
     */
    public static int setProperty(String key) {
        String line = null;
        Process process = null;
        int value = -1;
        try {
            // waitFor blocks until setprop has finished, so the read-back below starts after the
            // write.
            process = Runtime.getRuntime().exec("setprop " + key);
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) process.destroy();
        }
        Process readProcess = null;
        try {
            // The same string is passed to getprop, and its first output line is parsed as the
            // result.
            readProcess = Runtime.getRuntime().exec("getprop " + key);
            BufferedReader input = new BufferedReader(
                new InputStreamReader(readProcess.getInputStream()));
            line = input.readLine();
            Log.w(TAG, "line =" + line);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (readProcess != null) readProcess.destroy();
        }
        Log.w(TAG, key + line);
        // Returns -1 when nothing was printed or the output is not an integer.
        if (line != null && line.length() > 0) {
            try {
                value = Integer.valueOf(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Supplies cookies and the user agent for HTTP sources and cookie events; while it is null,
     * cookie requests are answered with INVOKE_ID_SET_COOKIE_RETURN_NULL and no extra headers are
     * added.
     */
    private WebInterface mWebInterface;

    /**
     * Set it before setDataSource so the first HTTP request carries the headers.
     */
    public void setWebInterface(WebInterface wi) {
        mWebInterface = wi;
    }

    /** @hide */
    public interface WebInterface {
        /**
         * Called from the event handler thread for cookie events and from setDataSource for header
         * building.
         */
        public void setCookie(String url, String cookie);
        public String getCookie(String url);
        public String getUserAgent();
    }

    /**
     * A media track with the additional info reported by the player.
     */
    public class Track {
        /**
         * The framework TrackInfo paired with the extra fields read from the
         * INVOKE_ID_GET_ADDITIONAL_TRACK_INFO reply.
         */
        private TrackInfo mTrackInfo;
        private int mTrackIndex;
        private String mTrackId;
        private int mTrackKind;
        private boolean mIsSelected;

        /** @hide */
        public TrackInfo getTrackInfo() {
            return mTrackInfo;
        }

        /** @hide */
        public int getIndex() {
            return mTrackIndex;
        }

        /** @hide */
        public String getId() {
            return mTrackId;
        }

        /** @hide */
        public int getKind() {
            return mTrackKind;
        }

        /** @hide */
        public boolean isSelected() {
            return mIsSelected;
        }

        /**
         * Package-level constructor with empty values; the track list built by getTracks uses the
         * Parcel constructor instead.
         */
        Track() {
            mTrackInfo = null;
            mTrackIndex = 0;
            mTrackId = null;
            mTrackKind = 0;
            mIsSelected = false;
        }

        /**
         * Reads the reply in the order int index, string id, int kind, int selected; the order has
         * to match what the player writes.
         */
        public Track(TrackInfo ti, Parcel p) {
            mTrackInfo = ti;
            mTrackIndex = p.readInt();
            mTrackId = p.readString();
            mTrackKind = p.readInt();
            // Any positive value counts as selected.
            mIsSelected = p.readInt() > 0;
        }
    }

    /** @hide */
    public class TextTrack extends Track {

        /** @hide */
        public CuesListener mLitener = null;

        /**
         * Starts true, and no method in this class changes it.
         */
        private boolean mIsMultiplexed = true;
        /** @hide */
        public boolean isMultiplexed() {
            return mIsMultiplexed;
        }

        /** @hide */
        public void setCueListener(CuesListener listener) {
            // Replaces any previous listener; PlayerEventCallback delivers cues only while one is
            // set and the track is selected.
            mLitener = listener;
        }

        /**
         * Reads the same additional fields as Track; the subclass only adds the cue listener.
         */
        TextTrack(TrackInfo info, Parcel p) {
            super(info, p);
        }
    }

    /** @hide */
    private List<Track> mTracks;

    /**
     * Builds a new list on every call, so objects from a previous call keep their own cue
     * listeners and are not updated.
     */
    public List<Track> getTracks() {
        List<Track> result = new ArrayList<Track>();
        // The framework track array decides how many requests are sent and how each entry is
        // typed.
        TrackInfo[] trackArray = getTrackInfo();

        // One request per track, with the position in the framework array as the index.
        for (int i = 0; i < trackArray.length; i++) {
            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_ADDITIONAL_TRACK_INFO);
            invoke_request.writeInt(i);
            invoke(invoke_request, invoke_reply);

            // Timed-text tracks become TextTrack so a cue listener can be attached; all other
            // types become plain Track.
            if (trackArray[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                result.add(new TextTrack(trackArray[i], invoke_reply));
            } else {
                result.add(new Track(trackArray[i], invoke_reply));
            }

            // Parcels are recycled after each track; they are not in a try/finally, so an
            // exception in the loop leaves the current pair unrecycled.
            invoke_request.recycle();
            invoke_reply.recycle();
        }
        return result;
    }

    /** @hide */
    public static final int TRACK_KIND_ALTERNATIVE = 1;
    /**
     * Values compared with Track.getKind, which comes from the additional track info reply.
     */
    public static final int TRACK_KIND_CAPTIONS = 2;
    public static final int TRACK_KIND_DESCRIPTION = 3;
    public static final int TRACK_KIND_MAIN = 4;
    public static final int TRACK_KIND_MAIN_DESC = 5;
    public static final int TRACK_KIND_SIGN = 6;
    public static final int TRACK_KIND_SUBTITLES = 7;
    public static final int TRACK_KIND_TRANSLATION = 8;
    public static final int TRACK_KIND_COMMENTARY = 9;
    public static final int TRACK_KIND_CHAPTERS = 10;
    public static final int TRACK_KIND_METADATA = 11;

    /** @hide */
    public interface TrackListener {
        /**
         * Receives full track lists from PlayerEventCallback, not individual changes.
         */
        public void onTracksAdded(List<Track> tracks);
        public void onTracksRemoved(List<Track> tracks);
    }

    /** @hide */
    public void setTrackListener(TrackListener listener) {
        // Setting a listener does not replay earlier events; it only receives those that arrive
        // afterwards.
        mTrackListener = listener;
    }

    private TrackListener mTrackListener;

    /** @hide */
    public interface CuesListener {
        /** @hide */
        public void onNewCues(TextTrack track, List<TextTrackCue> cues);
    }

    /** @hide */
    public interface TextTrackCue {
        /**
         * Times are doubles as read from the cue parcel.
         */
        public String getId();
        public double getStartTime();
        public double getEndTime();
    }

    /** @hide */
    public interface VTTCue extends TextTrackCue {
        public String getText();
        public String getSettings();
    }

    /** @hide */
    public class WebVTTCue implements VTTCue {
        /**
         * Fields are filled once, by the constructor, and have no setters.
         */
        private String mId;
        private double mStartTime;
        private double mEndTime;
        private String mText;
        private String mSettings;

        public String  getId() {
            return mId;
        }

        public double getStartTime() {
            return mStartTime;
        }

        public double getEndTime() {
            return mEndTime;
        }

        public String getText() {
            return mText;
        }

        public String getSettings() {
            return mSettings;
        }

        public WebVTTCue() {
            mId = null;
            mStartTime = 0;
            mEndTime = 0;
            mText = null;
            mSettings = null;
        }

        /**
         * Reads id, start, end and text in that order; mSettings is left at its default of null.
         */
        public WebVTTCue(Parcel p) {
            mId = p.readString();
            mStartTime = p.readDouble();
            mEndTime = p.readDouble();
            mText = p.readString();
        }
    }

    /** @hide */
    public interface DurationChangeListener {
        /** @hide */
        public void onDurationChanged(MediaPlayer mp, double duration);
    }

    private DurationChangeListener mDurationListener;

    /** @hide */
    public void setDurationChangeListener(DurationChangeListener listener) {
        mDurationListener = listener;
    }

    /**
     * Plain holders with public fields and no validation.
     */
    public static class ByteRange {
        public long offset;
        public long length;
    }

    public static class TimeRange {
        public double start;
        public double end;
    }

    /**
     * Returns null.
     */
    public TimeRange[] getBufferedByteRange() {
         return null;
    }

    /**
     * Always returns a one-element array built from the reply, whatever the player type.
     */
    public TimeRange[] getBufferedTimeRange() {
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        // A single range holds start and end as doubles read from the reply.
        TimeRange[] ranges = {new TimeRange(),};
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_BUFFER_STATUS);
            invoke(invoke_request, invoke_reply);
            // Start is read before end; an empty reply leaves both at 0.0.
            ranges[0].start = invoke_reply.readDouble();
            ranges[0].end = invoke_reply.readDouble();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ranges;
    }

    public TimeRange[] getSeekableByteRange() {
        return null;
    }

    /**
     * Same shape as getBufferedTimeRange but with INVOKE_ID_GET_SEEKABLE_RANGE.
     */
    public TimeRange[] getSeekableTimeRange() {
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        TimeRange[] ranges = {new TimeRange(),};
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_SEEKABLE_RANGE);
            invoke(invoke_request, invoke_reply);
            ranges[0].start = invoke_reply.readDouble();
            ranges[0].end = invoke_reply.readDouble();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ranges;
    }

    /** @hide */
    public double getStartDate() {
        // NaN is the default, so a reply of 0.0 and the initial value both mean no start date.
        double startDate = Double.NaN;

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_PROGRAM_START_DATE);
            invoke(invoke_request, invoke_reply);
            startDate = invoke_reply.readDouble();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        // Mapping 0.0 to NaN lets callers test with Double.isNaN, because NaN compares unequal
        // even to itself.
        if (startDate == 0.0) {
            startDate = Double.NaN;
        }

        return startDate;
    }

    /** @hide */
    public double getDownloadRate() {
        // Not gated on the player type.
        double result = 0.0;
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_DOWNLOAD_RATE);
            invoke(invoke_request, invoke_reply);
            // Divides the reply by 1024, so 2048.0 becomes 2.0 and 512.0 becomes 0.5.
            result = invoke_reply.readDouble() / 1024.0;
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return result;
    }

    //For CA+++
    /** @hide */
    public void addCustomRootCertificate(byte[] cert) {
        // The bytes are decoded with the platform default charset into a String, which is what
        // gets stored and later sent.
        String cflag = new String(cert);
        Log.d(TAG, "add CA = " + cflag);
        // Duplicates are kept; only the first entry is sent to the player, so the order of
        // additions matters.
        mCAStore.add(cflag);
    }

    /** @hide */
    public void clearCustomRootCertificates() {
        Log.d(TAG, "clear all CAs.");
        mCAStore.clear();
    }

    /** @hide */
    public void setUseCustomRootCertificates(boolean enable) {
        Log.d(TAG, "set use root certificate to " + enable);
        // Takes effect at the next setDataSource; a source already set is not affected.
        mUseCA = enable;
    }
    //For CA---

    /** @hide */
    @Override
    public void addTimedTextSource(String path, String mimeType)
    throws IOException, IllegalArgumentException, IllegalStateException {
        // Vendor players take the path through setSubtitleDataSource; the mime type is not sent
        // and the boolean result is dropped.
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            setSubtitleDataSource(path);
        } else {
            super.addTimedTextSource(path, mimeType);
        }
    }

    /** @hide */
    @Override
    public void addTimedTextSource(Context context, Uri uri, String mimeType)
    throws IOException, IllegalArgumentException, IllegalStateException {
        // Only the URI path goes to the vendor player, so a content URI is passed as its path
        // component without being resolved.
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            setSubtitleDataSource(uri.getPath());
        } else {
            super.addTimedTextSource(context, uri, mimeType);
        }
    }

    /** @hide */
    public int getCurrentAudioIndex() {
        // Returns 0 for other player types without a request; otherwise the reply's first int.
        int ret = 0;
        if (PLAYER_ID_CMPB_PLAYER != mPlayerType && PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType) {
            return ret;
        }

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_CUR_AUD_IDX);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /** @hide */
    public int getCurrentSubtitleIndex() {
        // Returns 0 for other player types without a request; otherwise the reply's first int.
        int ret = 0;
        if (PLAYER_ID_CMPB_PLAYER != mPlayerType && PLAYER_ID_MTK_STREAM_PLAYER != mPlayerType) {
            return ret;
        }

        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_GET_CUR_SUBTL_IDX);
            invoke(invoke_request, invoke_reply);
            ret = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /** @hide */
    public int configPlayer(int value) throws IllegalStateException {
        // Called by the setDataSource overloads with 1 for SSIF paths and 0 otherwise; not gated
        // on the player type.
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        int ret = 0;
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_CONFIG_PLAYER);
            invoke_request.writeInt(value);
            // The reply is not read, so ret stays 0.
            invoke(invoke_request, invoke_reply);
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /** @hide */
    public int setPipStatus(int value) throws IllegalStateException {
        // Forwards the int unchanged and returns 0; the reply is not read.
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        int ret = 0;
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_PIP_STATUS);
            invoke_request.writeInt(value);
            invoke(invoke_request, invoke_reply);
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /** @hide */
    public int setUrlBeforeSeek(String path) throws IllegalStateException {
        // Sends the path string unchanged and returns 0; the reply is not read.
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        int ret = 0;
        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_URL_BEFORE_SEEK);
            invoke_request.writeString(path);
            invoke(invoke_request, invoke_reply);
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        return ret;
    }

    /** @hide */
    public boolean setSubtitleAttr(SubtitleAttr mAttr) throws IllegalStateException {
        // A null attribute object throws NullPointerException when its mask is read.
        Parcel invoke_request = Parcel.obtain();
        Parcel invoke_reply = Parcel.obtain();

        int fgRet = 0;
        // The mask decides which sections follow; each section starts with its own bit value as a
        // tag, then its values.
        int mMask = mAttr.getMask();

        try {
            invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
            invoke_request.writeInt(INVOKE_ID_SET_SUB_TITLE_ATTR);
            // Mask 0x11, for example, writes 17, then tag 1 with two ints, then tag 16 with four
            // ints.
            invoke_request.writeInt(mMask);
            Log.d(TAG, "setSubtitleAttr i4Mask" + mMask) ;

            // each set mask bit is followed by its flag and values
            if (0 != (mMask & 1)) {
                // Time offset section: the type, then the offset value.
                Log.d(TAG, "setSubtitleAttr FLAG_TIME_OFFSET") ;
                invoke_request.writeInt(1);
                invoke_request.writeInt(mAttr.mTimeOffset.mTimeOffsetType);
                invoke_request.writeInt(mAttr.mTimeOffset.mOffsetValue);
            }

            // Font size section: the size type, then the custom size.
            if (0 != (mMask & 4)) {
                Log.d(TAG, "setSubtitleAttr FLAG_FONT_INFO") ;
                invoke_request.writeInt(4);
                invoke_request.writeInt(mAttr.mFontInfo.mFontSizeType);
                invoke_request.writeInt(mAttr.mFontInfo.mCustomSize);
            }

            if (0 != (mMask & 0x8)) {
                Log.d(TAG, "setSubtitleAttr FLAG_BG_COLOR") ;
                invoke_request.writeInt(8);
                invoke_request.writeInt(mAttr.mBgColor.mA);
                invoke_request.writeInt(mAttr.mBgColor.mR);
                invoke_request.writeInt(mAttr.mBgColor.mG);
                invoke_request.writeInt(mAttr.mBgColor.mB);
            }

            if (0 != (mMask & 0x10)) {
                Log.d(TAG, "setSubtitleAttr FLAG_TEXT_COLOR") ;
                invoke_request.writeInt(16);
                invoke_request.writeInt(mAttr.mTextColor.mA);
                invoke_request.writeInt(mAttr.mTextColor.mR);
                invoke_request.writeInt(mAttr.mTextColor.mG);
                invoke_request.writeInt(mAttr.mTextColor.mB);
            }

            if (0 != (mMask & 0x20)) {
                Log.d(TAG, "setSubtitleAttr FLAG_EDGE_COLOR") ;
                invoke_request.writeInt(32);
                invoke_request.writeInt(mAttr.mEdgColor.mA);
                invoke_request.writeInt(mAttr.mEdgColor.mR);
                invoke_request.writeInt(mAttr.mEdgColor.mG);
                invoke_request.writeInt(mAttr.mEdgColor.mB);
            }

            // Display offset is written before display rect, so bit 0x80 precedes 0x40 in the
            // stream; the receiver has to expect that order.
            if (0 != (mMask & 0x80)) {
                Log.d(TAG, "setSubtitleAttr FLAG_DISPLAY_OFFSET") ;
                invoke_request.writeInt(128);
                invoke_request.writeInt(mAttr.mDisplayOffset.mX);
                invoke_request.writeInt(mAttr.mDisplayOffset.mY);
            }

            // Display rect section: x, y, width and height, in that order.
            if (0 != (mMask & 0x40)) {
                Log.d(TAG, "setSubtitleAttr FLAG_DISPLAY_RECT") ;
                invoke_request.writeInt(64);
                invoke_request.writeInt(mAttr.mDisplayRect.mX);
                invoke_request.writeInt(mAttr.mDisplayRect.mY);
                invoke_request.writeInt(mAttr.mDisplayRect.mW);
                invoke_request.writeInt(mAttr.mDisplayRect.mH);
            }

            // Encoding section: a single int code after its tag.
            if (0 != (mMask & 0x100)) {
                Log.d(TAG, "setSubtitleAttr FLAG_FONT_ENC") ;
                invoke_request.writeInt(256);

                // Starts at 0, the AUTO code, which is also what an unmatched or null encoding
                // sends.
                int mFontEnc = 0;

                // Each encoding constant maps to a fixed code from 0 to 21 in the order listed,
                // for example UTF8 to 1 and KOI8_R to 21.
                if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_AUTO == mAttr.mFontEnc) {
                    mFontEnc = 0;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_UTF8 == mAttr.mFontEnc) {
                    mFontEnc = 1;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_UTF16 == mAttr.mFontEnc) {
                    mFontEnc = 2;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_BIG5 == mAttr.mFontEnc) {
                    mFontEnc = 3;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_GB == mAttr.mFontEnc) {
                    mFontEnc = 4;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_GB18030 == mAttr.mFontEnc) {
                    mFontEnc = 5;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1250 == mAttr.mFontEnc) {
                    mFontEnc = 6;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1251 == mAttr.mFontEnc) {
                    mFontEnc = 7;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1252 == mAttr.mFontEnc) {
                    mFontEnc = 8;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1253 == mAttr.mFontEnc) {
                    mFontEnc = 9;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1254 == mAttr.mFontEnc) {
                    mFontEnc = 10;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1255 == mAttr.mFontEnc) {
                    mFontEnc = 11;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1256 == mAttr.mFontEnc) {
                    mFontEnc = 12;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1257 == mAttr.mFontEnc) {
                    mFontEnc = 13;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_CODEPAGE1258 == mAttr.mFontEnc) {
                    mFontEnc = 14;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_ISO8859_2 == mAttr.mFontEnc) {
                    mFontEnc = 15;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_ISO8859_5 == mAttr.mFontEnc) {
                    mFontEnc = 16;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_ISO8859_7 == mAttr.mFontEnc) {
                    mFontEnc = 17;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_ISO8859_8 == mAttr.mFontEnc) {
                    mFontEnc = 18;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_ISO8859_9 == mAttr.mFontEnc) {
                    mFontEnc = 19;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_ISO8859_16 == mAttr.mFontEnc) {
                    mFontEnc = 20;
                } else if (SubtitleAttr.SbtlFontEnc.SBTL_FONT_ENC_KOI8_R == mAttr.mFontEnc) {
                    mFontEnc = 21;
                }
                // Written even when no branch matched, so the section always has its value.
                invoke_request.writeInt(mFontEnc);
            }

            // One invoke carries every selected section.
            invoke(invoke_request, invoke_reply);

            fgRet = invoke_reply.readInt();
        } finally {
            invoke_request.recycle();
            invoke_reply.recycle();
        }

        // A reply of 1 or more means the attributes were accepted.
        return (fgRet >= 1) ? true : false;
    }

    /**
     * Starts or resumes playback, applying the stored volume first.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void start() throws IllegalStateException {
        // Not gated on the player type; the volume is reapplied for every type.
        Log.d(TAG, "start() called");
        // Applies the stored volume, 1.0 on both sides by default, before playback begins, through
        // the route matching the player type.
        setVolume_l(mLeftVolume, mRightVolume);
        super.start();
    }


    /**
     * Applies the volume first and then stores it, so start reuses it; an exception while applying
     * leaves the stored values unchanged.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        Log.d(TAG, "setVolume left=" + leftVolume + ", right=" + rightVolume);
        // Uses the same routing as start, which keeps the volume path consistent with the current
        // player type.
        setVolume_l(leftVolume, rightVolume);
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    /*
    * CMPB and stream players take the volume through the TV API (left volume only);
    * other players use the framework volume.
    */
    private void setVolume_l(float leftVolume, float rightVolume) {
        Log.d(TAG, "setVolume_l left=" + leftVolume + ", right=" + rightVolume);
        // The route is chosen by the player type when the call runs, so changing the type later
        // sends later volume changes down a different path.
        if (PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType) {
            MtkTvSony objMtkTvSony = new MtkTvSony();
            Log.d(TAG, "TV API setVolume " + leftVolume);
            // The left volume is scaled to an int percentage with truncation, so 0.456 becomes 45;
            // the right volume is ignored on this route.
            objMtkTvSony.setMmpVolume((int)(leftVolume * 100));
        } else {
            Log.d(TAG, "Android Flow setVolume" + leftVolume);
            // Framework players receive both channels unchanged.
            super.setVolume(leftVolume, rightVolume);
        }
    }

    /** @hide */
    private void setPlayerDualMono() {
        // Reads the dual sound setting from the TV configuration and maps it to an output mode.
        Log.d(TAG, "setDualMono");
        MtkTvConfig mCfg = new MtkTvConfig();
        // The configuration key is read as an integer index.
        int mono_idx = mCfg.getConfigValue("g_audio__dual_sound");
        int audioDualMono = 0;

        // Index 2 maps to 1, index 3 to 2, and any other index to 0.
        if (2 == mono_idx) {
            audioDualMono = 1;
        } else if (3 == mono_idx) {
            audioDualMono = 2;
        } else {
            audioDualMono = 0;
        }
        MtkTvSony objMtkTvSony = new MtkTvSony();
        // The mapped value appears in this log line.
        Log.d(TAG, "TV API setSpeakerOutputMode " + audioDualMono);
    }

    /**
     * Passes straight through to MediaPlayer.
     */
    public void setDisplay(SurfaceHolder sh) {
        super.setDisplay(sh);
    }

    /**
     * Passes straight through to MediaPlayer.
     */
    public void setSurface(Surface surface) {
        super.setSurface(surface);
    }

    /** @hide */
    public int getFileDescription(String path) {
        // Sets up the type-6 player on the given file and returns the int the player replies with
        // after receiving the descriptor; the value is also stored in mFD.
        Log.e(TAG, "getFileDescription(String path) API");
        // The type-6 prefix is applied whatever mPlayerType holds.
        String newPath = path;  //use the cmpb player path to get a fd
        if (null != path) {
            newPath = "mtk://player_type=6" + path;
        }
        Log.e(TAG, "getFileDescription(String path): NewPath " + newPath);

        final String TK_MMP_Thumb = "X-tv-Retriever-Player";
        final String TK_MMP_Thumb_Path = "X-tv-Thumbnail-Path";
        final String TK_MMP_Thumb_ValueThrd = "CMPB_PLAYER";
        final String TK_MMP_Thumb_ValueThrdPath = "THRD_USB";

        final Map<String, String> headersM = new HashMap<String, String>();
        final Map<String, String> headersMM = new HashMap<String, String>();

        // Only the retriever header is sent with this source.
        headersMM.put(TK_MMP_Thumb , TK_MMP_Thumb_ValueThrd);

        // A failure to set the source is logged, and the descriptor step still runs.
        try {
            super.setDataSource(newPath, headersMM);
        } catch (Exception e) {
            Log.e(TAG, "IllegalArgumentException");
        }

        // Opens the file in this process and sends its descriptor with INVOKE_ID_SET_FD, as the
        // vendor local-file branch of setDataSource does.
        try {
            File file = new File(path);
            Log.e(TAG, "setDataSource(String path): file.exists()" + file.exists());
            FileInputStream fis = new FileInputStream(file);

            FileDescriptor fd = fis.getFD();

            Parcel invoke_request = Parcel.obtain();
            Parcel invoke_reply = Parcel.obtain();

            try {
                invoke_request.writeInterfaceToken(IMEDIA_PLAYER);
                invoke_request.writeInt(INVOKE_ID_SET_FD);
                Log.d(TAG, "INVOKE_ID_SET_FD 3") ;
                invoke_request.writeFileDescriptor(fd);
                invoke(invoke_request, invoke_reply);
                // The reply's first int is stored in mFD and returned below.
                mFD = invoke_reply.readInt();
            } finally {
                invoke_request.recycle();
                invoke_reply.recycle();
            }
            fis.close();
        } catch (Exception e) {
            Log.e(TAG, "IllegalArgumentException");
            // Every failure, including a missing file, reaches the caller as
            // IllegalArgumentException, and mFD keeps its previous value.
            throw new IllegalArgumentException("setDataSource Failed!");
        }

        // Returns the stored descriptor value, which starts at -1 before any successful call.
        return mFD;
    }
}
