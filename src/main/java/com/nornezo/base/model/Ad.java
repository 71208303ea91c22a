/*
 * Parses the ad-address JSON into per-slot URL strings and keeps them for lookup, rewriting and
 * on-disk caching. createFromResponse passes every adUrls entry through joinStr into key_maps and
 * also fills the slot fields, preferring each *_xml key over its plain one, while adVideo feeds
 * ad_video1. updateParam later fills the empty placeholders that joinStr inserted, in the slot
 * fields and key_maps alike. saveAd and readAd write and reload the whole object as a serialized
 * file.
 */
package com.nornezo.base.model;

import android.content.Context;

import com.nornezo.common.WError;
import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.log.WLog;
import com.nornezo.vast.util.SerializeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告返回数据：adUrls字段下有boot、recommend、play_stop等，adVideo字段下有ad_video
 */
public class Ad extends ObjectBase {

	private static final long serialVersionUID = 1L;
	private final String TAG = "WasuAd";
	private String boot; // 开机
	private String recommand; // 推荐
	private String play_stop; // 暂停
	private String broadcast_control_ad1;
	//播放页面的banner
	private String banner1 ;
	private String banner2;
	private String banner3;
	private String banner4;
	
	/**
	 * Each adUrls key mapped to its joinStr result; read through getUrlbykey and rewritten by
	 * updateParam.
	 */
	private Map<String, String> key_maps = new HashMap<String, String>();

	public Map<String, String> getKey_maps() {
		return key_maps;
	}
	
	/**
	 * Falls back to the paired spelling only when the name is absent, so "boot" finds a value
	 * stored under "boot_xml" and vice versa; recommend and play_stop pair the same way, and other
	 * names just return null.
	 */
	public String getUrlbykey(String name) {
		String url = key_maps.get(name);
		if (url == null) {
			if ("boot_xml".equals(name)) {
				url = key_maps.get("boot");
			} else if ("boot".equals(name)) {
				url = key_maps.get("boot_xml");
			} else if ("recommend_xml".equals(name)) {
				url = key_maps.get("recommend");
			} else if ("recommend".equals(name)) {
				url = key_maps.get("recommend_xml");
			} else if ("play_stop_xml".equals(name)) {
				url = key_maps.get("play_stop");
			} else if ("play_stop".equals(name)) {
				url = key_maps.get("play_stop_xml");
			}
		}
		return url;
	}

