package com.nornezo.decode;

import android.content.Context;
import android.text.TextUtils;

/**
 * JNI方法调用
 * 
 */
public class DecryptUtil {

	/**
	 * 载入JNI解密库
	 */
	static {
		System.loadLibrary("WasuDecrypt");
	}

	/**
	 * 解密JNI调用方法
	 * 
	 * @param context
	 * @param cmd
	 * @param s
	 * @return 返回解密后信息
	 */
	public static native String decrypt(Context context, int cmd, String s);

	/**
	 * CDN地址解密，为JNI调用的本地方法
	 */
	private static native String fetchCdnUrl(Context context, String url, String token, long watchParam);

	/**
	 * CDN地址解密，得到最终视频 URI
	 * 
	 * @param context
	 * @param url
	 *            请求地址，其中的 userId= 与 domain= 参数会被改名为 *_backup=
	 * @param token
	 * @param domain
	 *            追加到解密结果后的 domain 参数值
	 * @return
	 */
	public static String fetchCdnUrl(Context context, String url, String token, String domain) {
		// All three must be non-empty, or this throws before any native call is made.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token) || TextUtils.isEmpty(domain)) {
			throw new IllegalArgumentException("fetchCdnUrl 参数不能为空");
		}

		// The rename ignores case and matches inside longer names, so "USERID=" and "xdomain=" are
		// renamed too.
		String userId_backupReplace = url.replaceAll("(?i)userId=", "userId_backup=");
        String domainReplace = userId_backupReplace.replaceAll("(?i)domain=", "domain_backup=");
		
        // The native side receives the server-synced time from WatchDog, not the raw device clock.
        String cdnUrl = fetchCdnUrl(context, domainReplace, token, WatchDog.getInstance().getWatchParam());
		// An empty, null or unchanged result is returned as is; only a changed result gets the
		// domain appended.
		if (!TextUtils.isEmpty(cdnUrl) && !cdnUrl.equalsIgnoreCase(domainReplace)) {
			// 域名处理
			cdnUrl += "&domain=" + domain;
		}

		return cdnUrl;
	}
}
