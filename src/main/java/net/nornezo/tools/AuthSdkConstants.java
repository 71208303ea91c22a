/*
 * Shared constants for the auth SDK: a log tag, a debug switch, the default charset name and four
 * string status codes.
 */
package net.nornezo.tools;

public class AuthSdkConstants {
	
	public static final String LOG_TAG = "WasuAuthSDK";
	
	public static final boolean DEBUG = true;
	
	/** 默认编码格式 */
	public static final String CHARSET = "utf-8";

	public static final String CODE_ONE = "1";
	
	public static final String CODE_TWO = "2";
	
	public static final String CODE_THREE = "3";
	
	public static final String CODE_MINUS_ONE = "-1";
	
}
