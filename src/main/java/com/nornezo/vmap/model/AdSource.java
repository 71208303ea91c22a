/*
 * Holds one parsed AdSource: its id, allowMultipleAds and followRedirects attributes as unparsed
 * strings, and at most one each of AdTagURI, VASTAdData and CustomAdData.
 */
package com.nornezo.vmap.model;

public class AdSource {
	private String id;
	private String allowMultipleAds;
	private String followRedirects;
	private VASTAdData vastAdData;
	/**
	 * Holds a single AdTagURI; each setAdTagURIs call replaces the one held, so the parser keeps
	 * only the last AdTagURI of a source.
	 */
	private AdTagURI adTagURIs;
	private CustomAdData customAdData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAllowMultipleAds() {
		return allowMultipleAds;
	}

	public void setAllowMultipleAds(String allowMultipleAds) {
		this.allowMultipleAds = allowMultipleAds;
	}

	public String getFollowRedirects() {
		return followRedirects;
	}

	public void setFollowRedirects(String followRedirects) {
		this.followRedirects = followRedirects;
	}

	public VASTAdData getVastAdData() {
		return vastAdData;
	}

	public void setVastAdData(VASTAdData vastAdData) {
		this.vastAdData = vastAdData;
	}

	public AdTagURI getAdTagURIs() {
		return adTagURIs;
	}

	public void setAdTagURIs(AdTagURI adTagURIs) {
		this.adTagURIs = adTagURIs;
	}

	public CustomAdData getCustomAdData() {
		return customAdData;
	}

	public void setCustomAdData(CustomAdData customAdData) {
		this.customAdData = customAdData;
	}
}
