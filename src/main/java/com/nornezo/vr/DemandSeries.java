/*
 * Holds one episode's id, title, number, date, picture, today-update flag and play URLs, read from
 * a JSON object; getEncryUrl hands out only the first URL.
 */
package com.nornezo.vr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandSeries implements Serializable {

	private static final long serialVersionUID = 4534010583636177879L;
	private String itemId;
	private String title;
	private int episode;
	private String datetime;
	private int isTodayUpdate;
	/**
	 * Starts empty, so getPlayUrls never returns null unless setPlayUrls is given null.
	 */
	private ArrayList<String>playUrls = new ArrayList<String>();

	private String picUrl;
	private int previewTime;

	/**
	 * Missing keys give empty strings or 0; previewTime is not read here and stays 0 until
	 * setPreviewTime.
	 */
	public DemandSeries(JSONObject jsondata) {
		itemId = jsondata.optString("itemId");
		title = jsondata.optString("title");
		episode = jsondata.optInt("episode");
		datetime = jsondata.optString("datetime");
		picUrl = jsondata.optString("picUrl");
		isTodayUpdate = jsondata.optInt("isTodayUpdate");
		
		
		JSONArray tempArray = jsondata.optJSONArray("playUrls");
		// A missing or non-array playUrls yields an empty list.
		int len = (tempArray != null) ? tempArray.length() : 0;
		playUrls.clear();

		for (int i = 0; i < len; i++) {
			try {
				// An element that getString rejects is logged and skipped, so the list can be
				// shorter than the array.
				playUrls.add(tempArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Leaves every String null and the URL list empty; the setters fill it.
	 */
	public DemandSeries() {
		
	}
	
	public ArrayList<String> getPlayUrls() {
		return playUrls;
	}
	
	public void setPlayUrls(ArrayList<String> playUrls) {
		this.playUrls = playUrls;
	}	

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}


	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	
	public void setIsTodayUpdate(int isTodayUpdate) {
		this.isTodayUpdate = isTodayUpdate;
	}
	
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	
	public void setPreviewTime(int previewTime) {
		this.previewTime = previewTime;
	}	
	
	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public int getEpisode() {
		return episode;
	}

	public String getDatetime() {
		return datetime;
	}

	// 只需要取第一个Url即可
	public String getEncryUrl() {
		// Returns "" rather than null when there are no URLs.
		return (playUrls.size() > 0) ? playUrls.get(0) : "";
	}

	public int getIsTodayUpdate() {
		return isTodayUpdate;
	}
	
	public String getPicUrl() {
		return picUrl;
	}
	
	public int getPreviewTime() {
		return previewTime;
	}
	
}
