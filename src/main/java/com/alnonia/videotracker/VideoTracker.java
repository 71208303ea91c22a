/*
 * Keeps one VideoTracker for each pair of profile IDs in a static map and creates it on the first
 * request. Each tracker builds live, VOD and shift plays under a newly generated play ID and keeps
 * them in its own map until notifyPlayEnd removes them, passing the end to a parent play. It also
 * loads or creates a stored cookie ID through CookieStore on first use. Static methods hold
 * device, mfrs and chip names and a log listener, and pass sampling, server and timeout settings
 * to VideoTrackerConfig.
 */
package com.alnonia.videotracker;

import android.content.Context;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.core.GeographyProvider;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.play.ShiftPlay;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.TrackerLog;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.HashMap;

public class VideoTracker {

    // profile
    private String _vdProfileID = null;
    private String _sdProfileID = null;
    private String _profileKey = "";
    private String _cookieID = null;
    /**
     * Maps play ID to Play for plays that are created here or added, until notifyPlayEnd removes
     * them.
     */
    private HashMap<String, Play> _plays = null;
    /**
     * Entries are added in getInstance and never removed, so each profile pair keeps a single
     * tracker.
     */
    private static HashMap<String, VideoTracker> _profiles = new HashMap<String, VideoTracker>();
    /**
     * Static and overwritten by every new instance's constructor, so all trackers use the context
     * of the most recently created one.
     */
    private static Context _context;
    private static String _device = "Android";
    private static String _mfrs = "-";
    private static String _chip = "-";
    public static OnLogPost onLogPost = null;
    private VideoTracker(Context context) {
        _plays = new HashMap<String, Play>();
        _context = context;

    }

    public static VideoTracker getInstance(String vdProfileID, String sdProfileID, Context context) {
        // Example: "A" and "B" give the key "A--B"; null IDs become the text "null" through string
        // concatenation.
        String profileKey = vdProfileID + "--" + sdProfileID;
        // A later call with the same IDs but a different context returns the existing tracker and
        // leaves _context unchanged.
        if (!_profiles.containsKey(profileKey)) {
            VideoTracker newProfile = new VideoTracker(context);
            newProfile._vdProfileID = vdProfileID;
            newProfile._sdProfileID = sdProfileID;
            newProfile._profileKey = profileKey;
            newProfile.prepareGeographyInfo();

            _profiles.put(profileKey, newProfile);
        }

        return _profiles.get(profileKey);
    }

    /**
     * 设置采样率
     */
    public static void setSamplingRate(double samplingRate) {
        VideoTrackerConfig.setSamplingRate(samplingRate);
    }

    /**
     * 设置服务器地址
     */
    public static void setServerAddress(String[] serverAddress) {
        VideoTrackerConfig.setServerAddress(serverAddress);
    }

    /**
     * 设置VD加载超时时间
     */
    public static void setVDTimeout(int serverTimeout) {
        VideoTrackerConfig.setVDLoadingTimeout(serverTimeout);
    }

    /**
     * 设置SD加载超时时间
     */
    public static void setSDTimeout(int serverTimeout) {
        VideoTrackerConfig.setSDLoadingTimeout(serverTimeout);
    }

    public LivePlay newLivePlay(VideoInfo videoInfo, ILiveInfoProvider liveInfoProvider) {
        // Returns null without creating or registering anything when videoInfo or its VideoID is
        // missing.
        if (videoInfo == null || videoInfo.VideoID == null) {
            return null;
        } else {
            String playID = UniqueIDGenerator.Generate();
            LivePlay newPlay = new LivePlay(playID, _vdProfileID, _sdProfileID,videoInfo,
                    liveInfoProvider,_context);
            // Registered so that notifyPlayEnd can find the play later as a parent.
            addPlay(playID, newPlay);
            return newPlay;
        }
    }

    public VodPlay newVodPlay(VideoInfo videoInfo, IVodInfoProvider vodInfoProvider) {
        if (videoInfo == null || videoInfo.VideoID == null) {
            return null;
        } else {
            String playID = UniqueIDGenerator.Generate();
            VodPlay newPlay = new VodPlay(playID, _vdProfileID, _sdProfileID,videoInfo,
                   vodInfoProvider,_context);
            addPlay(playID, newPlay);
            return newPlay;
        }
    }

    public ShiftPlay newShiftPlay(VideoInfo videoInfo, IShiftInfoProvider shiftInfoProvider) {
        if (videoInfo == null || videoInfo.VideoID == null) {
            return null;
        } else {
            String playID = UniqueIDGenerator.Generate();
            ShiftPlay newPlay = new ShiftPlay(playID, _vdProfileID, _sdProfileID, videoInfo,
                    shiftInfoProvider,_context);
            addPlay(playID, newPlay);
            return newPlay;
        }
    }
    public void addPlay(String playID, Play play) {
        _plays.put(playID, play);
    }
    public void notifyPlayEnd(String playID, String parentPlayID, Boolean hasSdError) {
        // The end and the sd error flag reach the parent only if it is still registered. The child
        // is removed in all cases, and an unknown ID changes nothing.
        if (parentPlayID != null && _plays.get(parentPlayID) != null) {
            _plays.get(parentPlayID).notifyChildPlayEnd(playID, hasSdError);
        }
        _plays.remove(playID);
    }
    public String getCookieID() {
        // Cached after the first success. On an exception the message is logged and whatever
        // _cookieID holds is returned, possibly null.
        if (_cookieID == null || _cookieID == "") {
            try {
                String currentCookie = CookieStore.getInstance(_profileKey,_context).getValue(
                        "_GVD_TRACKER_CookieIDKey");
                if (currentCookie == null) {
                    // On first use a new ID is generated and stored, so later runs with the same
                    // profile key read the same value.
                    _cookieID = UniqueIDGenerator.Generate();
                    CookieStore.getInstance(_profileKey,_context).addOrSetValue("_GVD_TRACKER_CookieIDKey", _cookieID);
                } else {
                    _cookieID = currentCookie;
                }
            } catch (Exception ex) {
                TrackerLog.e("GetCookie", ex.getLocalizedMessage());
            }
        }
        return _cookieID;
    }


    private void prepareGeographyInfo() {

        GeographyProvider.prepare(_context);

    }
    
    public String getVdProfileID() {
       return _vdProfileID;
    }
    
    public String getSdProfileID() {
        return _sdProfileID;
     }

    public String getProfileKey() {
        return _profileKey;
     }
    /**
     * These static settings are shared by every tracker instance.
     */
    public static void setDevice(String deviceName) {
        _device = deviceName;
    }
    public static String getDeviceName() {
        return _device;
    }
    public static void setMfrs(String mfrs) {
        _mfrs = mfrs;
    }
    public static String getMfrsName() {
        return _mfrs;
    }
    public static void setChip(String chip) {
        _chip = chip;
    }
    public static String getChipName() {
        return _chip;
    }
    /**
     * Replaces the single global listener stored in the public static onLogPost.
     */
    public static void setLogListener(OnLogPost op){
    	onLogPost = op;
    }
    public static interface OnLogPost{
    	public void log(String log);
    }
}
