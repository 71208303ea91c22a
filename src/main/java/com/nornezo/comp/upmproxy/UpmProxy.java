/*
 * Wraps the AuthSDK singleton for device login, price and order queries, and the user credentials
 * it stores. Results come back through listener interfaces, and SDK return codes are mapped to the
 * USER_ERROR and ORDER constants; in the price, plan and token-renewal callbacks, SDK code 601
 * becomes USER_ERROR_TOKEN_INVALID. The two price queries first log the device in when it is not
 * yet logged in, then call themselves again. registerDivice chains into authDevice. The key-value
 * methods read and write the same AuthSDK store that holds tvid, userKey, token and phone.
 */
package com.nornezo.comp.upmproxy;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.authsdk.AuthListener;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.PriceInfo;
import com.nornezo.base.model.OrderPlan;
import com.nornezo.module.log.WLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpmProxy {
    private static final String tag = "UpmProxy";

    public static final String KEY_TVID = "tvid";
    public static final String KEY_DEVICEID = "deviceId";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_USERKEY = "userKey";
    public static final String KEY_TOKEN = "token";

    /**
     * Error codes given to listeners; raw SDK codes are translated into these and never passed on
     * directly.
     */
    public static final int USER_ERROR_NONE = 0;
    public static final int USER_ERROR_UNKNOWN = -1;
    public static final int USER_ERROR_REMOTE = -2;
    public static final int USER_ERROR_TOKEN_INVALID = -3;

    /**
     * Order states reported by queryProductOrderStatus.
     */
    public static final int ORDER_PAY_OK = 0;
    public static final int ORDER_PAY_WAITING = 1;
    public static final int ORDER_PAY_NO = 2;

    public interface onOperationListener {
        void onOperationResult(int errCode, String errMsg);
    }

    public interface onQueryPriceListener {
        void onPriceResult(int errCode, String errMsg, String resourceId, int price, long restTime);
    }

    public interface onQueryOrderPlanListener {
        void onQueryOrderPlan(int errCode, String errMsg, OrderPlan plan);
    }

    public interface onQueryOrderStatusListener {
        void onQueryOrderStatus(int errCode, String errMsg, int status);
    }

    private Context mContext;

    public UpmProxy(Context context) {
        mContext = context;
    }

    public boolean isAuthed() {
        return AuthSDK.getInstance().isDeviceLogin();
    }

    /**
     * A user counts as logged in only while a non-empty userKey is stored; thirdUserLogout writes
     * "", so this then returns false.
     */
    public boolean isUserLogged() {
        String userKey = getValue(KEY_USERKEY);
        return !TextUtils.isEmpty(userKey);
    }

    /**
     * On a successful registration this goes straight on to authDevice, so the listener receives
     * the login result rather than the registration result; a failed registration reports -1 with
     * the SDK message.
     */
    public void registerDivice(final onOperationListener listener) throws IllegalStateException {
        if (!AuthSDK.getInstance().isInited()) {
            throw new IllegalStateException("please init module first!");
        }

        AuthSDK.getInstance().deviceRegister(new AuthListener() {
            @Override
            public void result(int ret, String msg, Object data) {
                if (ret == 0) {
                    authDevice(listener);
                } else {
                    listener.onOperationResult(-1, msg);
                    WLog.w(tag, "registerDivice failed: ret=" + ret + ";msg=" + msg);
                }
            }
        });
    }

    public void authDevice(final onOperationListener listener) throws IllegalStateException {
        if (!AuthSDK.getInstance().isInited()) {
            throw new IllegalStateException("please init module first!");
        }

        // Any nonzero SDK code becomes -1, equal to USER_ERROR_UNKNOWN, with the SDK message.
        AuthSDK.getInstance().deviceLogin(new AuthListener() {
            @Override
            public void result(int ret, String msg, Object data) {
                if (ret == 0) {
                    listener.onOperationResult(0, null);
                } else {
                    listener.onOperationResult(-1, msg);
                    WLog.w(tag, "authDevice failed: ret=" + ret + ";msg=" + msg);
                }
            }
        });
    }

    public void queryPrice(final String resourceId, final String resourceName, final int orderType, final onQueryPriceListener listener) throws IllegalStateException {
        if (!isAuthed()) {
            // authDevice reports only 0 or -1, so on a failed login the listener gets -1, the
            // message and the caller's resourceId, with price -1. It throws IllegalStateException
            // when the SDK is not initialised, and only on this path.
            authDevice(new onOperationListener() {
                @Override
                public void onOperationResult(int ret, String msg) {
                    if (ret == USER_ERROR_NONE) {
                        queryPrice(resourceId, resourceName, orderType, listener);
                    } else {
                        listener.onPriceResult(ret, msg, resourceId, -1, 0);
                        WLog.w(tag, "queryPrice failed: ret=" + ret + ";msg=" + msg);
                    }
                }
            });

            return;
        }

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("siteId", AuthSDK.getInstance().getValue("siteId"));
        data.put("resourceId", resourceId);
        data.put("resourceName", resourceName);
        data.put("orderType", orderType);

        AuthSDK.getInstance().queryPrice(data, new AuthListener() {
            @Override
            public void result(int ret, String msg, Object data) {
                if (ret == 0) {
                    PriceInfo price = (PriceInfo)data;
                    // On success errMsg carries the original price as text: an mOriginalPrice of
                    // 500 arrives as "500", beside the current mPrice and the remaining time.
                    listener.onPriceResult(USER_ERROR_NONE, "" + price.mOriginalPrice, price.mResourceId, price.mPrice, price.mRestTime);
                } else {
                    // On any failure the resourceId passed back is null and the price is -1.
                    if (ret == 601) {
                        listener.onPriceResult(USER_ERROR_TOKEN_INVALID, msg, null, -1, 0);
                    } else {
                        listener.onPriceResult(USER_ERROR_UNKNOWN, msg, null, -1, 0);
                    }

                    WLog.w(tag, "queryPrice failed: ret=" + ret + ";msg=" + msg);
                }
            }
        });
    }

    public void queryPlanPrice(final String planId, final String planName, final onQueryPriceListener listener) throws IllegalStateException {
        if (!isAuthed()) {
            authDevice(new onOperationListener() {
                @Override
                public void onOperationResult(int ret, String msg) {
                    if (ret == USER_ERROR_NONE) {
                        queryPlanPrice(planId, planName, listener);
                    } else {
                        listener.onPriceResult(ret, msg, planId, -1, 0);
                        WLog.w(tag, "queryPlanPrice failed: ret=" + ret + ";msg=" + msg);
                    }
                }
            });

            return;
        }

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("planId", planId);
        data.put("planName", planName);

        AuthSDK.getInstance().queryPlanPrice(data, new AuthListener() {
            @Override
            public void result(int ret, String msg, Object data) {
                if (ret == 0) {
                    PriceInfo price = (PriceInfo)data;
                    // Unlike queryPrice, the success result has a null errMsg and returns the plan
                    // id in the resourceId slot.
                    listener.onPriceResult(USER_ERROR_NONE, null, price.mPlanId, price.mPrice, price.mRestTime);
                } else {
                    if (ret == 601) {
                        listener.onPriceResult(USER_ERROR_TOKEN_INVALID, msg, null, -1, 0);
                    } else {
                        listener.onPriceResult(USER_ERROR_UNKNOWN, msg, null, -1, 0);
                    }

                    WLog.w(tag, "queryPlanPrice failed: ret=" + ret + ";msg=" + msg);
                }
            }
        });
    }

    public void queryOrderPlan(final onQueryOrderPlanListener listener) throws IllegalStateException {
        if (!AuthSDK.getInstance().isInited()) {
            throw new IllegalStateException("please init module first!");
        }

        Map<String, Object> data = new HashMap<String, Object>();
        // An empty parameter map is sent. Success needs ret 0 and a byte array payload, which is
        // decoded with the platform default charset and parsed as JSON.
        AuthSDK.getInstance().queryOrderPlan(data, new AuthListener() {
            @Override
            public void result(int ret, String msg, Object data) {
                try {
                    OrderPlan plan = new OrderPlan();
                    if (ret == 0 && data != null && (data instanceof byte[])) {
                        String temp = new String((byte[]) data);
                        JSONObject json = new JSONObject(temp);
                        plan.createFrom(json);
                        // The plan is stamped with the stored userKey, so it belongs to whoever is
                        // logged in when the response arrives.
                        plan.userId = getValue(KEY_USERKEY);
                        listener.onQueryOrderPlan(USER_ERROR_NONE, msg, plan);
                        return;
                    } else if (ret == 601) {
                        listener.onQueryOrderPlan(USER_ERROR_TOKEN_INVALID, msg, null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached by any other ret, by a ret of 0 without a byte array, and by decoding or
                // parsing exceptions.
                listener.onQueryOrderPlan(USER_ERROR_UNKNOWN, msg, null);
            }
        });
    }

    public void queryProductOrderStatus(String orderId, final onQueryOrderStatusListener listener) throws IllegalStateException {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("bizId", orderId);
        AuthSDK.getInstance().queryOrderStatus(data, new AuthListener() {
            @Override
            public void result(int ret, String msg, Object data) {
                // The result depends on the Integer payload first; ret is only consulted for
                // states other than 0, 519 and 212.
                if (data != null && (data instanceof Integer)) {
                    int payState = (Integer)data;
                    // Payload states 0 and 519 both mean paid, and 212 means waiting for payment;
                    // for example, payload 212 gives ORDER_PAY_WAITING with errCode
                    // USER_ERROR_NONE.
                    if (payState == 0 || payState == 519) {
                        listener.onQueryOrderStatus(USER_ERROR_NONE, null, ORDER_PAY_OK);
                    } else if (payState == 212) {// 待支付
                        listener.onQueryOrderStatus(USER_ERROR_NONE, null, ORDER_PAY_WAITING);
                    } else {
                        if (ret == 601) {// token验证失败
                            listener.onQueryOrderStatus(USER_ERROR_TOKEN_INVALID, null, ORDER_PAY_NO);
                        } else {
                            listener.onQueryOrderStatus(USER_ERROR_NONE, null, ORDER_PAY_NO);
                        }
                    }
                } else {
                    // Without an Integer payload the order is reported unpaid with
                    // USER_ERROR_NONE, and the SDK message is passed on.
                    listener.onQueryOrderStatus(USER_ERROR_NONE, msg, ORDER_PAY_NO);
                }
            }
        });
    }

    //------------ kv  start ---------------
    public String getValue(String key) {
        // These are the keys that DialogPay also reads when it builds the payment URL.
        return AuthSDK.getInstance().getValue(key);
    }

    public void saveValue(String key, String value) {
        AuthSDK.getInstance().saveValue(key, value);
    }
    // ------------- kv  end ---------------

    // -------------- third user   start ----------------------------
    public void thirdUserLogin(String userKey, String token, String phone) {
        saveValue(UpmProxy.KEY_PHONE, phone);
        saveValue(UpmProxy.KEY_TOKEN, token);
        // userKey is written last; isUserLogged depends on it alone, so the user counts as logged
        // in only once all three values are saved.
        saveValue(UpmProxy.KEY_USERKEY, userKey);
    }

    public void thirdUserLogout() {
        Map<String, Object> param = new HashMap<String, Object>();
        // The SDK logout result is ignored, and the local credentials below are cleared at once,
        // whatever the remote outcome.
        AuthSDK.getInstance().userLogout(param, new AuthListener() {
            @Override
            public void result(int ret, String msg, Object data) {
            }
        });

        saveValue(UpmProxy.KEY_PHONE, "");
        saveValue(UpmProxy.KEY_TOKEN, "");
        saveValue(UpmProxy.KEY_USERKEY, "");
    }

    public void reletToken(final onOperationListener listener) throws IllegalStateException {
        if (!AuthSDK.getInstance().isInited()) {
            throw new IllegalStateException("please init module first!");
        }

        Map<String, Object> param = new HashMap<String, Object>();
        AuthSDK.getInstance().reletToken(param, new AuthListener() {
            @Override
            public void result(int ret, String msg, Object data) {
                // Codes 0 and 120 count as success, and 12, 121 and 122 as an invalid token; no
                // message is passed to the listener in any case.
                if (ret == 0 || ret == 120) {
                    listener.onOperationResult(USER_ERROR_NONE, null);
                } else if (ret == 12 || ret == 121 || ret == 122) {
                    listener.onOperationResult(USER_ERROR_TOKEN_INVALID, null);
                } else {
                    listener.onOperationResult(USER_ERROR_UNKNOWN, null);
                }
            }
        });
    }
    // -------------- third user   end ----------------------------
}
