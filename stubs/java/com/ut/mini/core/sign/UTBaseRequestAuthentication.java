// Stand-in for Alibaba UT's UTBaseRequestAuthentication, which no registry serves: keeps the app key and secret the
// uploads would be signed with.
package com.ut.mini.core.sign;

public class UTBaseRequestAuthentication implements IUTRequestAuthentication {

	private final String appKey;
	private final String appSecret;

	public UTBaseRequestAuthentication(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}
}
