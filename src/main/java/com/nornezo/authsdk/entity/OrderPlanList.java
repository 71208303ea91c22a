/*
 * Parses a JSON reply that lists order plans into OrderPlan records kept in planList. The reply
 * must carry code 0 and a data array. Otherwise a DataFetchException is thrown with the reply's
 * code and description, or with code 3 when the array is missing or the JSON is malformed.
 */
package com.nornezo.authsdk.entity;

import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.ObjectBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPlanList extends ObjectBase {
	/**
	 * Never reassigned or cleared, so each createFromResponse call appends to what earlier calls
	 * added.
	 */
	private List<OrderPlan> planList = new ArrayList<>();

	public List<OrderPlan> getList() {
		return planList;
	}

	@Override
	public void createFromResponse(String response) throws DataFetchException {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
			int code = jo.optInt("code", -1);
			String description = jo.optString("description");
			if (0 != code) {
				throw new DataFetchException(code, description);
			}

			JSONArray ja = jo.optJSONArray("data");
			if (null == ja)
				throw new DataFetchException(3, null);

			int length = ja.length();
			for (int i = 0; i < length; ++i) {
				// jo is reused for each array element; fields missing from an element become empty
				// strings or 0.
				jo = ja.optJSONObject(i);

				OrderPlan plan = new OrderPlan();

				plan.categoryBizId = jo.optString("categoryBizId");
				plan.description = jo.optString("description");
				plan.logoPath = jo.optString("logoPath");
				plan.name = jo.optString("name");
				plan.planBizId = jo.optString("planBizId");
				plan.price = jo.optInt("price");
				plan.priority = jo.optInt("priority");
				plan.siteId = jo.optString("siteId");
				plan.type = jo.optInt("type");
				
				planList.add(plan);
			}
		} catch (JSONException e) {
			throw new DataFetchException(3, null);
		}
	}

	public static class OrderPlan {
		public String categoryBizId;// 套餐规格分类
		public String description;
		public String logoPath;
		public String name;
		public String planBizId;
		public int price;
		public int priority;
		public String siteId;
		public int type;
	}
}
