/*
 * One parsed ad with its creatives and the extension data that VastDatabaseHelp needs. VASTModel
 * moves through the creatives with playingCreativeIndex. The index starts at -1, so the first
 * increment selects creative 0. Backup ads are skipped during play and when durations are summed.
 */
package com.nornezo.vast.model;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.List;

/**
 * 获取解析到的AD数据
 */
public class AdModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
    public String id;
    public int sequence;
    public String type;
    public String adSystem;
    public String adTitle;
    public String description;
    public String advertiser;
    public Array pricing;
    public Array surveys;
    public Array errors;
    public List<String> impressions;
    public Array extensions;
    public String vastAdTagUri;
    
    public AdExtension adotherInfo;//AdExtension对象
    public boolean isBackup; //当前的Ad是否是备胎
    
    
    public List<CreativeModel> creatives;
    public int playingCreativeIndex = -1;
}
