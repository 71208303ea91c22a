/*
 * Builds a table of placeholder values once per instance and substitutes them into ad-tracking
 * URLs, then fires each URL through AsyncRequest. The constructor fills the fixed entries: hashed
 * and raw device identifiers, the user key from AuthSDK, and the package name. Setters add or
 * overwrite entries for content, app and ad ids before sending. Each send refreshes the TIME and
 * TS entries and replaces every `__KEY__` token. The instance is also the request listener, and
 * only logs a non-null result. Static helpers report app label and version, screen size, brand and
 * an escaped form of a string.
 */
package com.nornezo.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.vast.util.AsyncRequest;
import com.nornezo.vast.util.AsyncRequestListener;
import com.nornezo.vast.util.MD5;
import com.nornezo.vast.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Only onPostExecute does anything among the listener callbacks; the rest are empty, so a
 * cancelled or failed request is not reported anywhere.
 */
public class Statistics implements AsyncRequestListener {
	private final static String TAG = "Statistics";
	private Context context = null;
	/**
	 * Token table: keys are token names without the surrounding double underscores. It is created
	 * in initParams, so it is non-null for every call after construction.
	 */
	private Map<String, String> params;

	@Override
	public void onPreExecute() {
	}
	@Override
	public void onProgressUpdate(Integer value) {
	}
	@Override
	public void onCancelled() {
	}
	@Override
	public void onPostExecute(Object ret) {
		if(ret != null) {
			Log.d(TAG, ret.toString());
		}
	}

	public Statistics(Context context) {
		this.context = context;
		this.initParams();
	}

	/**
	 * Returns the MD5.hash32 form of the Android ID, not the raw ID, which sits under ANDROIDID1.
	 */
	public String getUID() {
		if(params.get("ANDROIDID") != null) {
			return params.get("ANDROIDID");
		}
		return null;
	}

	public void sendRequests(String[] urls){
		for(int i=0; i<urls.length; i++){
			sendRequest(urls[i]);
		}
	}
	/**
	 * A null list is ignored, and each element is sent through its toString form.
	 */
	public void sendRequests(List<String> list) {
		if(list == null) return;
		for(Object value : list) {
			sendRequest(value.toString());
		}
	}

	/**
	 * TIME and TS are rewritten with the current epoch milliseconds before each substitution, so
	 * every URL carries its own send time.
	 */
	public void sendRequest(String url) {
		if(url == null || url.isEmpty()) return;
		params.put("TIME", String.valueOf(System.currentTimeMillis()));
		params.put("TS", String.valueOf(System.currentTimeMillis()));
		String sendUrl = replaceParams(url, params);
		Log.d(TAG, "sending statistics => " + sendUrl);
		// The request runs on AsyncRequest; this method returns before it finishes, and the
		// outcome only reaches onPostExecute.
		new AsyncRequest(this).execute(sendUrl);
	}

	/**
	 * Each key K replaces every `__K__`; with MAC1 = AA:BB, a URL ending m=__MAC1__ becomes
	 * m=AA:BB. Entries with a null key or value are skipped, leaving their token in place.
	 * replaceAll reads the token as a regex and the value as replacement syntax, so a `$` or
	 * backslash in a value is interpreted rather than copied.
	 */
	private String replaceParams(String url, Map<String, String> params) {
		for(Map.Entry<String, String> entry : params.entrySet()) {
			if(entry.getKey() != null && entry.getValue() != null) {
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				url = url.replaceAll("__" + key + "__", value);
			}
		}
		return url;
	}

	/**
	 * Hashed identifiers are stored next to raw twins: MAC beside MAC1 and ANDROIDID beside
	 * ANDROIDID1.
	 */
	private void initParams() {
		params = new HashMap<String, String>();
		params.put("OS", "0");
		// The MAC is upper-cased first, and colons are removed only for the hashed copy. AA:BB:CC
		// is stored raw in MAC1 and hashed as AABBCC in MAC; with no Wi-Fi info both come from an
		// empty string.
		String mac = getNetworkAddress(context)[0].toUpperCase();
		params.put("MAC", MD5.hash32(mac.replaceAll(":", "")));
		params.put("MAC1", mac);
		String userKey = AuthSDK.getInstance().getValue("userKey");
		params.put("OPENUDID", userKey);
		String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    params.put("ANDROIDID", MD5.hash32(androidId));
	    params.put("ANDROIDID1", androidId);
		params.put("PACKAGE", context.getPackageName());
	}

