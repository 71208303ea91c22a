/*
 * Classifies and rewrites URL strings. A static suffix-to-MIME map, built once from MimeTypeEnum,
 * lets getMimeType turn the suffix found by getFileSuffix into a MIME type, and isImage and
 * getMimeTypeOfPath build on that result. The query helpers work in two ways: some go through
 * android.net.Uri, and others split the raw string by hand. Several helpers treat "??" as a marker
 * that is not the start of a query.
 */
package android.taobao.windvane.util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class UrlUtils {
	/**
	 * Keys are suffixes without the dot, such as "js". Lookups are case-sensitive because
	 * getMimeType passes the suffix through unchanged. If two enum values share a suffix, the
	 * later one wins.
	 */
	private static Map<String, String> mimeMap;
	static {
		mimeMap = new HashMap<String, String>();
		for (MimeTypeEnum mte : MimeTypeEnum.values()) {
			mimeMap.put(mte.getSuffix(), mte.getMimeType());
		}

	}

	public static boolean isJsOrCss(String url) {
		String suffix = getFileSuffix(url);
		return MimeTypeEnum.JS.getSuffix().equals(suffix) || MimeTypeEnum.CSS.getSuffix().equals(suffix);
	}

	public static boolean isImage(String url) {
		String mimeType = getMimeType(url);
		// getMimeType returns "" for an unknown suffix, so this yields false instead of failing on
		// null.
		return mimeType.startsWith("image");
	}

	public static boolean isHtmlPage(String url) {
		// Any URL containing "??" is never treated as a page.
		if (!TextUtils.isEmpty(url) && !url.contains("??")) {
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			if (path != null
					&& (path.endsWith("." + MimeTypeEnum.HTM.getSuffix()) || path.endsWith("." + MimeTypeEnum.HTML
                            .getSuffix())
					|| TextUtils.isEmpty(path)
					|| "/".equals(path))) {
				// 只有以htm或者html结尾的url才算是html网页,或者path为空的url
				return true;
			}

		}
		return false;

	}

	/**
	 * 给url添加一个query参数
	 */
	public static String addQueryParam(String url, String key, String value) {
		if (url == null || TextUtils.isEmpty(key)) {
			return url;
		}
		Uri uri = Uri.parse(url);
		String strVal = uri.getQueryParameter(key);
		// If the key already exists, even with an empty value, the URL is returned unchanged;
		// nothing is replaced or duplicated.
		if (null != strVal) {
			return url;
		}
		Uri.Builder uriBuilder = uri.buildUpon();
		uriBuilder.appendQueryParameter(key, value);
		return uriBuilder.toString();
	}

	/**
	 * 解析url中的参数
	 */
	public static Map<String, String> parseQueryParams(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Splitting starts after the first '?'. Example: "a?x=1&y&z=a=b#top" gives {x="1", y="",
		// z="a=b"}. Values are not decoded, and a repeated key keeps its last value. With no '?',
		// the result is an empty map, not null.
		int i = url.indexOf("?");
		if (i != -1) {
			String query = url.substring(i + 1);
			// 移除 ？xxx#yyy中的 #yyy，它一般不是参数，是定位标识
			if (query.contains("#")) {
				query = query.substring(0, query.indexOf("#"));
			}
			String quersies[] = query.split("&");
			for (String s : quersies) {
				String[] tmp = s.split("=", 2);
				if (tmp.length < 2) {
					map.put(tmp[0], "");
				} else {
					map.put(tmp[0], tmp[1]);
				}
			}
			return map;
		}
		return map;
	}

	/**
	 * 得到url中的参数
	 */
	public static String getQueryParam(String url, String key) {
		if (url == null || key == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		return uri.getQueryParameter(key);
	}

	public static String getFileSuffix(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path != null) {
			int i = path.lastIndexOf(".");
			if (i != -1) {
				// Only the text after the last dot in the path is returned, so "/a/b.min.js" gives
				// "js". A dot in a directory name, as in "/v1.2/file", gives "2/file".
				return path.substring(i + 1);
			}
		}
		return "";
	}

	public static String getMimeType(String url) {
		String suffix = getFileSuffix(url);
		String mimeType = mimeMap.get(suffix);
		if (mimeType == null) {
			return "";
		} else {
			return mimeType;
		}
	}

	public static String getMimeTypeOfPath(String path) {
		if (path.contains("??")) {// 先去除url中类似??zzz.js这种模式的
			// Only the first "??" is removed. Example: "/c/??a.js,b.js" becomes "/c/a.js,b.js",
			// whose suffix is "js".
			path = path.replaceFirst("\\?\\?", "");
		}
		return getMimeType(path);
	}

	public static boolean isHttpUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://");
		} else {
			return false;
		}
	}

	/**
	 * 根据传入的uri去除掉参数，只取path的部分，比如/index.htm?a=b&c=d？则返回/index.htm
	 */
	public static String stripQueryAndFragment(String uri) {
		// 先处理#
		if (uri != null && uri.indexOf("#") > 0) {
			uri = uri.substring(0, uri.indexOf("#"));
		}
		// 再处理?
		if (uri != null) {
			// Replacing "??" with two characters keeps every index the same, so a position found
			// in result can be used to cut uri. Example: "/c/??a.js?t=1#x" first loses "#x", then
			// is cut at the single '?' to give "/c/??a.js". A '#' or '?' at index 0 is not
			// stripped, because both checks require an index > 0.
			String result = uri.replace("??", "xx");
			if (result != null && result.indexOf("?") > 0) {
				uri = uri.substring(0, result.indexOf("?"));
			}
		}

		return uri;
	}

	/**
	 * Appends the part of q1 after its first '?' to q2, adding '?' or '&' unless q2 already ends
	 * with one. Example: q1="a?x=1" and q2="b?y=2" give "b?y=2&x=1". An empty q1 or q2 makes
	 * lastChar throw StringIndexOutOfBoundsException.
	 */
	public static String mergeQuery(String q1, String q2) {
		StringBuilder ret = new StringBuilder(q2);
		char lastChar1 = lastChar(q2);

		if ('?' != lastChar1 && '&' != lastChar1) {
			if (q2.contains("?")) {
				ret.append("&");
			} else {
				ret.append("?");
			}
		}

		if ('?' != lastChar(q1) && q1.contains("?")) {
			// The split drops trailing empty pieces, and the loop rejoins the remaining pieces
			// with '?'. Example: q1 "a?x=1?y" contributes "x=1?y".
			String[] strs = q1.split("\\?");
			for (int i = 1; i < strs.length; i++) {
				if (null != strs[i]) {
					ret.append(strs[i]);
				}
				if (i != strs.length - 1) {
					ret.append("?");
				}
			}
		}

		return ret.toString();
	}

	private static char lastChar(String str) {
		return str.charAt(str.length() - 1);
	}
}
