/*
 * One creative with its media files, string-keyed tracking and click URL lists, and duration.
 * VASTModel.calculateDuration sums the durations; skipOffset defaults to -1 and
 * companionAdsRequired to "none".
 */
package com.nornezo.vast.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Model of Creative block in VAST 3.0
 */
public class CreativeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public Number sequence;

	public String adId;

	public String apiFramework;
	
	public int duration;
	
	public String type;
	
	public List<MediaFileModel> mediaFiles;
	
	public Map<String, List<String>> trackingEvents;
	
	public String companionAds = "";
	
	public String companionAdsRequired = "none";
	
	public Map<String, List<String>> videoClicks;
	
	public List<String> adParameters;
	
	public int skipOffset = -1;
	
	public List<String> adIcons;
	
	public List<String> creativeExtensions;
}
