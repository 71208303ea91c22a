/*
 * Declares instance methods bound to the androidnet native library, loaded once at class
 * initialization.
 */
package com.zalveno.utils;

/*Android MAC, IP获取工具类*/
public class AndroidNetUtils {

    public AndroidNetUtils()
    {
  	  
    }

    /*jni方式获取mac地址*/
    public native String getMacFromJNI();
    /*jni方式获取ip*/
    public native String getIpFromJNI();

    static {
        System.loadLibrary("androidnet");
    }
}