	/**
	 * One id fills four tokens. Null is ignored, so earlier values stay.
	 */
	public void setTvid(String tvid) {
		if(params == null || tvid == null){
			return;
		}
		params.put("MDID", tvid);
		params.put("STBID", tvid);
		params.put("TVID", tvid);
		params.put("UDID", tvid);
	}
	/**
	 * With null, joins the app label and version name with an underscore and URL-encodes the
	 * result as UTF-8, so label Player and version 1.2 give Player_1.2. A supplied name is stored
	 * without encoding.
	 */
	public void setAppName(String appName) {
		if(appName == null)
			try {
				params.put("APP", URLEncoder.encode(getApplicationName(context) + "_" + getAppVersionName(context), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		else {
			params.put("APP", appName);
		}
	}
	/**
	 * CNAME and PNAME are each encoded on their own. DRA is set only when both are present: the
	 * two are joined by ^^ and then encoded, so a and b give a%5E%5Eb.
	 */
	public void setDra(String cname, String pname){
		if((cname != null) & (pname != null)){
			try {
				String result = cname + "^^" + pname;
				params.put("DRA", URLEncoder.encode(result, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(cname != null) {
			try {
				params.put("CNAME", URLEncoder.encode(cname, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(pname != null){
			try {
				params.put("PNAME", URLEncoder.encode(pname, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The hashed id goes under AAID, and the raw id under both IESID and MATERIALID.
	 */
	public void setAAid(String aaid) {
		if(params == null || aaid == null){
			return;
		}
		params.put("AAID", MD5.hash32(aaid));
		params.put("IESID", aaid);
		params.put("MATERIALID", aaid);
	}

	/**
	 * Can overwrite any built-in token, but sendRequest resets TIME and TS before every send. A
	 * null value is stored, then skipped during substitution.
	 */
	public void setKeyValue(String key, String value) {
		if(params == null || key == null){
			return;
		}
		params.put(key, value);
	}
	public void setKeymap(Map<String, String> keymap) {
		if(params == null || keymap == null){
			return;
		}
		params.putAll(keymap);
	}

	/**
	 * Returns {mac, ip}, both empty strings when there is no Wi-Fi service or connection info. The
	 * IP is converted from its int form by StringUtil.int2ip. Wi-Fi is switched on when found off,
	 * but the info read just before is the one used.
	 */
	public String[] getNetworkAddress(Context context) {
		WifiInfo info = null;
		String[] netaddr = { "", "" };
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		info = null == wifiManager ? null : wifiManager.getConnectionInfo();
		if (wifiManager != null && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		if (null != info) {
			netaddr[0] = info.getMacAddress() == null ? "" : info.getMacAddress();
			netaddr[1] = StringUtil.int2ip(info.getIpAddress());
		}
		return netaddr;
	}

	/**
	 * Index 0 holds the device id and index 1 the subscriber id, as the telephony service returns
	 * them. Both stay empty strings when there is no telephony service.
	 */
	public String[] getIMES(Context context) {
		String[] ims = { "", "" };
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (TelephonyMgr != null) {
			ims[0] = TelephonyMgr.getDeviceId();
			ims[1] = TelephonyMgr.getSubscriberId();
		}
		return ims;
	}

	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;

		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName =
				(String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * Falls back to a single space when the lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = " ";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * Reports the full physical display size including system bars, formatted width_height, for
	 * example 1920_1080.
	 */
	@SuppressLint("NewApi")
	public static String getWindowWH(Context context){
		WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		mWindowManager.getDefaultDisplay().getRealSize(size);
		return new StringBuilder(Integer.toString(size.x)).append("_").append(size.y).toString();
	}

	/**
	 * Diagonal in inches from pixels over dpi per axis. At 160 dpi, 1920x1080 gives 12 and 6.75,
	 * and sqrt(144 + 45.5625) ≈ 13.77.
	 */
	@SuppressLint("NewApi")
	private static String getScreenSizeOfDevice2(Context ctx) {
		WindowManager mWindowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		mWindowManager.getDefaultDisplay().getRealSize(size);
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		double x = Math.pow(size.x / dm.xdpi, 2);  
		double y = Math.pow(size.y / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		Log.d(TAG, "Screen inches : " + screenInches);
		return ""+screenInches;  
	}

	public String getAndroidVersion(){
		return Build.VERSION.RELEASE;
	}

	private int tempLen=32;
	/**
	 * Cuts the brand to tempLen (32) characters, then upper-cases it. The result is an empty
	 * string if anything throws.
	 */
	public String getBrand(){
		String brand = "";
		try {
			String temp = Build.BRAND;
			if (temp.length() > tempLen) {
				brand = temp.substring(0, tempLen);
			} else {
				brand = temp;
			}
			brand = brand.toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brand;
	}

	static public String urEncode(String strSrc,String strKey)
	{
		byte[] strRet=strSrc.getBytes();
		int keylength=strKey.getBytes().length;
		int strSrclength=strSrc.getBytes().length;
		for(int i=0;i<strSrc.getBytes().length;i++)
		{
			strRet[i]^=strKey.getBytes()[strSrclength%keylength];
		}


		return Base64.encodeToString(strRet, Base64.DEFAULT);	       
	}

	/**
	 * Twelve-digit UTC stamp, with two digits each for year, month, day, hour, minute and second.
	 */
	private String getUtcTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
		return sdf.format(new Date());
	}

	/**
	 * Escapes in the style of JavaScript escape(). Letters and digits pass through, and the tests
	 * cover all of Unicode, so é is kept as is. Other chars below 256 become % plus two lowercase
	 * hex digits: space becomes %20 and newline %0a. Higher chars become %u plus hex, for example
	 * %u2014. Capacity is reserved for six output chars per input char.
	 */
	public static String escape(String s) {   
		StringBuffer sbuf = new StringBuffer();   
		int len = s.length();   
		sbuf.ensureCapacity(len * 6);   
		for (int i = 0; i < len; i++) {   
			char ch = s.charAt(i);   
			if ((Character.isDigit(ch)) || (Character.isLowerCase(ch))   
					|| (Character.isUpperCase(ch))) {   
				sbuf.append(ch);   
			} else if (ch < 256) {   
				sbuf.append("%");   
				if (ch < 16) {   
					sbuf.append("0");   
				}   
				sbuf.append(Integer.toString(ch, 16));   
			} else {   
				sbuf.append("%u");   
				sbuf.append(Integer.toString(ch, 16));   
			}   
		}   
		return sbuf.toString();   
	}

}
