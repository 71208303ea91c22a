/*
 * Holds the price details for one resource, filled from a JSON reply by createFromResponse and
 * read or changed through plain getters and setters over public fields. The reply must carry a
 * code of 0; any other code, or a missing one, becomes a DataFetchException carrying the reply's
 * description.
 */
package com.nornezo.authsdk;

import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.ObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo extends ObjectBase {

    private static final long serialVersionUID = 2216296440354791567L;

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        this.mResourceId = resourceId;
    }

    public long getSourceId() {
        return mSourceId;
    }

    public void setSourceId(long sourceId) {
        this.mSourceId = sourceId;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int price) {
        this.mPrice = price;
    }

    public int getOriginalPrice() {
        return mOriginalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.mOriginalPrice = originalPrice;
    }

    public String getPlanId() {
        return mPlanId;
    }

    public void setPlanId(String planId) {
        this.mPlanId = planId;
    }

    public long getRestTime() {
        return mRestTime;
    }

    public void setRestTime(long restTime) {
        this.mRestTime = restTime;
    }

    public String mResourceId;
    public long mSourceId;
    public int mPrice;
    public int mOriginalPrice;
    public String mPlanId;
    /**
     * Defaults to 0, and optLong also yields 0 when remainingFreeWatchTime is absent, so callers
     * see 0 both when the server sends 0 and when it omits the key.
     */
    public long mRestTime = 0;

    @Override
    public void createFromResponse(String response) throws DataFetchException {
        JSONObject jo;
        try {
            jo = new JSONObject(response);
            // A missing code defaults to -1, so a reply without one is rejected like a failure
            // rather than read as success.
            int code = jo.optInt("code", -1);
            String description = jo.optString("description");
            if (0 != code)
                throw new DataFetchException(code, description);
            mResourceId = jo.optString("resourceId");
            // sourceId is the only field read with a throwing getter: if it is absent or not a
            // number, the JSONException below becomes error code 3, while the other fields fall
            // back to empty strings or 0.
            mSourceId = jo.getLong("sourceId");
            mPrice = jo.optInt("price");
            mOriginalPrice = jo.optInt("originalPrice");
            mPlanId = jo.optString("planId");
            mRestTime = jo.optLong("remainingFreeWatchTime");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DataFetchException(3, null);
        }
    }

}
