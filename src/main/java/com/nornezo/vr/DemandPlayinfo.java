/*
 * Holds one rate, a tag and a list of DemandSeries, filled from a JSON object whose items array
 * gives one series per element; DemandProgram builds these and keys them by rate.
 */
package com.nornezo.vr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemandPlayinfo implements Serializable {

	private static final long serialVersionUID = -1181749620938514898L;

	public void setRate(long rate) {
		this.rate = rate;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private long rate;
	private String tag;

	/**
	 * Both getters return this same live list, so callers that append to it change this object.
	 */
	private ArrayList<DemandSeries> mSeriesList = new ArrayList<DemandSeries>();

	public DemandPlayinfo(JSONObject jsondata) {
		createFrom(jsondata);
	}

	public DemandPlayinfo() {

	}

	/**
	 * Missing keys leave rate at 0 and tag empty; series are appended, never cleared, so a second
	 * call adds duplicates.
	 */
	public void createFrom(JSONObject jsondata) {
		rate = jsondata.optLong("rate");
		tag = jsondata.optString("tag");
		JSONArray array = jsondata.optJSONArray("items");

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				mSeriesList.add(new DemandSeries(array.optJSONObject(i)));
			}
		}
	}

	public ArrayList<DemandSeries> getmSeriesList() {
		return mSeriesList;
	}

	public void setmSeriesList(ArrayList<DemandSeries> mSeriesList) {
		this.mSeriesList = mSeriesList;
	}

	public long getRate() {
		return rate;
	}

	public String getTag() {
		return tag;
	}

    public ArrayList<DemandSeries> getSeriesList(){
        return mSeriesList;
    }
}
