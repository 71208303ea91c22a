// Stand-in for Alibaba UT's UTBaseRequestAuthentication (obfuscated com.ut.mini.core.sign.a_2), which no registry
// serves: keeps the app key and secret the uploads would be signed with.
package com.ut.mini.core.sign;

public class a_2 implements IUTRequestAuthentication {

	private final String appKey;
	private final String appSecret;

	public a_2(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}
}
