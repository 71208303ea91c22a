/*
 * Holds the caller's ad setup: whether ads come from the UE or the VAST back end, a VMAP URL, an
 * ad URL, a mutable parameter map and an optional tag. The constructor guarantees a non-null
 * parameter map and builds a default map of four numeric keys to names. The real map is stored as
 * given. getImageAdUrl picks the image ad URL according to the type.
 */
package com.nornezo.comp.ad;

import java.util.HashMap;
import java.util.Map;

public class AdConfig {

	private Map<String, String> default_map;
	private Map<String, String> real_map;

	/**
	 * UE广告的类型 UE_VEDIO UE_IMAGE
	 * 
	 */
	public enum UEAdType {
		IMAGE, VEDIO
	};

	/**
	 * 获取广告的类型 UE VAST
	 * 
	 */
	public enum AdType {
		UE, VAST
	};

	/**
	 * 广告标识 BOOT 开机启动广告 DETAIL 详情广告 MID_AD 中插 HEAD_AD 片头 END_AD 片尾
	 * PLAY_PAUSE 播放暂停广告 PLAY_PROGRESS 播放过程广告
	 * 
	 */
	public enum Tag {
		BOOT, DETAIL, PLAY_PAUSE, PLAY_PROGRESS, HEAD_AD, MID_AD, END_AD, MOR_FRAGMENT
	};

	private AdType type;
	private String vmapurl;
	private String adurlDomain;
	/**
	 * Shared mutable map: WasuAdEngine merges, removes and clears entries in it directly through
	 * getParams.
	 */
	private Map<String, String> params;
	/**
	 * The constructor does not set this, so it stays null until setTag is called.
	 */
	private Tag tag;

	public AdConfig(AdType type, String vmapurl, String adurlDomain,
			Map<String, String> map, Map<String, String> real_map) {
		this.type = type;
		this.vmapurl = vmapurl;
		this.adurlDomain = adurlDomain;
		this.params = map;
		// A null map is replaced with an empty one so entries can be added at once. setParams can
		// still store null later.
		if (params == null) {
			this.params = new HashMap<String, String>();
		}
		newDefultMap();
		this.real_map = real_map;
	}

	/**
	 * Builds a new map on every call, replacing any map set earlier through setDefault_map.
	 */
	private void newDefultMap() {
		Map<String, String> de_map = new HashMap<String, String>();

		de_map.put("50", "recommend");
		de_map.put("54", "boot");
		de_map.put("51", "broadcast_control_ad1_xml");
		de_map.put("52", "play_stop");
		setDefault_map(de_map);
	}

	public String getAdurlDomain() {
		return adurlDomain;
	}

	public void setAdurlDomain(String adurlDomain) {
		this.adurlDomain = adurlDomain;
	}

	public String getVmapurl() {
		return vmapurl;
	}

	public void setVmapurl(String vmapurl) {
		this.vmapurl = vmapurl;
	}

	public AdType getType() {
		return type;
	}

	public void setType(AdType type) {
		this.type = type;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

	/**
	 * 获取图片广告的url
	 */
	public String getImageAdUrl() {
		// For UE the domain itself is the image URL, null included.
		if (type == AdType.UE) {
			if (adurlDomain == null) {
				return null;
			}
			return adurlDomain;
		} else if (type == AdType.VAST) {
			// For VAST, this exact address in any letter case, or any address ending in "shtml",
			// gives no image URL. Other values, null included, are returned as they are.
			if ("http://s.cms.example/pic/ad/boot-tv4.0.shtml"
					.equalsIgnoreCase(adurlDomain)) {
				return null;
			}
			// 直接返回
			if (adurlDomain != null && adurlDomain.endsWith("shtml")) {
				return null;
			}
			return adurlDomain;
		}
		// Reached only when type is null.
		return null;
	}

	public Map<String, String> getDefault_map() {
		return default_map;
	}

	public void setDefault_map(Map<String, String> default_map) {
		this.default_map = default_map;
	}

	public Map<String, String> getReal_map() {
		return real_map;
	}

	public void setReal_map(Map<String, String> real_map) {
		this.real_map = real_map;
	}

}
