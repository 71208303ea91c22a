/*
 * Holds a user's subscription plans parsed from the subscribes array of a JSON object, one
 * PlanItem per array element.
 */
package com.nornezo.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IllegalFormatException;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPlan implements Serializable {

	private static final long serialVersionUID = 1499656283040712391L;

	public String userId;

	public ArrayList<PlanItem> mPlanList;
	
	public static class PlanItem {
		public String planBizId;
		public String planName;
		public String orderKey;
		public int price;
		public String payTime;
		public String effectTime;
		public String expireTime;
		public String status;
	}
	
	// 解析"subscribes"数组中的订购计划
	public void createFrom(JSONObject jo) throws IllegalFormatException {
		// Without a subscribes array the existing list is left as is; a null object throws
		// NullPointerException here, outside the try.
		JSONArray plans = jo.optJSONArray("subscribes");
		try {
			if (plans != null) {
				mPlanList = new ArrayList<OrderPlan.PlanItem>();
				for (int i = 0; i < plans.length(); i++) {
					JSONObject sub = plans.getJSONObject(i);
					PlanItem item = new PlanItem();
					item.planBizId = sub.optString("planBizId");
					item.planName = sub.optString("planName");
					// The JSON key payOrderKey is stored as orderKey; missing fields become empty
					// strings and a missing price becomes 0.
					item.orderKey = sub.optString("payOrderKey");
					item.price = sub.optInt("price");

					item.payTime = sub.optString("payTime");
					item.effectTime = sub.optString("effectTime");
					item.expireTime = sub.optString("expireTime");
					item.status = sub.optString("status");

					mPlanList.add(item);
				}
			} 
		} catch  (Exception e) {
			// A non-object element stops the loop; items parsed before it stay in the new list.
			e.printStackTrace();
		}

	}
}
