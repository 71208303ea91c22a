/*
 * Process-wide entry point that turns an AdConfig into ad views. init picks the back end from the
 * config type. For UE it starts an ADComp fetch of the descriptor and the video list; for VAST it
 * parses the VMAP URL into a VMAPModel, retrying on error. Both run asynchronously, so the query
 * and view methods answer null or false until data arrives, and most of them return early before
 * init has run. Request parameters live in the config's shared map: refreshParams merges into it,
 * removeDirectP trims it and refreshAD clears it. genRequestParams converts it for VAST views.
 */
package com.nornezo.comp.ad;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.base.model.AdVideoData;
import com.nornezo.compfactory.WasuCompFactory;
import com.nornezo.ue.UEView;
import com.nornezo.vast.VASTView;
import com.nornezo.vast.db.VastDatabaseHelp;
import com.nornezo.vast.util.RequestPamars;
import com.nornezo.vmap.VMAPParser;
import com.nornezo.vmap.VMAPParserListener;
import com.nornezo.vmap.model.AdBreak;
import com.nornezo.vmap.model.VMAPModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class WasuAdEngine {

    private static WasuAdEngine instance;

    private Context context;
    private AdConfig adConfig;
    private VMAPParser mVMAPParser;
    /**
     * Created in init for either type, but only filled with data for UE.
     */
    private ADComp ueAD;
    /**
     * VMAP result, set by the parser callback; it stays null until a parse succeeds.
     */
    private VMAPModel vastAD;
    private boolean isInited;

    /**
     * Delay in milliseconds before the next VMAP retry; it grows with each error.
     */
    private int retryTime = 0;

    private WasuAdEngine() {
    }

    public static WasuAdEngine getInstance() {
        // The lock is taken only while no instance exists. The second test stops two threads that
        // both passed the first test from each creating an instance.
        if (instance == null) {
            synchronized (WasuAdEngine.class) {
                if (instance == null) {
                    instance = new WasuAdEngine();
                }
            }
        }
        return instance;
    }

    public void init(Context context, final AdConfig config) {
        // Null arguments leave the engine uninitialized, so the gated methods keep returning null,
        // false or early.
        if (context == null || config == null) {
            return;
        }
        // Storing the application context keeps an activity from being held by this long-lived
        // singleton. The ADComp below still receives the caller's context.
        this.context = context.getApplicationContext();
        this.adConfig = config;
        ueAD = new WasuCompFactory().createCompAd(context);
        switch (adConfig.getType()) {
            case UE:
                // The result is ignored; inside ADComp the descriptor fetch chains into the video
                // list fetch.
                ueAD.fetchAdGet(config.getAdurlDomain(), config.getParams(), new ADComp.onAdFetchListener() {
                    @Override
                    public void onAdFetchResult(int code, String message) {


                    }
                });
                break;
            case VAST:
                VastDatabaseHelp.getInstance().init(context);
                VMAPParserListener mVMAPParserListener = new VMAPParserListener() {
                    @Override
                    public void onError() {
                        // Each failure lengthens the wait by 30 s. The first retry runs after
                        // 30000 ms, the second after 60000 and the third after 90000, each on a
                        // new Timer.
                        retryTime = retryTime + 30000;
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mVMAPParser.parse(config.getVmapurl());
                            }
                        }, retryTime);
                    }

                    @Override
                    public void onComplete(VMAPModel model) {
                        vastAD = model;
                    }
                };
                mVMAPParser = new VMAPParser(mVMAPParserListener);
                mVMAPParser.parse(config.getVmapurl());
                break;
        }
        // Set at once, although the fetch or parse may still be running.
        isInited = true;
    }

    public AdView getVideoAd(int startTime, int index, AdViewListener listener) {
        if (!isInited) {
            return null;
        }
        AdView adView = null;
        switch (adConfig.getType()) {
            case UE:
                if (ueAD.getVideoAd() != null && ueAD.getVideoAd().getAdList() != null) {
                    List<AdVideoData.Ad> adList = ueAD.getVideoAd().getAdList();
                    List<AdVideoData.Ad> postList = new ArrayList<AdVideoData.Ad>();
                    // Start times arrive in milliseconds, while ad StartTime values are compared
                    // as whole seconds. 0 (pre-roll) and -1 (post-roll) pass through unchanged.
                    // Example: 300000 becomes 300 and matches StartTime "300"; 300500 also becomes
                    // 300 through integer division.
                    if (startTime != 0) {
                    	 if(startTime != -1){
                    		 startTime = startTime / 1000;
                    	 }
                    }
                    for (AdVideoData.Ad ad : adList) {
                        // Matching ads are marked expired as they are collected, so a later call
                        // for the same time gets none of them. A non-numeric StartTime throws
                        // NumberFormatException here.
                        if (!ad.isExpired && ad.StartTime != null && Integer.parseInt(ad.StartTime) == startTime) {
                            postList.add(ad);
                            ad.isExpired = true;
                        }
                    }
                    // If nothing matches, adView stays null; a failing UEView constructor also
                    // leaves it null.
                    if (postList.size() > 0) {

                        try {
                            adView = new UEView(context, postList, true, adConfig, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case VAST:
                if (vastAD == null)
                    break;
                String url = "";
                AdBreak adBreak = null;
                // The VAST path uses startTime without conversion: 0 selects the start break, -1
                // the end break, and any other value goes with index to getAdBreak.
                if (startTime == 0) {
                    adBreak = vastAD.getStartAdBreak();
                } else if (startTime == -1) {
                    adBreak = vastAD.getEndAdBreak();
                } else {
                    adBreak = vastAD.getAdBreak(startTime, index);
                }

                if (adBreak != null && adBreak.getAdSource() != null
                        && adBreak.getAdSource().getAdTagURIs() != null) {
                    url = adBreak.getAdSource().getAdTagURIs().getContent();
                }
                // Without an ad tag URI there is nothing to request, so null is returned.
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                try {
                    // The config parameters are converted on every call, so parameter changes
                    // apply to the next view created.
                    adView = new VASTView(context, AuthSDK.getInstance()
                            .getValue("tvid"), url, 0, 0,
                            genRequestParams(adConfig.getParams()), true, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return adView;
    }

    /**
     * Drops per-title keys from the shared parameters; these are keys that genRequestParams maps,
     * so later VAST requests go out without them. It does not test isInited and needs init to have
     * set adConfig.
     */
    public void removeDirectP(){
    	//清除广告参数中关于点播的参数
    	if(adConfig.getParams()!=null){
    		adConfig.getParams().remove("ccid");
    		adConfig.getParams().remove("cid");
    		adConfig.getParams().remove("pay");
    		adConfig.getParams().remove("strrate");
    		adConfig.getParams().remove("vd");
    		adConfig.getParams().remove("ccName");
    		adConfig.getParams().remove("cName");
    	}
    }
    
    
    
    public AdView getImageAd(int width, int height, boolean isFullScreen, Map<String, String> adParamMap, AdViewListener listener) {
        if (!isInited) {
            return null;
        }
        AdView adView = null;
        // Merges adParamMap into the config first without forcing a video refetch; a null map is
        // skipped there.
        refreshParams(adParamMap, false);
        switch (adConfig.getType()) {
            case UE:
                // UE image views read their data from the ADComp instance directly.
                adView = new UEView(context, ueAD, adConfig, width, height, isFullScreen, listener);
                break;
            case VAST:
                try {
                    // The URL comes from getImageAdUrl, which is null for shtml addresses.
                    adView = new VASTView(context,
                            AuthSDK.getInstance().getValue("tvid"),
                            adConfig.getImageAdUrl(), width, height
                            , genRequestParams(adConfig.getParams()), isFullScreen, false, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return adView;
    }

    public boolean hasHeadVideoAd() {
        if (!isInited) {
            return false;
        }
        boolean result = false;
        switch (adConfig.getType()) {
            case UE:
                // Any entry with StartTime "0" counts, even one already marked expired, so this
                // can still be true after the pre-roll has played.
                if (ueAD.getVideoAd() != null && ueAD.getVideoAd().getAdList() != null) {
                    List<AdVideoData.Ad> adList = ueAD.getVideoAd().getAdList();
                    for (AdVideoData.Ad ad : adList) {
                        if (ad.StartTime != null && ad.StartTime.equals("0")) {
                            result = true;
                            break;
                        }
                    }
                }
                break;
            case VAST:
                if (vastAD != null) {
                    result = vastAD.hasStart();
                }
                break;
        }
        return result;
    }

    public boolean hasTailVideoAd(int duration) {
        if (!isInited) {
            return false;
        }
        // duration is used only by the VAST model; the UE path looks for an entry whose StartTime
        // is "-1".
        boolean result = false;
        switch (adConfig.getType()) {
            case UE:
                if (ueAD.getVideoAd() != null && ueAD.getVideoAd().getAdList() != null) {
                    List<AdVideoData.Ad> adList = ueAD.getVideoAd().getAdList();
                    for (AdVideoData.Ad ad : adList) {
                        if (ad.StartTime != null && ad.StartTime.equals("-1")) {
                            result = true;
                            break;
                        }
                    }
                }
                break;
            case VAST:
                if (vastAD != null) {
                    result = vastAD.hasEnd(duration);
                }
                break;
        }
        return result;
    }

    public void refreshParams(Map<String, String> map, boolean isForceRquest) {
        refreshParams(map, isForceRquest, null);
    }

    public void refreshParams(final Map<String, String> map, final boolean isForceRquest, final OnRefreshListener listener) {
        // Every early exit calls the listener with false. On the UE path without forcing, no
        // callback is made at all.
        if (!isInited || map == null) {
            if (listener != null) {
                listener.OnRefreshFinish(false);
            }
            return;
        }
        // An unchanged map is a no-op. The comparison is skipped when the current map is empty, so
        // after refreshAD any map gets merged.
        if (adConfig.getParams() != null && adConfig.getParams().size() > 0) {
            if (compareParams(map)) {
                if (listener != null) {
                    listener.OnRefreshFinish(false);
                }
                return;
            }
        }

        System.out.println(adConfig.getParams());
        System.out.println(map);

        // Entries are merged, not replaced: keys missing from map keep their old values, so the
        // sizes can differ and a later identical map is merged again.
        adConfig.getParams().putAll(map);
        switch (adConfig.getType()) {
            case UE:
                // getAd may reissue the last descriptor request when none is stored; this call
                // still reports false.
                if (ueAD.getAd() == null) {
                    if (listener != null) {
                        listener.OnRefreshFinish(false);
                    }
                    return;
                }
                ueAD.getAd().updateParam(map);
                if (isForceRquest) {
                    // A forced refresh refetches the video list and reports success only for code
                    // 0 (ERROR_NONE). If a fetch is already running, the result is ERROR_NOT_READY
                    // and so false.
                    ueAD.fetchAdVideo(ueAD.getAd().getAd_video1(), new ADComp.onAdFetchListener() {
                        @Override
                        public void onAdFetchResult(int code, String message) {
                            if (listener != null) {
                                listener.OnRefreshFinish(code == 0);
                            }
                        }
                    });
                }
                break;
            case VAST:
                // VAST fetches nothing here; the merged parameters take effect when the next view
                // calls genRequestParams.
                if (listener != null) {
                    listener.OnRefreshFinish(true);
                }
                break;
        }
    }

    public void refreshAD() {
        if (!isInited) {
            return;
        }
        if (adConfig.getParams() != null) {
            // Clearing the parameters makes the next refreshParams merge whatever map it receives.
            adConfig.getParams().clear();
        }
        switch (adConfig.getType()) {
            case UE:
                if (ueAD != null) {
                    ueAD.refreshVedio();
                }
                break;
            case VAST:
                if (vastAD != null) {
                    vastAD.refresh();
                }
                break;
        }
    }

    /**
     * map to RequestPamars
     *
     * @param map
     */
    private RequestPamars genRequestParams(Map<String, String> map) {
        // A null map gives null params. Keys are matched regardless of letter case, and unknown
        // keys are ignored.
        if (map == null) {
            return null;
        }
        RequestPamars params = new RequestPamars();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if ("prol".equalsIgnoreCase(key)) {
                params.setProl(value);
            } else if ("brand".equalsIgnoreCase(key)) {
                params.setBrand(value);
            } else if ("ccid".equalsIgnoreCase(key)) {
                params.setCcid(value);
            } else if ("cid".equalsIgnoreCase(key)) {
                params.setCid(value);
            } else if ("ccName".equalsIgnoreCase(key)) {
                params.setCcName(value);
            } else if ("cName".equalsIgnoreCase(key)) {
                params.setcName(value);
            } else if ("pay".equalsIgnoreCase(key)) {
                params.setPay(value);
            } else if ("strrate".equalsIgnoreCase(key)) {
                params.setStrrate(value);
            } else if ("os".equalsIgnoreCase(key)) {
                params.setOs(value);
            } else if ("ur".equalsIgnoreCase(key)) {
                params.setUr(value);
            } else if ("cururl".equalsIgnoreCase(key)) {
                params.setCururl(value);
            } else if ("vd".equalsIgnoreCase(key)) {
                try {
                    params.setVd(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    // a non-numeric vd is skipped
                }
            } else if ("rslt".equalsIgnoreCase(key)) {
                params.setRslt(value);
            }
        }
        return params;
    }

    /**
     * 比较两个map相同
     */
    private boolean compareParams(Map<String, String> map) {
        // Maps of different sizes differ at once. Otherwise each config entry must match, with
        // null equal only to null. Example: {cid=1, pay=0} against {cid=1, pay=1} is false;
        // against the same pairs it is true.
        if (adConfig.getParams() == null || map == null || adConfig.getParams().size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<String, String>> it = adConfig.getParams().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String cValue = entry.getValue();
            if (cValue == null && map.get(key) == null) {
                continue;
            }
            if (cValue == null || !cValue.equals(map.get(key))) {
                return false;
            }
        }
        return true;
    }

    public void doVedioUpdate(Map<String, String> map) {
        // Only the UE path does anything here. There is no isInited test, so adConfig and ueAD
        // must already exist.
        switch (adConfig.getType()) {
            case UE:
                if (ueAD.getAd() == null) {
                    return;
                }
                if (map != null) {
                    ueAD.getAd().updateParam(map);
                }
                // The refetch result is dropped. If a request is already in progress, the call
                // does nothing and gives no sign of it.
                ueAD.fetchAdVideo(ueAD.getAd().getAd_video1(), new ADComp.onAdFetchListener() {
                    @Override
                    public void onAdFetchResult(int code, String message) {

                    }
                });
                break;
        }
    }

    /**
     * Receives the outcome of refreshParams, which calls it on every path except a UE refresh
     * without forcing.
     */
    public interface OnRefreshListener {
        void OnRefreshFinish(boolean success);
    }
}
