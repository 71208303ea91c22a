package net.nornezo.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values are stored as strings in one private preferences file. Every accessor goes through
 * save, load or delete.
 */
public class DataUtils {
	/** 默认存放的文件名 */
	private static final String PREFS_NAME = "WASU_AUTH_INFO";
	/** Key */
	private static final String KEY_NAME = "KEY";
	/** User key */
	private static final String USER_KEY_NAME = "USER_KEY";
	/** Token */
	private static final String TOKEN_NAME = "TOKEN";
	/** MacAddress */
	private static final String MAC_ADDRESS_NAME = "MAC_ADDRESS";
	/** SessionId */
	private static final String SESSION_ID_NAME = "SESSION_ID";
	/**
	 * 保存数据
	 * @param context		Context 全局的Context
	 * @param key 			key键
	 * @param value 		保存值
	 */
	public static void save(Context context, String key, String value) {
		// Null or blank keys are ignored. A null value is stored as "", so load cannot tell it
		// apart from a missing key.
		if (null != key && !"".equals(key.trim())) {
			if(null == value) value = "";
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			// commit() writes synchronously before returning.
			editor.commit();
		}
	}

	/**
	 * 读取数据
	 * @param context		Context 全局的Context
	 * @param key			key键
	 * @return
	 */
	public static String load(Context context, String key) {
		if (null != key && !"".equals(key.trim())) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
			// Missing keys read as "".
			return settings.getString(key, "");
		} else {
			return "";
		}
	}
	
	/**
	 * 删除数据
	 * @param context		Context 全局的Context
	 * @param key			key键
	 * @return
	 */
	public static String delete(Context context, String key) {
		if (null != key && !"".equals(key.trim())) {
			String value = "";
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Returns the removed value, or "" when the key was absent or blank.
			if(sp.contains(key)) {
				value = sp.getString(key, "");
				sp.edit().remove(key).commit();
			}
			return value;
		} else {
			return "";
		}
	}

	/**
	 * 保存key
	 * @param context	Context 全局的Context
	 * @param key		认证需要的key
	 */
	public static void saveKey(Context context, String key) {
		// Pads with trailing '0' to at least 24 characters, the DESede key length in bytes. Longer
		// keys are stored unchanged. Example: "abc" becomes "abc" followed by 21 zeros.
		if(null == key) key = "";
		key = Tools.zeroFill(key, 24);
		save(context, KEY_NAME, key);
	}

	/**
	 * 读取Key
	 * @param context 	Context 全局的Context
	 * @return
	 */
	public static String loadKey(Context context) {
		return load(context, KEY_NAME);
	}
	
	/**
	 * 删除Key
	 * @param context	Context 全局的Context
	 * @return
	 */
	public static String deleteKey(Context context) {
		return delete(context, KEY_NAME);
	}
	
	/**
	 * 保存userKey
	 * @param context 	Context 全局的Context
	 * @param userKey	认证需要的key
	 */
	public static void saveUserKey(Context context, String userKey) {
		save(context, USER_KEY_NAME, userKey);
	}

	/**
	 * 读取UserKey
	 * @param context 	Context 全局的Context
	 * @return
	 */
	public static String loadUserKey(Context context) {
		return load(context, USER_KEY_NAME);
	}
	
	/**
	 * 删除UseKey
	 * @param context 	Context 全局的Context
	 * @return
	 */
	public static String deleteUserKey(Context context) {
		return delete(context, USER_KEY_NAME);
	}

	
	/**
	 * 保存Token
	 * @param context 	Context 全局的Context
	 * @param token		认证需要的token
	 */
	public static void saveToken(Context context, String token) {
		save(context, TOKEN_NAME, token);
	}

	/**
	 * 读取Token
	 * @param context	Context 全局的Context
	 * @return
	 */
	public static String loadToken(Context context) {
		return load(context, TOKEN_NAME);
	}
	
	/**
	 * 删除Token
	 * @param context	Context 全局的Context
	 * @return
	 */
	public static String deleteToken(Context context) {
		return delete(context, TOKEN_NAME);
	}

	/**
	 * 保存MacAddress
	 * @param context 	Context 全局的Context
	 * @param macAddress	认证需要的MacAddress
	 */
	public static void saveMacAddress(Context context, String macAddress) {
		save(context, MAC_ADDRESS_NAME, macAddress);
	}

	/**
	 * 读取MacAddress
	 * @param context	Context 全局的Context
	 * @return
	 */
	public static String loadMacAddress(Context context) {
		return load(context, MAC_ADDRESS_NAME);
	}
	
	/**
	 * 删除MacAddress
	 * @param context	Context 全局的Context
	 * @return
	 */
	public static String deleteMacAddress(Context context) {
		return delete(context, MAC_ADDRESS_NAME);
	}

	/**
	 * 保存SessionId
	 * @param context	Context 全局的Context
	 * @param sessionId	认证需要的sessionId
	 */
	public static void saveSessionId(Context context, long sessionId) {
		// Stored as decimal text and parsed back in loadSessionId.
		save(context, SESSION_ID_NAME, String.valueOf(sessionId));
	}

	/**
	 * 读取SessionId
	 * @param context	Context 全局的Context
	 * @return
	 */
	public static long loadSessionId(Context context) {
		String sessionId = load(context, SESSION_ID_NAME);
		// Defaults to 1 when nothing is stored. A stored value that is not a decimal long makes
		// Long.valueOf throw NumberFormatException.
		if(null == sessionId || "".equals(sessionId)) return 1;
		return Long.valueOf(sessionId);
	}

}
