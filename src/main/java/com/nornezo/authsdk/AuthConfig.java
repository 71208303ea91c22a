/*
 * Holds the settings an auth client is built with: site id, tvid prefix, service URLs, encryption
 * key, debug flag and an optional SDK version. It also holds one mutable activity URL that is set
 * after construction. The shorter constructors all delegate to the nine-argument one, which fills
 * configUrl and sdkV with empty strings when they are omitted.
 */
package com.nornezo.authsdk;

public class AuthConfig {
	public final String siteId;
	public final String tvidPre;
	public final String playUrl;
	public final String manageUrl;
	public final String payUrl;
	public final String configUrl;
	public final String encryptKey;
	public final boolean debug;
	/**
	 * The shorter constructors pass "" here, so sdkV is null only when a caller passes null to one
	 * of the sdkV constructors.
	 */
	public final String sdkV; //may be null

	/**
	 * No constructor sets this field, so it stays null until setXhyyjActivityUrl runs;
	 * AuthSDK.xhyyjEnquiry throws while it is empty.
	 */
	private String xhyyjActivityUrl;
	
	public AuthConfig(String siteId, String tvidPre, String manageUrl, String playUrl, String payUrl, String encryptKey, boolean debug) {
		this(siteId, tvidPre, manageUrl, playUrl, payUrl, "", encryptKey, debug, "");
	}
	
	public AuthConfig(String siteId, String tvidPre, String manageUrl, String playUrl, String payUrl, String configUrl, String encryptKey, boolean debug) {
		this(siteId, tvidPre, manageUrl, playUrl, payUrl, configUrl, encryptKey, debug, "");
	}

	public AuthConfig(String siteId, String tvidPre, String manageUrl, String playUrl, String payUrl,
			String encryptKey, boolean debug, String sdkV) {
		this(siteId, tvidPre, manageUrl, playUrl, payUrl, "", encryptKey, debug, sdkV);
	}
	
	public AuthConfig(String siteId, String tvidPre, String manageUrl, String playUrl, String payUrl, String configUrl, String encryptKey, boolean debug, String sdkV) {
		this.siteId = siteId;
		this.tvidPre = tvidPre;
		this.playUrl = playUrl;
		this.manageUrl = manageUrl;
		this.payUrl = payUrl;
		this.configUrl = configUrl;
		this.encryptKey = encryptKey;
		this.debug = debug;
		this.sdkV = sdkV;
	}

	public String getXhyyjActivityUrl() {
		return xhyyjActivityUrl;
	}

	public void setXhyyjActivityUrl(String xhyyjActivityUrl) {
		this.xhyyjActivityUrl = xhyyjActivityUrl;
	}
}
