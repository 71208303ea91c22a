/*
 * Reads the original price, the current price and the remaining free watch time from a JSON
 * enquiry reply. It rejects any reply whose code is not 0 or whose text is not valid JSON.
 */
package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.ObjectBase;

import org.json.JSONException;
import org.json.JSONObject;

public class XHYYJEnquiryResult extends ObjectBase {
	private int originalPrice;
	private int price;
	private int remainingFreeWatchTime;

	public int getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getRemainingFreeWatchTime() {
		return remainingFreeWatchTime;
	}

	public void setRemainingFreeWatchTime(int remainingFreeWatchTime) {
		this.remainingFreeWatchTime = remainingFreeWatchTime;
	}

	@Override
	public void createFromResponse(String response) throws DataFetchException {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
			int code = jo.optInt("code", -1);
			// Unlike PriceInfo and OrderPlanList, the error text here is taken from resultDesc
			// rather than description.
			String description = jo.optString("resultDesc");
			if (0 != code) {
				throw new DataFetchException(code, description);
			}
			this.setOriginalPrice(jo.optInt("originalPrice"));
			this.setPrice(jo.optInt("price"));
			// Stored as an int via optInt, so a missing key gives 0.
			this.setRemainingFreeWatchTime(jo.optInt("remainingFreeWatchTime"));
		} catch (JSONException e) {
			throw new DataFetchException(3, null);
		}
	}

}
