/*
 * Client for a device and user account service. It registers the device, logs it in, and then
 * sends user, payment and play requests to the URLs in AuthConfig, reporting each outcome through
 * an AuthListener. Identity values such as tvid, mac, deviceId, userKey and token are kept in
 * DataUtils storage, with an in-memory copy in valueCache; getValue reads them and saveValue
 * writes them. init must run first. register gets the tvid source on a background AsyncTask (a
 * license or the CPU serial) and then posts device data to obtain a deviceId, and login reads the
 * server's encryption version and public key into a BodyCipher. Most other methods merge stored
 * identity fields into the caller's map, serialize and possibly encrypt it with buildPostBody, and
 * map the server's code to listener results: 0 for success, the transport code when the fetch
 * fails, 604 for a rejected code and 3 for an unparseable reply.
 */
package com.nornezo.authsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zalveno.utils.RsaPublicKeyCipher;
import com.nornezo.authsdk.entity.OrderPlanList;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.http.IDecryptInterface;
import com.nornezo.module.log.WLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.nornezo.tools.DataUtils;
import net.nornezo.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Holds the state that all request methods share: the config set by init, the encryption version
 * and public key, the cipher built from that key, the login flag and the Android context.
 */
public class UpmImpl implements IUpmInterface {
    final static private String logTag = "UpmImpl";

    /**
     * Stays null until init runs. Every request reads URLs, siteId or tvidPre from it, and
     * getValue reads it for "siteId" and for the default tvid, so calling anything before init
     * fails with a NullPointerException.
     */
    private AuthConfig config = null;
    /**
     * Static, so it is shared by all instances. CpuSerialTask writes it on the main thread just
     * before calling requestRegister, which then reads it into the register body. The license path
     * never sets it, so that path sends whatever an earlier task left here, or null if no task has
     * run.
     */
    private static String cpuSerial;
    /**
     * In-memory copy of DataUtils entries. getValue fills an entry on its first read and saveValue
     * replaces it. A deviceId is filed under the current tvid string rather than under "deviceId",
     * so each tvid has its own entry.
     */
    private HashMap<String, String> valueCache = new HashMap<String, String>();

    /**
     * Stays 0 until login succeeds, setmEncryVersion is called, or loadEncryVersion restores it
     * from storage. Its value is sent as the "V" header. A value above 0 means login also
     * delivered a public key.
     */
    private int encryVersion = 0;
    /**
     * Base64 text of the server public key. It is replaced by setmPublicKey and by a successful
     * login with encryptV above 0.
     */
    private String publicKey = "";

    @Override
    public int getmEncryVersion() {
        return encryVersion;
    }

    /**
     * Returns null until a key is known: after login with encryptV above 0, after setmPublicKey,
     * or after buildPostBody builds the cipher lazily from a stored "publicKey".
     */
    @Override
    public BodyCipher getEncryptImpl() {
        return cipher;
    }

    /**
     * Sets only the field and does not persist it. loadEncryVersion leaves any value other than 0
     * alone, so a value set here holds until login overwrites it.
     */
    @Override
    public void setmEncryVersion(int encryVersion) {
        this.encryVersion = encryVersion;
    }

    @Override
    public String getmPublicKey() {
        return publicKey;
    }

    @Override
    public void setmPublicKey(String publicKey) {
        this.publicKey = publicKey;
        // Rebuilding the cipher here makes the next buildPostBody encrypt with the new key. The
        // key is not saved, so it does not survive a restart the way a key received at login does.
        cipher = new BodyCipher(this.publicKey);
    }

    /**
     * Wraps the Base64-decoded public key. buildPostBody uses encrypt on request bodies, and the
     * instance is handed to the fetch module as its IDecryptInterface for response bodies.
     */
    class BodyCipher implements IDecryptInterface {
        private byte[] key;

        public BodyCipher(String key) {
            // Malformed Base64 makes Android's Base64.decode throw, and the exception leaves this
            // constructor, so callers that build a cipher from a received key must expect it.
            this.key = Base64.decode(key, Base64.DEFAULT);
        }

