/*
 * Exposes user account data to JavaScript. Device identifiers come from the auth SDK. User
 * credentials are split between the auth SDK store (phone, token, userKey) and the "usercenter"
 * config file (head URL, login type, expand). Getters build the JSON text by hand, setUserInfo
 * writes back both stores, closePage dismisses the dialog or finishes the activity, and OnError
 * starts a device login for error code 1.
 */
package com.nornezo.comp.wasuwebview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.nornezo.authsdk.AuthListener;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.module.log.WLog;
import com.nornezo.util.ConfigUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WR_UserCenter {
    /**
     * Name of the config file that holds the profile fields, with their keys declared below.
     */
    public static final String CFG_FILE = "usercenter";
    public static final String HEADURL = "headUrl";
    public static final String LOGINTYPE = "loginType";
    public static final String EXPAND = "expand";

    private static final String TAG = "WR_UserCenter";

    private Context mContext;
    private Dialog mDialog;

    public WR_UserCenter(Context context) {
        mContext = context;
    }
    public WR_UserCenter(Context context, Dialog dialog) {
        this(context);
        mDialog = dialog;
    }

    //关闭页面
    @JavascriptInterface
    public void closePage() {
        Log.d(TAG, "closePage");
        if (mDialog != null) {
            mDialog.dismiss();
        } else {
            if(mContext instanceof Activity) {
                Activity activity = (Activity)mContext;
                activity.finish();
            }
        }
    }

    //获取设备信息
    @JavascriptInterface
    public String getDeviceInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("tvId", AuthSDK.getInstance().getValue("tvid"));
        map.put("deviceId", AuthSDK.getInstance().getValue("deviceId"));
        map.put("publicKey", AuthSDK.getInstance().getValue("publicKey"));
        map.put("encryptV", AuthSDK.getInstance().getValue("encryptV"));
        map.put("mac", AuthSDK.getInstance().getValue("mac"));
        map.put("siteId", AuthSDK.getInstance().getValue("siteId"));
        // This version string is fixed here and not read from the SDK.
        map.put("sdkVersion", "1.11.0");
        String json = "{";
        // Each key and value is escaped by JSONObject.quote. Keys come out in HashMap iteration
        // order, so their order in the output is not fixed.
        for(String key : map.keySet()) {
            json += JSONObject.quote(key) + ":" + JSONObject.quote(map.get(key)) + ",";
        }
        // The map always has seven entries, so the removed character is always the trailing comma:
        // {"a":"x","b":"y", becomes {"a":"x","b":"y" before the brace is added.
        json = json.substring(0, json.length()-1);
        json += "}";
        WLog.i(TAG, "getDeviceInfo end: "+json);
        return json;
    }

    //返回本地缓存的 phone、token、userKey 等用户信息
    @JavascriptInterface
    public String getUserInfo() {
        WLog.i(TAG, "getUserInfo");
        Map<String, String> map = new HashMap<>();
        map.put("phone", AuthSDK.getInstance().getValue("phone"));
        map.put("token", AuthSDK.getInstance().getValue("token"));
        map.put("userKey", AuthSDK.getInstance().getValue("userKey"));
        // The profile fields are read from the config file rather than from the auth SDK, matching
        // where setUserInfo stores them.
        map.put(HEADURL, ConfigUtils.getString(mContext, CFG_FILE, HEADURL));
        map.put(LOGINTYPE, ConfigUtils.getString(mContext, CFG_FILE, LOGINTYPE));
        map.put(EXPAND, ConfigUtils.getString(mContext, CFG_FILE, EXPAND));
        String json = "{";
        for(String key : map.keySet()) {
            json += JSONObject.quote(key) + ":" + JSONObject.quote(map.get(key)) + ",";
        }
        json = json.substring(0, json.length()-1);
        json += "}";
        WLog.i(TAG, "getUserInfo end");
        return json;
    }

    //保存用户信息
    @JavascriptInterface
    public void setUserInfo(String jsondata) {
        WLog.i(TAG, "setUserInfo");
        String phone = "", token = "", userKey = "", headUrl = "", loginType = "", expand = "";
        try {
            JSONObject obj = new JSONObject(jsondata);
            phone = obj.optString("phone", "");
            // token and userKey are required. If either is missing, getString throws before any
            // save runs, so {"token":"t"} stores nothing. The other fields default to "".
            token = obj.getString("token");
            userKey = obj.getString("userKey");
            headUrl = obj.optString(HEADURL, "");
            loginType = obj.optString(LOGINTYPE, "");
            expand = obj.optString(EXPAND, "");

            // Saves run only after every field parsed, so a malformed input never leaves the two
            // stores partly updated.
            AuthSDK.getInstance().saveValue("phone", phone);
            AuthSDK.getInstance().saveValue("token", token);
            AuthSDK.getInstance().saveValue("userKey", userKey);
            ConfigUtils.saveData(mContext, CFG_FILE, HEADURL, headUrl);
            ConfigUtils.saveData(mContext, CFG_FILE, LOGINTYPE, loginType);
            ConfigUtils.saveData(mContext, CFG_FILE, EXPAND, expand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WLog.i(TAG, "setUserInfo end");
    }

    @JavascriptInterface
    public boolean OnError(int code, String msg) {
        WLog.i(TAG, "OnError");
        // Code 1 starts an asynchronous device login and returns true. Codes 2 and 3, and any
        // other code, return false without doing anything.
        switch(code) {
            case 1:
                try {
                    AuthSDK.getInstance().deviceLogin(new AuthListener() {
                        @Override
                        public void result(int code, String msg, Object obj) {
                            // Only a result code of 0 is logged, and other outcomes are ignored.
                            if(code==0) {
                                WLog.i(TAG, "login success!!!!!");
                            }
                        }
                    });
                } catch (IllegalStateException e) {
                    // The method still returns true when the login cannot start.
                    e.printStackTrace();
                }
                break;
            case 2:
                return false;
            case 3:
                return false;
            default:
                return false;
        }
        return true;
    }

    public interface LoginStateListener {
        void onLogStatus(boolean success);
    }

}
