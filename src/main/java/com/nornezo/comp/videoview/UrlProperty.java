/*
 * Per-URL play options: the player to use, ad caching, whether the pre-roll ad plays, and billing
 * details (free flag, price, resource, node, show type and path). Each field has a plain getter
 * and setter. Defaults are the ArcSoft player, no ad cache, pre-roll allowed, and not free.
 */
package com.nornezo.comp.videoview;

/**
 * 播放地址的属性：选用的播放器、广告设置，以及计费所需的节目信息
 */
public class UrlProperty {

	/** 选用的播放器：系统播放器，ArcSoft（支持 multisource 广告插播），索尼 MTK 播放器 */
	public enum PreferPlayer {
		SYSTEM, DEFAULT, ArcSoft, sony_mtk
	}

	/**
	 * Defaults to ArcSoft unless setPreferPlayer changes it.
	 */
	private PreferPlayer preferPlayer = PreferPlayer.ArcSoft;
	private boolean adCacheEnable = false;
	/**
	 * Defaults to true, so the pre-roll plays unless it is turned off.
	 */
	private boolean allowForwardAd = true;
	/**
	 * Defaults to false, so a resource counts as paid until marked free.
	 */
	private boolean free = false;
	/**
	 * Unset prices are 0, the int default.
	 */
	private int price;
	private String resourceId;
	private String resourceName;
	private String nodeId;
	private int showType;
	private String ppvPath;

	public PreferPlayer getPreferPlayer() {
		return preferPlayer;
	}

	public void setPreferPlayer(PreferPlayer preferPlayer) {
		this.preferPlayer = preferPlayer;
	}

	/** 是否经 ArcSoft 缓存服务播放广告 */
	public boolean isAdCacheEnable() {
		return adCacheEnable;
	}

	public void setAdCacheEnable(boolean adCacheEnable) {
		this.adCacheEnable = adCacheEnable;
	}

	/** 是否播放片头（前贴）广告 */
	public boolean isAllowForwardAd() {
		return allowForwardAd;
	}

	public void setAllowForwardAd(boolean allowForwardAd) {
		this.allowForwardAd = allowForwardAd;
	}

	/** CMS 配置的资源是否免费（与查询到的价格无关） */
	public boolean IsFree() {
		// The getter name starts with a capital letter, unlike the other getters.
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getPpvPath() {
		return ppvPath;
	}

	public void setPpvPath(String ppvPath) {
		this.ppvPath = ppvPath;
	}
}
