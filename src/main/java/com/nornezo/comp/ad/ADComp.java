/*
 * Fetches an ad descriptor, and then its video ad list, through DataFetchModule. Both are kept in
 * memory, and the descriptor is also saved through Ad.saveAd. fetchAdGet and fetchAdVideo share
 * the single mbInFetching flag, so only one request runs at a time. A successful descriptor fetch
 * clears the flag and then starts the video fetch from the descriptor's ad_video1 URL. getAd falls
 * back to the stored descriptor and, when none exists, repeats the last descriptor request.
 */
package com.nornezo.comp.ad;

import static com.nornezo.common.WError.ERROR_NONE;
import static com.nornezo.common.WError.ERROR_NOT_READY;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.base.model.Ad;
import com.nornezo.base.model.AdVideoData;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.log.WLog;

import java.util.Map;

public class ADComp {
    public interface onAdFetchListener
    {
        public void onAdFetchResult(int code, String message);
    }
    private static final String tag = "ADComp";
    private Context mContext = null;
    private Ad mAD = null;
    private AdVideoData mAdVideoData = null;
    private boolean isAdFree;
    /**
     * Set when either request starts and cleared first in its callback, before any listener runs,
     * so a listener may start another fetch.
     */
    private boolean mbInFetching = false;
    /**
     * URL and parameters of the latest descriptor request, kept so getAd can reissue it when
     * nothing is stored.
     */
    private String mLastUrl;
    private Map<String, String> mAdParam;

    /**
     * 是否免广告
     */
    public boolean isAdFree() {
        return isAdFree;
    }

    /**
     * 设置是否免广告
     */
    public void setAdFree(boolean isAdFree) {
        this.isAdFree = isAdFree;
    }

    public ADComp(Context context) {
        this.mContext = context;
    }

    public Ad getAd()
    {
    	// Reads the saved descriptor only while no copy is held in memory.
    	if( mAD == null )
        {
    		mAD = Ad.readAd(mContext);
        }

    	// If nothing is stored either, the last request is reissued without a listener. This call
    	// still returns null; the fetched descriptor shows up on a later call once the fetch
    	// succeeds.
    	if( mAD == null && !TextUtils.isEmpty(mLastUrl))
        {
    		fetchAdGet(mLastUrl, mAdParam, null);
        }

        return this.mAD;
    }

    public AdVideoData getVideoAd()
    {
    	
        return this.mAdVideoData;
    }

    public void refreshVedio() {
        if (mAdVideoData != null) {
            mAdVideoData.refresh();
        }
    }
    /**
     * 是否有片头广告
     */
    public boolean haveForwardAd() {
        if (mAdVideoData == null || mAdVideoData.getAdList() == null
                || mAdVideoData.getAdList().size() == 0) {
            return false;
        }
        // Only the first entry is checked. It counts as a pre-roll when its StartTime is "0" and
        // its VerSRC does not end in .jpg.
        if (mAdVideoData.getAdList().get(0).StartTime.equals("0")
                && !(mAdVideoData.getAdList().get(0).VerSRC.endsWith(".jpg"))) {
            return true;
        }
        return false;
    }

    public void fetchAdGet(String url, final Map<String, String> adParam, final onAdFetchListener listener)
    {
        // If a request is already running, this call returns at once and the listener is never
        // notified, unlike in fetchAdVideo.
        if (mbInFetching)
        {
            return;
        }
        mbInFetching = true;

        mAdParam = adParam;
        mLastUrl = url;
        WLog.v(tag, "fetch ad, param: " +  adParam + "adyrl: " + url);
        DataFetchModule.getInstance().fetchObjectGet(url, adParam, null,
                Ad.class, -1, new DataFetchListener.ObjectListener() {
            @Override
            public void onObjectGet(int errorCode, String errorMessage, ObjectBase object) {
                mbInFetching = false;

                if (errorCode != ERROR_NONE) {
                    WLog.e(tag, "fetch ad data error:" + errorMessage);

                    if( listener != null )
                    {
                    	listener.onAdFetchResult(errorCode, errorMessage);
                    }
                } else {

                    mAD = (Ad) object;
                    // The request parameters are written into the descriptor before it is saved,
                    // so the saved copy carries them.
                    mAD.updateParam(adParam);
                    mAD.saveAd(mContext);

                    if( listener != null )
                    {
                    	listener.onAdFetchResult(ERROR_NONE, null);
                    }

                    // The flag was already cleared in this callback, so the parent request does
                    // not block this video fetch. It runs with no listener.
                    fetchAdVideo(mAD.getAd_video1(), null);
                }
            }
        });
    }

    public void fetchAdVideo(String url, final onAdFetchListener listener)
    {
        if(url == null || url.length() <= 7 )
        {
            return;
        }

        if (mbInFetching)
        {
            if( listener != null )
            {
                // A busy module is reported as ERROR_NOT_READY, which callers can tell apart from
                // a fetch error.
                listener.onAdFetchResult(ERROR_NOT_READY, null);
            }
            return;
        }
        mbInFetching = true;

        WLog.v(tag, "fetch video ad: " + url);
        DataFetchModule.getInstance().fetchObjectGet(url, null, null,
                AdVideoData.class, -1, new DataFetchListener.ObjectListener() {
                    @Override
                    public void onObjectGet(int errorCode, String errorMessage, ObjectBase object) {
                        mbInFetching = false;

                        if (errorCode == ERROR_NONE) {
                            AdVideoData newData = (AdVideoData) object;
                            if( mAdVideoData != null )
                            {
                                // The previous list is passed to syncExpired before it is
                                // replaced, so the new data can take over expiry state from the
                                // old.
                                newData.syncExpired(mAdVideoData);
                            }
                            mAdVideoData = newData;

                            if( listener != null )
                            {
                            	listener.onAdFetchResult(ERROR_NONE, null);
                            }
                        } else {
                        	// On failure the previous mAdVideoData is kept as it was.
                        	if( listener != null )
                            {
                            	listener.onAdFetchResult(errorCode, errorMessage);
                            }
                        }
                    }
                }
        );
    }

}