        /**
         * The headers are ignored. Any failure, including a bad UTF-8 conversion, is printed and
         * turned into a null return instead of an exception.
         */
        public String decrypt(Map<String, String> headers, byte[] body) {
            String result = null;
            try {
                result = new String(RsaPublicKeyCipher.decrypt(body, key),
                        "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * result starts as the input, so if encryption throws, the caller gets the unencrypted
         * bytes back and the request is sent in plaintext.
         */
        public byte[] encrypt(byte[] body) {
            byte[] result =  body;
            try {
                result = RsaPublicKeyCipher.encrypt(body, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * The reference is read when each fetch call is made, so replacing the cipher later does not
     * change requests already handed to the fetch module.
     */
    private BodyCipher cipher;

    /**
     * Only a successful login sets this to true, and nothing in this class sets it back.
     * queryPrice and queryPlanPrice log in first when it is false.
     */
    private boolean loggedIn = false;

    private Context context;

    /**
     * The most recent registration task. startCpuTask cancels it before starting a new one.
     */
    CpuSerialTask cpuTask;

    @Override
    public void init(Context context, AuthConfig config) {
        // The context must be set before the fetch module is initialised and before any getValue
        // or saveValue call, because both reach DataUtils through it.
        setContext(context);
        this.config = config;
        UPMDataFetchModule.getInstance().init(getContext());
        // mac is stored before tvid is read, because the default tvid built by getValue is tvidPre
        // followed by the stored mac.
        saveValue("mac", Tools.getMacAddress(getContext()));

        // If nothing is stored, getValue returns tvidPre plus mac, which always starts with the
        // prefix, so only a stored tvid from a different prefix clears the cache. Example: stored
        // "B7xyz" with tvidPre "A1" clears everything; stored "A1xyz" does not.
        String oldTvId = getValue("tvid");
        if (!TextUtils.isEmpty(oldTvId) && !oldTvId.startsWith(this.config.tvidPre)) {
            WLog.d(logTag, "clear cache for tvid changed");
            clearCache();
        }
    }

    /**
     * Goes through saveValue, so tvid is reset to tvidPre plus mac rather than to an empty string.
     * Because tvid is reset first, the deviceId line clears the entry keyed by the new tvid.
     */
    private void clearCache() {
        saveValue("tvid", "");
        saveValue("deviceId", "");
        saveValue("phone", "");
        saveValue("passwd", "");
        saveValue("userKey", "");
        saveValue("token", "");
        saveValue("encryptV", "");
        saveValue("publicKey", "");
        saveValue("expireTime", "");
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean isLogin() {
        return loggedIn;
    }

    /**
     * Lookup order: deviceId is resolved through the current tvid, siteId comes straight from
     * config, and other keys come from valueCache or else DataUtils. The result is never null; a
     * missing value comes back as "" (or the default, for tvid).
     */
    @Override
    public String getValue(String key) {
        String val = "";

        // The deviceId is read under the tvid string as its key, so switching tvid makes the
        // device look unregistered until register stores a new id.
        if (key.equals("deviceId")) {
            String tvId = getValue("tvid");
            if (valueCache.containsKey("" + tvId)) {
                return valueCache.get(tvId);
            }
            // The empty result is cached too, so later reads of an unregistered deviceId skip
            // storage until saveValue writes an entry for this tvid.
            val = DataUtils.load(getContext(), tvId);
            if (TextUtils.isEmpty(val)) {
                val = "";
            }
            valueCache.put(tvId, val);
            return val;
        }
        // siteId is never stored or cached. Calling saveValue with "siteId" writes an entry that
        // this method never reads.
        if(key.equals("siteId")){
            return config.siteId;
        }

        if (valueCache.containsKey(key)) {
            return valueCache.get(key);
        }

        // An empty stored value is normalised to "" so callers can compare with "" and
        // TextUtils.isEmpty alike.
        val = DataUtils.load(getContext(), key);
        if (TextUtils.isEmpty(val)) {
            if (key.equals("tvid")) {
                //当本地tvid为空的情况下，tvid默认等于tvidPre+地址mac
                val = config.tvidPre + getValue("mac");
            } else {
                val = "";
            }

        }
        // The default tvid is cached but not written to storage here. It is first persisted by
        // saveValue, for example in buildRegisterBody. Example: tvidPre "A1" and mac "00:11" give
        // "A100:11".
        valueCache.put(key, val);
        return val;
    }

    /**
     * Dropping the entry first makes the mac lookup below, and any getValue call made while
     * saving, read fresh data. An empty or null value becomes "", except that tvid becomes tvidPre
     * plus mac, so tvid is never stored empty.
     */
    @Override
    public void saveValue(String key, String value) {
        valueCache.remove(key);
        if (TextUtils.isEmpty(value)) {
            if (key.equals("tvid")) {
                //当本地tvid为空的情况下，tvid默认等于tvidPre+地址mac
                value = config.tvidPre + getValue("mac");
            } else {
                value = "";
            }
        }
        // A deviceId is stored under the current tvid as key in both the cache and storage. It is
        // then bound to whatever tvid is saved at that moment, so tvid must be saved before
        // deviceId, as requestRegister does.
        if (key.equals("deviceId")) {
            valueCache.put("" + getValue("tvid"), value);
            DataUtils.save(getContext(), getValue("tvid"), value);
            return;
        }

        valueCache.put(key, value);
        DataUtils.save(getContext(), key, value);
    }

    @Override
    public boolean isRegister() {
        // True only when a non-empty deviceId exists for the current tvid; a cleared or changed
        // tvid makes it false.
        return !"".equals(this.getValue("deviceId"));
    }

    @Override
    public void register(final AuthListener listener) {
        // these two prefixes obtain the tvid from a license instead of the cpu serial
        if (config.tvidPre.equals("030186041")
                || config.tvidPre.equals("030186001")
                ) {
            // The license path saves tvid as tvidPre plus the license before registering. The
            // other path keeps the stored or default tvid and adds the CPU serial to the register
            // body.
            requestLicense(listener);
        } else {
            startCpuTask(listener);
        }

    }

    /**
     * Cancelling with AsyncTask.cancel means the old task's onPostExecute is not run, so only the
     * newest task's listener gets a registration result.
     */
    private void startCpuTask(AuthListener listener) {
        if (cpuTask != null) {
            cpuTask.cancel(true);
            cpuTask = null;
        }
        // execute returns the same task, so the cast only restores the subclass type for the
        // field.
        cpuTask = (CpuSerialTask) new CpuSerialTask(listener).execute();
    }

    /**
     * Splits registration so the CPU serial is read on a worker thread, while the static field
     * write and the register request start from onPostExecute on the main thread.
     */
    class CpuSerialTask extends AsyncTask<Object, Object, String> {
        AuthListener listener;

        public CpuSerialTask(AuthListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            return fetchCpuSerial(params);
        }

        @Override
        protected void onPostExecute(String cpuSerialStr) {
            applyCpuSerial(cpuSerialStr);
        }

        /**
         * Runs on the AsyncTask worker thread; params are passed through but not used.
         */
        protected String fetchCpuSerial(Object... params) {
            Log.d("echo", "启动获cpu信息的task=========");
            return Tools.getCPUSerial();
        }

        /**
         * Runs on the main thread after the serial is read. The static field must be set before
         * requestRegister, because that call reads it to build the body.
         */
        protected void applyCpuSerial(String cpuSerial) {
            UpmImpl.cpuSerial = cpuSerial;
            Log.d("echo", "获cpu信息的task结束======");

            // Registration result reaches the caller's listener only from the network callback
            // below, never from this task.
            requestRegister(listener);
        }
    }

    /**
     * Headers carry the message id and version "0". The body is built synchronously before the
     * post, and building it also persists tvid. Only code 0 or 130 stores a deviceId; 131 maps to
     * 605, other codes to 604, and a JSON error to 3.
     */
    private void requestRegister(final AuthListener listener) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101001");
        headers.put("V", "0");
        headers.put("Content-Type", "application/json");

        // No cipher is passed, so the reply is read as plain JSON and the register body is never
        // encrypted. If buildRegisterBody fails, it returns null and a null body is posted.
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers, UpmImpl.this.buildRegisterBody(null,cpuSerial), -1,
                new DataFetchListener.JsonListener() {
                    @Override
                    public void onJsonGet(int ret, String msg, JSONObject json) {
                        if (json != null)
                            WLog.d(logTag, "register device: " + json.toString());
                        // A transport failure is passed on with its own code and message, before
                        // the JSON is looked at.
                        if (ret != 0) {
                            listener.result(ret, msg, null);
                            return;
                        }

                        try {
                            int code = json.getInt("code");
                            String description = json.optString("description");
                            // Codes 0 and 130 are handled alike. Example: code 130 with deviceId
                            // "D9" saves "D9" under the current tvid and reports result 0 with the
                            // server's description.
                            if (code == 0 || code == 130) {
                                String deviceId = json.getString("deviceId");
                                UpmImpl.this.saveValue("deviceId", deviceId);
                                listener.result(0, description, null);
                            }else if(code ==131){
                                // The message is the code in parentheses followed by the
                                // description. Example: code 131 with description "x" reports 605
                                // with "(错误码: 131)x".
                                listener.result(605, "(错误码: " + code + ")"+description,
                                        null);
                            } else {
                                listener.result(604, "(错误码: " + code + ")"+description,
                                        null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            WLog.e(logTag,"register device parse exception: " + e.toString());
                            // Any JSON shape problem, such as a missing deviceId on a success
                            // code, is reported as 3 with no message.
                            listener.result(3, null, null);
                        }
                    }
                });
    }

    @Override
    public void login(final AuthListener listener) {
        // A blank prefix is rejected before any network work, because tvid values and the license
        // choice depend on it.
        if (config.tvidPre == null || "".equals(config.tvidPre.trim())) {
            Log.e(logTag, "login failed, tvidPre is null");
            listener.result(602, null, null);
            return;
        }

        // An unregistered device is registered instead and the login request is not sent, so the
        // listener receives the register outcome and loggedIn stays false. A second login call is
        // needed after a successful registration.
        if (!UpmImpl.this.isRegister()) {
            UpmImpl.this.register(listener);
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101002");
        headers.put("V", "0");
        headers.put("Content-Type", "application/json");
        // The login body is built by buildLoginBody, is never encrypted, and no cipher is given
        // for the reply, so login works before any key is known.
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers, UpmImpl.this.buildLoginBody(null), -1,
                new DataFetchListener.JsonListener() {
                    @Override
                    public void onJsonGet(int ret, String msg, JSONObject json) {
                        if (ret != 0) {
                            listener.result(ret, msg, null);
                            return;
                        }

                        try {
                            int code = json.getInt("code");
                            String description = json.optString("description");
                            if (code == 0) {
                                // getInt throws if encryptV is missing, which ends in result 3
                                // with loggedIn unchanged.
                                encryVersion = json.getInt("encryptV");
                                // With encryptV 0, any previous cipher and stored publicKey are
                                // kept, and later bodies are still encrypted with them.
                                if(encryVersion > 0){
                                    publicKey = json.getString("publicKey");
                                    cipher = new BodyCipher(publicKey);
                                    UpmImpl.this.saveValue("publicKey",publicKey);
                                }
                                // Persisting the version lets loadEncryVersion restore the "V"
                                // header after a restart without logging in again.
                                UpmImpl.this.saveValue("encryptV",""+encryVersion);
                                // The flag is set only after key and version are stored, so
                                // queryPrice retries after login find the cipher ready.
                                loggedIn = true;
                                listener.result(0, description, null);
                            }else if(code == 131){
                                listener.result(605, "(错误码: " + code + ")"+description,
                                        null);
                            } else {
                                listener.result(604, "(错误码: " + code + ")" + description,
                                        null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            WLog.e(logTag,"login parse exception: " + e.toString());
                            listener.result(3, null, null);
                        }
                    }
                });
    }

    /**
     * Needs params, listener and a stored deviceId, otherwise it throws at once instead of calling
     * the listener. It adds tvId and deviceId to the caller's map, overwriting entries of the same
     * name. On success the listener gets the reply JSON as UTF-8 bytes; on a rejected code it gets
     * the JSONObject.
     */
    @Override
    public void getVerifyCode(Map<String, Object> params,  final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        // Runs before the headers so that "V" reflects a stored version when the field is still 0
        // after a restart.
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101003");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"getVerifyCode failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        // The success branch passes the transport msg rather than
                                        // the server description.
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WLog.e(logTag,"getVerifyCode parse exception: " + e.toString());
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);

    }

    /**
     * Same preconditions as getVerifyCode. It also stores the phone and password before sending,
     * then adds tvId, deviceId, mac and siteId. On success it stores userKey, token and expireTime
     * and returns only the expiry, as JSON bytes.
     */
    @Override
    public void userRegisterAndLogin(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101004");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        // saveValue updates both cache and storage for phone. The password below is written
        // straight to DataUtils, so valueCache is not updated for "passwd".
        saveValue("phone", (String) params.get("phone"));
        try {
            // A failure to store the password is only printed; the request still goes out.
            DataUtils.save(getContext(), "passwd", (String) params.get("passwd"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("siteId",config.siteId);
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if (ret != 0) {
                                    WLog.e(logTag,"userRegisterAndLogin failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        // getString and getInt throw on missing fields, so a
                                        // success code without userKey, token or expireTime ends
                                        // as result 3 and nothing is saved, because the saves come
                                        // after all three reads.
                                        String userKey = json.getString("userKey");
                                        String token = json.getString("token");
                                        int expireTime = json.getInt("expireTime");
                                        UpmImpl.this.saveValue("userKey", userKey);
                                        UpmImpl.this.saveValue("token", token);
                                        UpmImpl.this.saveValue("expireTime", String.valueOf(expireTime));

                                        // The payload holds only the expiry. Example: expireTime
                                        // 3600 gives the UTF-8 bytes of {"expireTime":3600}.
                                        listener.result(0, msg, new JSONStringer().object()
                                                .key("expireTime").value(expireTime)
                                                .endObject().toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     *
     * @param params
     * with "accountType", "account" and "passwd"
     * @param listener
     */
    @Override
    public void userRegisterAndLoginByAccount(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101015");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        saveValue("account", (String) params.get("account"));
        saveValue("passwd", (String) params.get("passwd"));
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("siteId",config.siteId);
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if (ret != 0) {
                                    WLog.e(logTag,"userRegisterAndLoginByAccount failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    // A missing code becomes -1, which falls into the 604 branch
                                    // as "(错误码: -1)" plus the description.
                                    int code = json.optInt("code", -1);
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        String userKey = json.optString("userKey");
                                        String token = json.optString("token");
                                        int expireTime = json.optInt("expireTime");
                                        // Empty userKey or token values from the reply do not
                                        // overwrite stored ones.
                                        if (!TextUtils.isEmpty(userKey)) {
                                            UpmImpl.this.saveValue("userKey", userKey);
                                        }
                                        if (!TextUtils.isEmpty(token)) {
                                            UpmImpl.this.saveValue("token", token);
                                        }
                                        // expireTime is saved even when absent from the reply, in
                                        // which case optInt gives 0 and "0" is stored.
                                        UpmImpl.this.saveValue("expireTime", String.valueOf(expireTime));
                                        listener.result(0, msg, json.toString());
                                        return;
                                    }else if(code == 104){
                                        // code 104: fall back to logging in with the account
                                        Map<String, Object> loginParams = new HashMap<String, Object>();
                                        // Only the three login fields are copied.
                                        // userLoginByAccount adds tvId, deviceId, mac and siteId
                                        // itself, and the caller receives a single result, from
                                        // that second request.
                                        loginParams.put("account",params.get("account"));
                                        loginParams.put("accountType",params.get("accountType"));
                                        loginParams.put("passwd",params.get("passwd"));
                                        UpmImpl.this.userLoginByAccount(loginParams,listener);
                                    } else {
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                }
                            }
                        }, cipher);
    }
    /**
     *
     * @param params
     * with "accountType", "account" and "passwd"
     * @param listener
     */
    @Override
    public void userLoginByAccount(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1102015");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        saveValue("account", (String) params.get("account"));
        saveValue("passwd", (String) params.get("passwd"));
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("siteId",config.siteId);
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if (ret != 0) {
                                    // The log text names the register method even though this is
                                    // the login path, so log searches should match on that string.
                                    WLog.e(logTag,"userRegisterAndLoginByAccount failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.optInt("code", -1);
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        String userKey = json.optString("userKey");
                                        String token = json.optString("token");
                                        int expireTime = json.optInt("expireTime");

                                        if (!TextUtils.isEmpty(userKey)) {
                                            UpmImpl.this.saveValue("userKey", userKey);
                                        }
                                        if (!TextUtils.isEmpty(token)) {
                                            UpmImpl.this.saveValue("token", token);
                                        }
                                        UpmImpl.this.saveValue("expireTime", String.valueOf(expireTime));

                                        listener.result(0, msg,json.toString());

                                    } else {
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                }
                            }
                        }, cipher);
    }

    /**
     * Phone login. It saves phone and password the same way userRegisterAndLogin does and also
     * sends the stored userKey, which is "" when none exists. Success stores userKey, token and
     * expireTime and returns {"expireTime":n} as UTF-8 bytes.
     */
    @Override
    public void userLogin(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1102005");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        saveValue("phone", (String) params.get("phone"));
        try {
            DataUtils.save(getContext(), "passwd", (String) params.get("passwd"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        // Unlike the register variants, siteId is not added here.
        params.put("userKey", getValue("userKey"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if (ret != 0) {
                                    WLog.e(logTag,"userLogin failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {

                                        // All three reads throw when the field is missing, giving
                                        // result 3 before anything is saved.
                                        String userKey = json.getString("userKey");
                                        String token = json.getString("token");
                                        int expireTime = json.getInt("expireTime");
                                        UpmImpl.this.saveValue("userKey", userKey);
                                        UpmImpl.this.saveValue("token", token);
                                        UpmImpl.this.saveValue("expireTime", String.valueOf(expireTime));

                                        listener.result(0, msg, new JSONStringer().object()
                                                .key("expireTime").value(expireTime)
                                                .endObject().toString().getBytes("utf-8"));
                                    } else   {
                                        WLog.e(logTag,description);

                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                }
                            }
                        }, cipher);
    }

    /**
     * Requires only a registered device, not a stored userKey. The stored userKey and token are
     * sent as they are, possibly "". Success and rejection both pass the reply as a JSONObject.
     */
    @Override
    public void resetPasswd(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101006");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"resetPasswd failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json);
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     * Requires both a deviceId and a userKey, otherwise it throws IllegalStateException. Success
     * passes the reply as a JSONObject, unlike the byte-array payload of the read-style calls.
     */
    @Override
    public void modifyPhone(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101007");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("mac", getValue("mac"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"modifyPhone failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json);
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     * Requires deviceId and userKey. mac is not added. Success passes the reply as UTF-8 bytes of
     * its JSON text.
     */
    @Override
    public void getUserExtInfo(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101009");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"getUserExtInfo failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     * Same fields and checks as getUserExtInfo, but success passes the JSONObject itself rather
     * than bytes.
     */
    @Override
    public void updateUserExtInfo(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1101010");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"updateUserExtInfo failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json);
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     * Requires deviceId and userKey. On success the user session is removed, while deviceId, tvid
     * and loggedIn are kept, so device-level calls still work and user-level calls throw again
     * until a user login.
     */
    @Override
    public void userLogout(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1102008");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("mac", getValue("mac"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"userLogout failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        // Both the cache and the store must be cleared; removing
                                        // only the cache entries would let getValue reload the old
                                        // values from DataUtils.
                                        valueCache.remove("userKey");
                                        valueCache.remove("token");
                                        valueCache.remove("expireTime");

                                        DataUtils.delete(UpmImpl.this.getContext(), "userKey");
                                        DataUtils.delete(UpmImpl.this.getContext(), "token");
                                        DataUtils.delete(UpmImpl.this.getContext(), "expireTime");

                                        listener.result(0, msg, json);
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }
    /**
     * Requires only a deviceId, and deviceId is the only field added to the caller's map. Success
     * passes the reply as UTF-8 bytes.
     */
    @Override
    public void getUserLoginQR(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1102012");
        headers.put("V", ""+encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("deviceId", getValue("deviceId"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"getUserLoginQR failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     * Renews the token when one is stored. With no stored token it reports 0 at once, with null
     * message and payload and without a request, so callers cannot tell that from a renewal.
     */
    @Override
    public void reletToken(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        String token = getValue("token");
        if (token == null || TextUtils.isEmpty(token)) {
            listener.result(0, null, null);
            return;
        }

        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1102016");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("tvId",getValue("tvid"));
        params.put("deviceId", this.getValue("deviceId"));
        params.put("token", this.getValue("token"));
        params.put("userKey", this.getValue("userKey"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.manageUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if (ret != 0) {
                                    WLog.e(logTag,"reletToken failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description", "");

                                    // On success the new userKey and token replace the stored
                                    // ones. expireTime is left as it was, and the listener gets
                                    // null as payload.
                                    if (code == 0) {
                                        //success
                                        String userKey = json.getString("userKey");
                                        String token = json.getString("token");
                                        UpmImpl.this.saveValue("userKey", userKey);
                                        UpmImpl.this.saveValue("token", token);
                                        listener.result(0, msg, null);
                                        return;
                                    }

                                    // other error
                                    listener.result(code, description, json);
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);

    }

    @Override
    public void dCardImport(Map<String, Object> params, final AuthListener listener) {


    }

    /**
     * Sent to payUrl. Requires deviceId and userKey and adds the stored phone, token, tvid and
     * deviceId. The changePs field carries the same stored userKey value. Success passes the reply
     * as UTF-8 bytes.
     */
    @Override
    public void dCardRecharge(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1103005");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("userKey", getValue("userKey"));
        params.put("phone", getValue("phone"));
        params.put("token", getValue("token"));
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("changePs", getValue("userKey"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.payUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"dCardRecharge failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);

    }

    /**
     * Same fields, checks and result handling as dCardRecharge, with its own message id.
     */
    @Override
    public void dCardSystemHandsel(Map<String, Object> params,
                                   final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1103007");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("userKey", getValue("userKey"));
        params.put("phone", getValue("phone"));
        params.put("token", getValue("token"));
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("changePs", getValue("userKey"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.payUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"dCardSystemHandsel failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     * Sent to payUrl with phone, token, userKey and deviceId, without tvId. Success passes the
     * reply as UTF-8 bytes.
     */
    @Override
    public void getCashAccountInfo(Map<String, Object> params,
                                   final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1103003");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("phone", getValue("phone"));
        params.put("token", getValue("token"));
        params.put("userKey", getValue("userKey"));
        params.put("deviceId", getValue("deviceId"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.payUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"getCashAccountInfo failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     * Same fields and result handling as getCashAccountInfo, with its own message id.
     */
    @Override
    public void getConsumeDetail(Map<String, Object> params,
                                 final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1103004");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("phone", getValue("phone"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.payUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"getConsumeDetail failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);

    }

    /**
     * Parses the reply into PriceInfo and passes the resulting ObjectBase. On a fetch failure the
     * payload is null. When not logged in it logs in first and calls itself again only on code 0.
     */
    @Override
    public void queryPrice(final Map<String, Object> params,
                           final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        // On an unregistered device the retry chain runs twice: login registers and reports 0,
        // this method runs again, login now sends the login request, and after that success the
        // query is sent. A non-zero result at any step goes straight to the caller.
        if(!isLogin()){
            login(new AuthListener() {
                @Override
                public void result(int code, String msg, Object result) {
                    if(code ==0){
                        queryPrice(params, listener);
                    }else{
                        listener.result(code,msg,result);
                    }
                }
            });
            return;
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1104011");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("siteId", config.siteId);
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("phone", getValue("phone"));
        // The object variant of the fetch leaves server code handling to the fetch module, so here
        // only ret decides success.
        UPMDataFetchModule.getInstance().fetchObjectPost(config.playUrl, null,
                headers,buildPostBody(params),PriceInfo.class,-1, new DataFetchListener.ObjectListener() {
                            @Override
                            public void onObjectGet(int ret, String msg, ObjectBase obj) {
                                if (ret != 0) {
                                    listener.result(ret, msg,null);
                                    return;
                                }
                                listener.result(0, msg, obj);
                            }
                        }, cipher);

    }

    /**
     * Variant of queryPrice that does not check loggedIn. It instead requires a stored deviceId,
     * encryptV and publicKey from an earlier login, throwing IllegalArgumentException when any is
     * empty, so it can run after a restart without a new login.
     */
    @Override
    public void _queryPrice(Map<String, Object> params,
                            final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空");
        if(TextUtils.isEmpty(getValue("deviceId"))) throw new IllegalArgumentException("参数deviceId为空");
        if(TextUtils.isEmpty(getValue("encryptV"))) throw new IllegalArgumentException("参数encryptV为空");
        if(TextUtils.isEmpty(getValue("publicKey"))) throw new IllegalArgumentException("参数publicKey为空");
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1104011");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("siteId", config.siteId);
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("phone", getValue("phone"));
        UPMDataFetchModule.getInstance().fetchObjectPost(config.playUrl, null,
                headers,buildPostBody(params),PriceInfo.class,-1, new DataFetchListener.ObjectListener() {
                            @Override
                            public void onObjectGet(int ret, String msg, ObjectBase obj) {
                                if (ret != 0) {
                                    listener.result(ret, msg,null);
                                    return;
                                }
                                listener.result(0, msg, obj);
                            }
                        }, cipher);
    }

    /**
     * Same login-then-retry flow and PriceInfo parsing as queryPrice, with its own message id.
     */
    @Override
    public void queryPlanPrice(final Map<String, Object> params,
                           final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if(!isLogin()){
            login(new AuthListener() {
                @Override
                public void result(int code, String msg, Object result) {
                    if(code ==0){
                        queryPlanPrice(params, listener);
                    }else{
                        listener.result(code,msg,result);
                    }
                }
            });
            return;
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1104013");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("siteId", config.siteId);
        params.put("tvId", getValue("tvid"));
        params.put("deviceId", getValue("deviceId"));
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("phone", getValue("phone"));
        UPMDataFetchModule.getInstance().fetchObjectPost(config.playUrl, null,
                headers,buildPostBody(params),PriceInfo.class,-1, new DataFetchListener.ObjectListener() {
                            @Override
                            public void onObjectGet(int ret, String msg, ObjectBase obj) {
                                if (ret != 0) {
                                    listener.result(ret, msg,null);
                                    return;
                                }
                                listener.result(0, msg, obj);
                            }
                        }, cipher);

    }

    /**
     * Reads code and description before looking at ret. A fetch failure still passes the
     * JSONObject, while every other outcome passes the server code as an Integer.
     */
    @Override
    public void queryOrderStatus(Map<String, Object> params,
                                 final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1104020");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("userKey", getValue("userKey"));
        params.put("deviceId", getValue("deviceId"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.playUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                int code = -1;
                                String description = null;
                                try {
                                    // With a null reply and ret 0, code stays -1 and the call
                                    // reports 604.
                                    if(json!=null) {
                                        code = json.getInt("code");
                                        description = json.optString("description");
                                    }
                                    if (ret != 0) {
                                        WLog.e(logTag,"getUserExtInfo failed: " + msg);
                                        listener.result(ret, msg,json);
                                        return;
                                    }
                                    if (code == 0) {
                                        // Example: code 0 gives result 0 with Integer 0; code 7
                                        // gives 604 with "(错误码: 7)" plus the description and
                                        // Integer 7.
                                        listener.result(0, msg, new Integer(code));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                new Integer(code));
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,new Integer(code));
                                    return;
                                }
                            }
                        }, cipher);
    }

    /**
     * Requires only a stored userKey, not a deviceId. Success passes the reply as UTF-8 bytes,
     * which queryIsOrderAllSitePlan relies on when it casts the payload to byte[].
     */
    @Override
    public void queryOrderPlan(Map<String, Object> params,
                               final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空");
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1104015");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("userKey", getValue("userKey"));
        params.put("token", getValue("token"));
        params.put("siteId", config.siteId);
        UPMDataFetchModule.getInstance().fetchJsonPost(config.playUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"queryOrderPlan failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }

    @Override
    @Deprecated
    public void queryIsOrderAllSitePlan(final AuthListener listener) {
        // Without a login or a stored userKey it reports code 0 with false and makes no request.
        if(isLogin()&&UpmImpl.this.getValue("userKey").length()>0) {
            queryOrderPlan(new HashMap<String, Object>(), new AuthListener() {
                @Override
                public void result(int code, String msg, Object result) {
                    boolean queryResult = false;
                    if(code==0) {
                        try {
                            // This cast depends on queryOrderPlan passing byte[] on success; a
                            // rejected code passes a JSONObject instead and skips this block.
                            JSONObject jsonObject = new JSONObject(new String((byte[])result,"utf-8"));
                            JSONArray subscribes = jsonObject.optJSONArray("subscribes");
                            if(subscribes!=null) {
                                // Scanning stops at the first subscription whose adFree is true.
                                // Entries that are not objects are skipped, and a parse error
                                // leaves the answer false while still passing on the original
                                // code.
                                for (int i = 0, len = subscribes.length(); i < len; i++) {
                                    JSONObject subscribe = subscribes.optJSONObject(i);
                                    if (subscribe != null) {
                                        queryResult = subscribe.optBoolean("adFree", false);
                                        if (queryResult) break;
                                    }
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    listener.result(code,msg,queryResult);
                }
            });
        }else{
            listener.result(0,null,false);
        }
    }

    /**
     * Not given params: it builds its own map with userKey and siteId only. It requires deviceId
     * and userKey, and success passes the reply as UTF-8 bytes.
     */
    @Override
    public void verifyUserIsAdFree(final AuthListener listener) {
        if (TextUtils.isEmpty(getValue("deviceId"))) {
            throw new IllegalStateException("未注册设备");
        }
        if (TextUtils.isEmpty(getValue("userKey"))) {
            throw new IllegalStateException("未注册用户");
        }
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1104028");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("userKey", getValue("userKey"));
        params.put("siteId", config.siteId);
        UPMDataFetchModule.getInstance().fetchJsonPost(config.playUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"verifyUserIsAdFree failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);

    }

    @Override
    public String generateClientOrder() {
        // The pattern gives 14 digits down to the second, in the device's default time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        String prefix = f.format(new Date());
        // Result is tvidPre, then the timestamp, then Math.random()*1000 truncated to an int from
        // 0 to 999 without zero padding, so the random part has 1 to 3 digits and the total length
        // varies.
        String outTradeNo = config.tvidPre+prefix+(int)(Math.random() * 1000);

        return outTradeNo;
    }

    /**
     * Writes tvId, deviceId and manufacturer into the caller's map, overwriting entries of those
     * names. The map must be mutable. manufacturer carries tvidPre, not the device maker.
     */
    @Override
    public String buildPayUrl(String url, Map<String, String> queryMap) {
        queryMap.put("tvId", getValue("tvid"));
        queryMap.put("deviceId", getValue("deviceId"));
        queryMap.put("manufacturer", config.tvidPre);
        return HttpRequestModule.composeUri(url, queryMap);
    }

    /**
     * Sent to configUrl without any registration check or added identity fields; params are
     * serialized as given. Success passes the reply as UTF-8 bytes.
     */
    @Override
    public void getConfig(Map<String, Object> params,
                          final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1107001");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        UPMDataFetchModule.getInstance().fetchJsonPost(config.configUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"getConfig failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }



    /**
     * License route to registration. The client is created on the calling thread, getLicense runs
     * on the AsyncTask worker, and saving tvid and registering happen in onPostExecute on the main
     * thread. A failure shows a toast and reports 602.
     */
    private void requestLicense(final AuthListener listener) {
        try{
            com.selnolix.passport.license.LicenseClient licenseManager = new com.selnolix.passport.license.LicenseClient(getContext());
            class LicenseTask extends AsyncTask<com.selnolix.passport.license.LicenseClient,Integer,String>{

                @Override
                protected String doInBackground(com.selnolix.passport.license.LicenseClient... params) {
                    return fetchLicense(params);
                }

                @Override
                protected void onPostExecute(String result) {
                    applyLicense(result);
                }

                protected String fetchLicense(com.selnolix.passport.license.LicenseClient... params) {
                    String license = null;
                    // An empty array or a null client gives a null license, which applyLicense
                    // rejects.
                    if (params.length > 0 && params[0] != null) {
                        license = params[0].getLicense();
                    }
                    return license;
                }

                protected void applyLicense(String license) {
                    // A license that is null or shorter than 2 characters is rejected with a toast
                    // and 602, and no tvid is saved.
                    if(license == null||license.length()<2){
                        Toast.makeText(getContext(),"License获取异常",Toast.LENGTH_LONG).show();
                        listener.result(602,"License获取异常",null);
                        return;
                    }
                    // tvid is saved before requestRegister, because buildRegisterBody reads it and
                    // the deviceId from the reply is stored under it.
                    UpmImpl.this.saveValue("tvid",config.tvidPre + license);
                    UpmImpl.this.requestRegister(listener);
                }
            }
            new LicenseTask().execute(new com.selnolix.passport.license.LicenseClient[]{licenseManager});
        }catch(Exception e){
            Toast.makeText(getContext(),"License获取异常",Toast.LENGTH_LONG).show();
            listener.result(602,"License获取异常",null);
        }
    }

    /**
     * Both parameters are only partly used: params is ignored, and cpuSerial comes from the static
     * field passed by requestRegister. On any exception it logs and returns null, and
     * requestRegister then posts a null body.
     */
    private byte[] buildRegisterBody(Map<String, Object> params, String cpuSerial) {
        JSONStringer info = new JSONStringer();

        try {
            String tvId = getValue("tvid");
            // Same default as getValue, so an unset tvid becomes tvidPre plus mac.
            if (tvId == null || TextUtils.isEmpty(tvId)) {
                tvId = config.tvidPre + getValue("mac");
            }
            String wifiMac = Tools.getWifiMacAddress(getContext());

            // Saving here is what persists a default tvid, so the deviceId from the reply is filed
            // under the same tvid that was sent.
            this.saveValue("tvid", tvId);
            info.object();
            info.key("device").value(android.os.Build.DEVICE);
            info.key("tvId").value(tvId);
            info.key("memSize").value(Tools.getMemSize(getContext()));
            info.key("chip").value(android.os.Build.HARDWARE);
            info.key("wifiMac").value(wifiMac);
            info.key("eth0Mac").value(getValue("mac"));
            info.key("cpuSerial").value(cpuSerial);
            info.key("androidV").value(android.os.Build.VERSION.RELEASE);
            info.key("appName").value(getContext().getApplicationInfo().packageName);
            info.key("appV").value(Tools.getVersion(getContext()));
            info.key("sdkV").value(config.sdkV);
            info.key("manufacturer").value(android.os.Build.MANUFACTURER);
            info.key("registerIp").value(Tools.getLocalIpAddress());
            WLog.d(logTag,info.toString());
            info.endObject();

            // The register body is returned as plain UTF-8 JSON and is never passed through the
            // cipher.
            return info.toString().getBytes("utf-8");
        } catch (Exception e) {
            Log.e(logTag, "build register body error: " + e.toString());
            return null;
        }
    }

    /**
     * Plain JSON with deviceId, tvId, mac and siteId from storage and config. params is ignored,
     * and the body is never encrypted because login must work before a key exists.
     */
    private byte[] buildLoginBody(Map<String, Object> params) {
        JSONStringer info = new JSONStringer();

        try {
            info.object();
            info.key("deviceId").value(getValue("deviceId"));
            info.key("tvId").value(getValue("tvid"));
            info.key("mac").value(getValue("mac"));
            info.key("siteId").value(config.siteId);
            info.endObject();
            return info.toString().getBytes("utf-8");
        } catch (Exception e) {
            Log.e(logTag, "build login body error: " + e.toString());
            return null;
        }
    }
    /**
     * Each map entry becomes a JSON member, in the map's own iteration order. The bytes are
     * encrypted with the current cipher. If there is no cipher but a stored publicKey exists, a
     * cipher is built from it and kept in the field; with neither, plaintext is returned. A null
     * map or any exception gives a null body.
     */
    private byte[] buildPostBody(Map<String, Object> params) {
        if(params == null) return null;
        JSONStringer info = new JSONStringer();

        try {
            info.object();
            for (String key : params.keySet()){
                info.key(key).value(params.get(key));
            }
            info.endObject();
            byte[] result = info.toString().getBytes("utf-8");
            if(cipher!=null){
                return cipher.encrypt(result);
            }else if(!TextUtils.isEmpty(getValue("publicKey"))) {
                cipher = new BodyCipher(getValue("publicKey"));
                return cipher.encrypt(result);
            }
            return result;
        } catch (Exception e) {
            Log.e(logTag, "build post body error: " + e.toString());
            return null;
        }
    }

    /**
     * Adds tvId and siteId, with no registration check, and parses the reply into OrderPlanList.
     * The ObjectBase is passed on success and null on a fetch failure.
     */
    @Override
    public void queryAllOrderPlan(Map<String, Object> params, final AuthListener listener) {
        if (params == null || listener == null)
            throw new IllegalArgumentException("参数或回调为空	");

        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1104022");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("tvId", getValue("tvid"));
        params.put("siteId", config.siteId);
        UPMDataFetchModule.getInstance().fetchObjectPost(config.playUrl, null,
                headers, buildPostBody(params), OrderPlanList.class, -1, new DataFetchListener.ObjectListener() {
                    @Override
                    public void onObjectGet(int ret, String msg, ObjectBase objectBase) {
                        if (ret != 0) {
                            listener.result(ret, msg, null);
                            return;
                        }
                        listener.result(0, msg, objectBase);
                    }
                }, cipher);
    }

    /**
     * Sends the caller's map unchanged, with no identity fields or checks, and parses the reply
     * into OrderPlanList like queryAllOrderPlan.
     */
    @Override
    public void queryOrderPlanByCategoryBizId(Map<String, Object> params, final AuthListener listener) {
        if (params == null || listener == null)
            throw new IllegalArgumentException("参数或回调为空	");

        loadEncryVersion();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", "1104030");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        UPMDataFetchModule.getInstance().fetchObjectPost(config.playUrl, null,
                headers, buildPostBody(params), OrderPlanList.class, -1, new DataFetchListener.ObjectListener() {
                    @Override
                    public void onObjectGet(int ret, String msg, ObjectBase objectBase) {
                        if (ret != 0) {
                            listener.result(ret, msg, null);
                            return;
                        }
                        listener.result(0, msg, objectBase);
                    }
                }, cipher);
    }
    /**
     * Restores the version from storage only while the field is 0, so a value from login or
     * setmEncryVersion is kept. Example: stored "2" gives encryVersion 2 and header V "2". A value
     * that does not parse is printed and the field stays 0.
     */
    private void loadEncryVersion(){
        if(encryVersion == 0 && !TextUtils.isEmpty(getValue("encryptV"))){
            try{
                encryVersion = Integer.parseInt(getValue("encryptV"));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * No registration check: userKey and deviceId are sent even when empty. It also adds siteId
     * and tvId, and success passes the reply as UTF-8 bytes.
     */
    @Override
    public void playVideoCount(Map<String, Object> params, final AuthListener listener) {
        if(params == null || listener == null) throw new IllegalArgumentException("参数或回调为空	");
        loadEncryVersion();
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Msg", "1104025");
        headers.put("V", "" + encryVersion);
        headers.put("Content-Type", "application/json");
        params.put("userKey", getValue("userKey"));
        params.put("deviceId", getValue("deviceId"));
        params.put("siteId", config.siteId);
        params.put("tvId", getValue("tvid"));
        UPMDataFetchModule.getInstance().fetchJsonPost(config.playUrl, null,
                headers,buildPostBody(params),-1, new DataFetchListener.JsonListener() {
                            @Override
                            public void onJsonGet(int ret, String msg, JSONObject json) {
                                if(json!=null) {
                                    WLog.d(logTag,json.toString());
                                }
                                if (ret != 0) {
                                    WLog.e(logTag,"playVideoCount failed: " + msg);
                                    listener.result(ret, msg,json);
                                    return;
                                }
                                try {
                                    int code = json.getInt("code");
                                    String description = json.optString("description");
                                    if (code == 0) {
                                        listener.result(0, msg, json.toString().getBytes("utf-8"));
                                        return;
                                    } else{
                                        listener.result(604, "(错误码: " + code + ")"+description,
                                                json);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.result(3, msg,json);
                                    return;
                                }
                            }
                        }, cipher);
    }
}
