/*
 * Holds the parsed ad list and a play cursor made of playingAdIndex and each ad's own
 * playingCreativeIndex. findNextCreative moves the cursor and steps past a backup ad;
 * getPlayingCreative and getPlayingAd read the current position without moving it, and
 * resetVastMod sets it back to the start. calculateDuration adds up the durations of creatives in
 * non-backup ads. The whole model can be written to a file through SerializeUtils and read back.
 */
package com.nornezo.vast.model;

import android.content.Context;
import android.util.Log;

import com.nornezo.vast.util.SerializeUtils;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;

/**
 * VAST data model, includes all ads info
 */
public class VASTModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Vast xml version
	 */
	public String version = "3.0";

	/**
	 * Vast ad list
	 */
	public List<AdModel> adList;

	/**
	 * The dictionary to map from wrapper ad id/guid to vast ad tag uri to be wrapped
	 */
	private Dictionary<String, String> _wrapperAds;

	/**
	 * Current playing ad information
	 */
	public int playingAdIndex;

	private static final String TAG = "VASTModel";
	
	/**
	 * playingAdIndex starts at -1 so the first findNextCreative lands on ad 0.
	 */
	public VASTModel()
	{
		this.adSize = 0;
		this.playingAdIndex = -1;
		this.duration = 0;
		this.Slider = false;
		this.hasVedio = false;
	}
	
	/**
	 * Total vodeo durations of all ad
	 */
	public int duration = 0;
	/**
	 * 标识广告是否为拖动广告 ,默认false 
	 */
	public boolean Slider ;
	/**
	 *  记录是否请求到了视频广告
	 */
	public boolean hasVedio;
	
	/**
	 * Counts creatives, not ads, in non-backup ads; calculateDuration fills it in.
	 */
	public int adSize;
	/**
	 * Calculate the duration of videos for all ads.
	 */
	public void calculateDuration() {
		// Adds onto the current duration and adSize, so a second call doubles both. adList and
		// each creatives list must be non-null.
		for (AdModel ad : this.adList) {
			if (ad.isBackup) {
				continue;
			}
			for (CreativeModel creative : ad.creatives) {
				this.duration += creative.duration;
				this.adSize ++;
			}
		}
		Log.d(VASTModel.TAG, "total duration: " + this.duration);
	}
	public void checkAdextensiondata()
	{
		Log.d(VASTModel.TAG, "checkAdextensiondata this.adList.size(): " + this.adList.size());
		// Only the first two ads are checked. A backup without extension data takes the other ad's
		// data, and the first branch wins when both qualify.
		if(adList.size() >= 2)
		{
			AdModel ad = this.adList.get(0);
			AdModel ad1 = this.adList.get(1);
			if(ad1.adotherInfo == null && ad1.isBackup)
			{
				Log.d(VASTModel.TAG, "checkAdextensiondata 111: ");
				ad1.adotherInfo = ad.adotherInfo;
			}
			else if(ad.adotherInfo == null && ad.isBackup)
			{
				Log.d(VASTModel.TAG, "checkAdextensiondata 222: ");
				ad.adotherInfo = ad1.adotherInfo;
			}
			Log.d(VASTModel.TAG, "checkAdextensiondata ad.isBackup: " + ad.isBackup);
			Log.d(VASTModel.TAG, "checkAdextensiondata ad.adTitle: " + ad.adTitle);
			Log.d(VASTModel.TAG, "checkAdextensiondata ad.adotherInfo: " +ad.adotherInfo);
			
			
			Log.d(VASTModel.TAG, "checkAdextensiondata ad1.isBackup: " + ad1.isBackup);
			Log.d(VASTModel.TAG, "checkAdextensiondata ad1.adotherInfo: " +ad1.adotherInfo);
			Log.d(VASTModel.TAG, "checkAdextensiondata ad1.adTitle: " + ad1.adTitle);
		}
	}
	/**
	 * Find next valid creative
	 */
	public CreativeModel findNextCreative() {
		// Increase playing ad index
		this.playingAdIndex++;
		Log.d(VASTModel.TAG, "playingAdIndex:" + this.playingAdIndex);
		// If current ad index is larget than ad list size, return null
		if (this.adList.size() <= this.playingAdIndex) {
			// When the index passes the end, null is returned and the index stays past the end
			// until resetVastMod.
			Log.d(VASTModel.TAG, "ad size/index " + String.valueOf(this.adList.size()) + "/" + this.playingAdIndex);
			return null;
		}
		// Get current playing ad by index
		AdModel ad = this.adList.get(this.playingAdIndex);
		Log.d(VASTModel.TAG, " findNextCreative ad.isBackup:" + ad.isBackup);
		Log.d(VASTModel.TAG, " findNextCreativead.adTitle:" + ad.adTitle);
		// Only one step is skipped, so a backup directly after a backup is returned. Example:
		// [backup, main] from a fresh state moves to index 1 and returns a creative of main.
		if(ad.isBackup) //增加一次playingAdIndex 指向第二个广告
		{
			this.playingAdIndex ++;
			if(this.adList.size() <= this.playingAdIndex)
			{
				return null;
			}
			ad = this.adList.get(this.playingAdIndex);
			Log.d(VASTModel.TAG, " 1111findNextCreativead.adTitle:" + ad.adTitle);
		}
		
		// Increase creative index inside ad
		ad.playingCreativeIndex++;
		// If not creative for ad, try to find next valid ad
		if (ad.creatives.size() <= ad.playingCreativeIndex) {
			// Each call moves to the next ad first, so successive calls give one creative per ad.
			// From a fresh state, [A with 2, B with 1] gives A[0], then B[0], then null. An ad
			// whose creatives are used up makes the method call itself and move on to the
			// following ad.
			Log.d(VASTModel.TAG, "creative size/index " + String.valueOf(ad.creatives.size()) + "/" + ad.playingCreativeIndex);
			return this.findNextCreative();
		}
		Log.d(VASTModel.TAG, "creative found ad/creative " + String.valueOf(this.playingAdIndex) + "/" + ad.playingCreativeIndex);
		// Return current creative inside current ad
		return ad.creatives.get(ad.playingCreativeIndex);
	}

	/**
	 * playingAdIndex must have left -1 and the ad's playingCreativeIndex must be at least 0,
	 * otherwise get(-1) throws IndexOutOfBoundsException.
	 */
	public CreativeModel getPlayingCreative() {
		if (this.adList.size() <= this.playingAdIndex) {
			return null;
		}
		AdModel ad = this.adList.get(this.playingAdIndex);
		if (ad.creatives.size() <= ad.playingCreativeIndex) {
			return null;
		}
		return ad.creatives.get(ad.playingCreativeIndex);
	}

	public AdModel getPlayingAd() {
		if (this.adList.size() <= this.playingAdIndex) {
			return null;
		}
		return this.adList.get(this.playingAdIndex);
	}
	
	/**
	 * A negative index throws IndexOutOfBoundsException; only an index past the end returns null.
	 */
	public AdModel getAdByIndex(int index)
	{
		if(this.adList.size() <= index) 
		{
			return null;
		}
		return this.adList.get(index);
	}
	
	/**
	 * Returns the first creative of ad 0 without moving the cursor, even when that ad is a backup.
	 * Only when ad 0 has no creatives does it move the cursor through findNextCreative.
	 */
	public CreativeModel getFirstCreative() {
		if (this.adList.size() <= 0) {
			return null;
		}
		AdModel ad = this.adList.get(0);
		if (ad.creatives.size() <= 0) {
			Log.d(VASTModel.TAG, "creative size/index " + String.valueOf(ad.creatives.size()) + "/" + ad.playingCreativeIndex);
			return this.findNextCreative();
		}
		Log.d(VASTModel.TAG, "creative found ad/creative " + String.valueOf(this.playingAdIndex) + "/" + ad.playingCreativeIndex);
		return ad.creatives.get(0);
	}

	
	/**
	 * 保存访问广告数据到文件
	 * @param context 上下文
	 * @param filePath 文件标识
	 */
	public void saveVastMoled2File(Context context,String filePath)
	{
		// A null path does nothing; the object is serialized as a whole.
		if(filePath == null )
		{
			return ;
		}
		SerializeUtils.serialization(context, filePath, this);
	}
	
	/**
	 * 从文件中读取 反序列化对象
	 * @param context
	 */
	public static VASTModel readVastDataFromFile(Context context,String filePath)
	{
		// Any exception from deserialization is logged and null is returned.
		if(filePath == null)
		{
			return null;
		}
		VASTModel ad = null;
			try {
				ad = (VASTModel) SerializeUtils.deserialization(context, filePath);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(VASTModel.TAG,"readVastDataFromFile error");
			} 
		if(ad == null)
		{
			Log.d(VASTModel.TAG, "readVastDataFromFile ad isnull");
		}else
		{
			Log.d(VASTModel.TAG, "readVastDataFromFile ad isnot null");
		}
		return ad;
	}
	
	/**
	 * Backup ads keep their creative index; all other ads return to -1 so play starts from
	 * creative 0 again.
	 */
	public void resetVastMod() {
		this.playingAdIndex = -1;
		Iterator<AdModel> it = this.adList.iterator();
		while (it.hasNext()) {
			AdModel am = it.next();
			if (am.isBackup) {
				continue;
			}
			am.playingCreativeIndex = -1;
		}
	}
}