	/**
	 * Keys from a later response overwrite earlier ones; stale keys are never removed.
	 */
	private void decodeJson2map(JSONObject json) {
		if (json == null)
			return;
		String key = null;
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			key = keys.next();
			key_maps.put(key, joinStr(json.optString(key, "")));
		}
	}

	// 视频广告
	private String ad_video1;
	
	/**
	 * Any failure is reported as DataFetchException with ERROR_INVALID_DATA; fields set before it
	 * keep their new values.
	 */
	@Override
	public void createFromResponse(String jsonStr) throws DataFetchException {
		try {
			WLog.v(TAG, "fetch ad finish: " + jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			JSONObject adUrls = json.optJSONObject("adUrls");
			JSONObject adVideo = json.optJSONObject("adVideo");
			decodeJson2map(adUrls);
			if (adUrls != null) {
				if (adUrls.has("boot_xml")) {
					// Unlike the other slots boot uses getString, so an adUrls object with neither
					// boot_xml nor boot fails the whole parse.
					setBoot(joinStr(adUrls.getString("boot_xml")));
				} else {
					setBoot(joinStr(adUrls.getString("boot")));
				}
				
				if (adUrls.has("recommend_xml")) {
					setRecommand(joinStr(adUrls.optString("recommend_xml", "")));
				} else {
					setRecommand(joinStr(adUrls.optString("recommend", "")));
				}
				
				if (adUrls.has("play_stop_xml")) {
					setPlay_stop(joinStr(adUrls.optString("play_stop_xml", "")));
				} else {
					setPlay_stop(joinStr(adUrls.optString("play_stop", "")));
				}
				// No plain-key fallback here: without broadcast_control_ad1_xml the slot becomes
				// empty.
				if (adUrls.has("broadcast_control_ad1_xml")) {
					setBroadcast_control_ad1(joinStr(adUrls.optString("broadcast_control_ad1_xml", "")));
				} else {
					setBroadcast_control_ad1("");
				}
				//播放界面的4张图标
				setBanner1(joinStr(adUrls.optString("banner1", "")));
				setBanner2(joinStr(adUrls.optString("banner2", "")));
				setBanner3(joinStr(adUrls.optString("banner3", "")));
				setBanner4(joinStr(adUrls.optString("banner4", "")));
			}
			
			if (adVideo != null) {
				if (adVideo.has("ad_video1_xml")) {
					setAd_video1(joinStr(adVideo.optString("ad_video1_xml", "")));
				} else {
					setAd_video1(joinStr(adVideo.optString("ad_video", "")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataFetchException(WError.ERROR_INVALID_DATA,null);
		}
	}

	/**
	 * 根据获取的参数，更新广告地址
	 */
	public void updateParam(Map<String, String> param) {
		if (param == null) {
			return;
		}
		Map<String, String> newMap = new HashMap<String, String>();
		for (String key : param.keySet()) {
			// Listed keys are skipped, matched ignoring case; the banner fields are never
			// rewritten by this method.
			if(!("ccName".equalsIgnoreCase(key) || "cName".equalsIgnoreCase(key) || "prol".equalsIgnoreCase(key) || "brand".equalsIgnoreCase(key) || "ccid".equalsIgnoreCase(key)|| "cid".equalsIgnoreCase(key) || "ccName".equalsIgnoreCase(key) || "cName".equalsIgnoreCase(key) || "pay".equalsIgnoreCase(key) || "strrate".equalsIgnoreCase(key)|| "vd".equalsIgnoreCase(key))){
			// Matches the key's first assignment up to a semicolon, with a value of word
			// characters and colons only: for key "userid" and value "42", "userid=;" becomes
			// "userid=42;", and a later call can replace "42" again.
			String replaceStrp = key + "=" + "(\\w|:)*;";
			String replaceStr = key + "=" + param.get(key) + ";";
			if (boot != null) {
				boot = boot.replaceFirst(replaceStrp, replaceStr);
			}
			if (recommand != null) {
				recommand = recommand.replaceFirst(replaceStrp, replaceStr);
			}
			if (play_stop != null) {
				play_stop = play_stop.replaceFirst(replaceStrp, replaceStr);
			}
			if (broadcast_control_ad1 != null) {
				broadcast_control_ad1 = broadcast_control_ad1.replaceFirst(replaceStrp, replaceStr);
			}
			if (ad_video1 != null) {
				ad_video1 = ad_video1.replaceFirst(replaceStrp, replaceStr);
			}
			// newMap keeps entries from earlier keys, but each is recomputed from the already
			// updated key_maps, so putAll loses no earlier rewrite.
			for (String k : key_maps.keySet()) {
				String tmp = key_maps.get(k);
				if (tmp != null) {
					newMap.put(k, tmp.replaceFirst(replaceStrp, replaceStr));
				}
			}
			key_maps.putAll(newMap);
			}
		
		}
	}

	public void saveAd(Context c) {
		SerializeUtils.serialization(c, c.getFilesDir() + "/adv.dat", this);
	}

	/**
	 * Returns null when the file is missing, unreadable or not an Ad, as every exception is
	 * caught.
	 */
	public static Ad readAd(Context c) {
		Ad ad = null;
		try {
			ad = (Ad) SerializeUtils.deserialization(c, c.getFilesDir() + "/adv.dat");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ad;
	}

	/**
	 * Repeating the same replace piles the placeholders up in call order, since each pass still
	 * finds "/?" after what it inserted: "a/?x" ends as
	 * "auserid=;columnid=;programid=;featureid=;PPV=;stateTV=;rate=;/?x". Every "/?" gets them,
	 * text without one is unchanged, and a null argument throws NullPointerException.
	 */
	public String joinStr(String newString) {
		newString = newString.replace("/?", "userid=;/?");
		newString = newString.replace("/?", "columnid=;/?");
		newString = newString.replace("/?", "programid=;/?");
		newString = newString.replace("/?", "featureid=;/?");
		newString = newString.replace("/?", "PPV=;/?");
		newString = newString.replace("/?", "stateTV=;/?");
		newString = newString.replace("/?", "rate=;/?");
		return newString;
	}

	/**
	 * The slot getters log the value before returning it.
	 */
	public String getBoot() {
		WLog.i(TAG, "boot="+boot);
		return boot;
	}

	public void setBoot(String boot) {
		this.boot = boot;
	}

	public String getRecommand() {
		WLog.i(TAG, "getRecommand recommand="+recommand);
		return recommand;
	}

	public void setRecommand(String recommand) {
		this.recommand = recommand;
	}

	public String getPlay_stop() {
		WLog.i(TAG, "play_stop="+play_stop);
		return play_stop;
	}

	public void setPlay_stop(String play_stop) {
		this.play_stop = play_stop;
	}

	public String getBroadcast_control_ad1() {
		WLog.i(TAG, "broadcast_control_ad1="+broadcast_control_ad1);
		return broadcast_control_ad1;
	}

	public void setBroadcast_control_ad1(String broadcast_control_ad1) {
		this.broadcast_control_ad1 = broadcast_control_ad1;
	}

	public String getAd_video1() {
		WLog.i(TAG, "ad_video1="+ad_video1);
		return ad_video1;
	}

	public void setAd_video1(String ad_video1) {
		this.ad_video1 = ad_video1;
	}
	public String getBanner1() {
		return banner1;
	}

	public void setBanner1(String banner1) {
		this.banner1 = banner1;
	}

	public String getBanner2() {
		return banner2;
	}

	public void setBanner2(String banner2) {
		this.banner2 = banner2;
	}

	public String getBanner3() {
		return banner3;
	}

	public void setBanner3(String banner3) {
		this.banner3 = banner3;
	}

	public String getBanner4() {
		return banner4;
	}

	public void setBanner4(String banner4) {
		this.banner4 = banner4;
	}

}
