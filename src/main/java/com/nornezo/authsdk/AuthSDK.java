/*
 * Process-wide facade that checks required request fields and forwards each device, account,
 * payment and query call to a pluggable IUpmInterface backend. init picks the backend
 * (FakeUpmImpl, UpmImpl or one the caller supplies), initialises it with the config and marks the
 * module inited. The delegating methods dereference upm, so they must run after init. switchUpm
 * can replace the backend later. xhyyjEnquiry does not use the backend: it adds stored credentials
 * to the request and posts it directly through UPMDataFetchModule.
 */
package com.nornezo.authsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nornezo.authsdk.entity.XHYYJEnquiryResult;
import com.nornezo.module.IModule;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.http.IDecryptInterface;
import com.nornezo.module.log.WLog;

import java.net.URLEncoder;
import java.util.Map;

public class AuthSDK extends IModule implements IAuthInterface {
	private static final String logTag = AuthSDK.class.getSimpleName();
	
	private IUpmInterface upm;
	
	private static AuthSDK instance;
	
	private AuthConfig config;
	
	/**
	 * Lazily creates the shared instance. The second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static AuthSDK getInstance(){
		if(instance == null){
			synchronized (AuthSDK.class) {
				if(instance == null)
					instance = new AuthSDK();
			}
		}
		
		return instance;
	}
	
	public void init(Context context, AuthConfig config){
		init(context, config, false);
	}
	
	public void init(Context context, AuthConfig config, boolean useFakeUpm){
		// Only the first init takes effect. Later calls return without touching the backend or
		// config, so changing the backend afterwards needs switchUpm.
		if(isInited())
			return;
		setContext(context);
		
		if(useFakeUpm)
			upm = new FakeUpmImpl();
		else
			upm = new UpmImpl();
		upm.init(context, config);
		this.config = config;
		setInited(true);
	}

	/***
	 * 允许使用将upm传入进来
	 * @param context
	 * @param config
	 * @param useFakeUpm
	 * @param upm
	 */
	public void init(Context context, AuthConfig config, boolean useFakeUpm, IUpmInterface upm){
		if(isInited())
			return;
		setContext(context);

		// The fake flag takes priority over a supplied upm, and a null upm falls back to UpmImpl.
		if(useFakeUpm)
			this.upm = new FakeUpmImpl();
		else {
			if(upm == null) this.upm = new UpmImpl();
			else this.upm = upm;
		}
		this.upm.init(context, config);
		this.config = config;
		setInited(true);
	}

	/**
	 * Throws IllegalArgumentException when the key is absent, maps to null, or turns into an empty
	 * string. For example, Integer 0 becomes "0" and passes. A null map or an empty param name
	 * skips the check, so a null map reaches the backend unchecked.
	 */
	private void checkParam(Map<String, Object> map, String param){
		if(map == null || TextUtils.isEmpty(param))
			return;
		
		if(!map.containsKey(param))
			throw new IllegalArgumentException("参数"+param+"为空");
		Object val = map.get(param);
		if(val == null || TextUtils.isEmpty(""+val))
			throw new IllegalArgumentException("参数"+param+"为空");
	}
	
	@Override
	public void switchUpm(boolean useFakeUpm) {
		// Does nothing before init, because it reuses the context and config stored there.
		// Otherwise it installs a fresh backend and re-initialises it; the previous backend's
		// in-memory state is not carried over.
		if(!isInited())
			return;
		
		if(useFakeUpm)
			upm = new FakeUpmImpl();
		else
			upm = new UpmImpl();
		upm.init(getContext(), config);
	}
	
	@Override
	public boolean isDeviceRegister() {
		// Passes straight through; with FakeUpmImpl this and isDeviceLogin always return true.
		return upm.isRegister();
	}
	
	@Override
	public boolean isDeviceLogin() {
		return upm.isLogin();
	}
	
	@Override
	public IDecryptInterface getEncryptImpl() {
		return upm.getEncryptImpl();
	}
	
	@Override
	public String getValue(String key) {
		return upm.getValue(key);
	}
	
	@Override
	public void saveValue(String key, String val) {
		// Besides persisting the value, two keys are copied into the backend's fields. An encryptV
		// value is parsed as an int ("2" gives 2; "v2" prints a stack trace and is skipped). A
		// publicKey value is passed on as is. Empty values are persisted but never copied.
		upm.saveValue(key, val);
		if(!TextUtils.isEmpty(val)){
			if(KEY_ENCRYPTV.equals(key)){
				try {
					upm.setmEncryVersion(Integer.parseInt(val));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if(KEY_PUBLICKEY.equals(key)){
				upm.setmPublicKey(val);
			}
		}
	}

	@Override
	public void deviceRegister(AuthListener authListener) {
		upm.register(authListener);
	}
	
	@Override
	public void deviceLogin(AuthListener authListener) {
		upm.login(authListener);
	}
	
	@Override
	public void getVerifyCode(Map<String, Object> param,
			AuthListener authListener) {
		// The checks run before delegation, so a missing field throws at once on the caller's
		// thread and the listener is never invoked.
		checkParam(param, "phone");
		checkParam(param, "type");
		
		upm.getVerifyCode(param, authListener);
	}
	
	@Override
	public void userRegisterAndLogin(Map<String, Object> param,
			AuthListener authListener) {
		checkParam(param, "phone");
		checkParam(param, "passwd");
		checkParam(param, "verifyCode");
		
		upm.userRegisterAndLogin(param, authListener);
	}
	
	@Override
	public void userRegisterAndLoginByAccount(Map<String, Object> param,
			AuthListener authListener) {
		checkParam(param, "account");
		checkParam(param, "accountType");
		checkParam(param, "passwd");
		
		upm.userRegisterAndLoginByAccount(param, authListener);
	}
	
	@Override
	public void userLoginByAccount(Map<String, Object> param,
			AuthListener authListener) {
		checkParam(param, "account");
		checkParam(param, "accountType");
		checkParam(param, "passwd");
		
		upm.userLoginByAccount(param, authListener);
	}
	
	@Override
	public void userLogin(Map<String, Object> param, AuthListener authListener) {
		checkParam(param, "phone");
		checkParam(param, "passwd");
		
		upm.userLogin(param, authListener);
	}
	
	@Override
	public void resetPasswd(Map<String, Object> param,
			AuthListener authListener) {
		checkParam(param, "phone");
		checkParam(param, "newPasswd");
		checkParam(param, "verifyCode");
		
		upm.resetPasswd(param, authListener);
	}
	
	@Override
	public void modifyPhone(Map<String, Object> param,
			AuthListener authListener) {
		// From here on, most calls forward the map unchecked; only queryPrice, _queryPrice and
		// queryPlanPrice check fields again.
		upm.modifyPhone(param, authListener);
	}
	
	@Override
	public void getUserExtInfo(Map<String, Object> param,
			AuthListener authListener) {
		upm.getUserExtInfo(param, authListener);
	}
	
	@Override
	public void updateUserExtInfo(Map<String, Object> param,
			AuthListener authListener) {
		upm.updateUserExtInfo(param, authListener);
	}

	@Override
	public void userLogout(Map<String, Object> param, AuthListener authListener) {
		upm.userLogout(param, authListener);
	}
	
	@Override
	public void getUserLoginQR(Map<String, Object> param,
			AuthListener authListener) {
		upm.getUserLoginQR(param, authListener);
	}
	
	@Override
	public void reletToken(Map<String, Object> param, AuthListener authListener) {
		upm.reletToken(param, authListener);
	}

	@Override
	public void dCardRecharge(Map<String, Object> param,
			AuthListener authListener) {
		upm.dCardRecharge(param, authListener);
	}
	
	@Override
	public void dCardSystemHandsel(Map<String, Object> param,
			AuthListener authListener) {
		upm.dCardSystemHandsel(param, authListener);
	}

	@Override
	public void getCashAccountInfo(Map<String, Object> param,
			AuthListener authListener) {
		upm.getCashAccountInfo(param, authListener);
	}

	@Override
	public void getConsumeDetail(Map<String, Object> param,
			AuthListener authListener) {
		upm.getConsumeDetail(param, authListener);
	}

	@Override
	public void queryPrice(Map<String, Object> param, AuthListener authListener) {
		checkParam(param, "resourceId");
		
		upm.queryPrice(param, authListener);
	}

	/**
	 * Public, but declared only on IUpmInterface, not IAuthInterface. It requires resourceName as
	 * well as resourceId before forwarding.
	 */
	public void _queryPrice(Map<String, Object> param, AuthListener authListener) {
		checkParam(param, "resourceId");
		checkParam(param,"resourceName");
		upm._queryPrice(param, authListener);
	}

	@Override
	public void queryPlanPrice(Map<String, Object> param, AuthListener authListener) {
		checkParam(param,"planId");
		upm.queryPlanPrice(param, authListener);
	}

	@Override
	public void queryOrderStatus(Map<String, Object> param,
			AuthListener authListener) {
		upm.queryOrderStatus(param, authListener);
	}
	
	@Override
	public void queryOrderPlan(Map<String, Object> param,
			AuthListener authListener) {
		upm.queryOrderPlan(param, authListener);
	}

	
	@Override
	public void queryIsOrderAllSitePlan(AuthListener authListener) {
		upm.queryIsOrderAllSitePlan(authListener);
	}

	@Override
	public void verifyUserIsAdFree(AuthListener authListener) {
		upm.verifyUserIsAdFree(authListener);
	}
	
	@Override
	public String generateClientOrder() {
		return upm.generateClientOrder();
	}
	
	@Override
	public String buildPayUrl(String url, Map<String, String> param) {
		return upm.buildPayUrl(url, param);
	}
	
	@Override
	public void getConfig(Map<String, Object> param, AuthListener authListener) {
		upm.getConfig(param, authListener);
	}

	@Override
	public void queryAllOrderPlan(Map<String, Object> param, AuthListener authListener) {
		upm.queryAllOrderPlan(param, authListener);
	}

	@Override
	public void queryOrderPlanByCategoryBizId(Map<String, Object> param, AuthListener authListener) {
		upm.queryOrderPlanByCategoryBizId(param, authListener);
	}

	@Override
	public void playVideoCount(Map<String, Object> param, AuthListener authListener) {
		upm.playVideoCount(param, authListener);
	}

	public void xhyyjEnquiry(Map<String, Object> param, final AuthListener authListener){
		// config is read here, so this throws a NullPointerException if init has not run, and an
		// IllegalArgumentException if the activity URL is unset.
		if(TextUtils.isEmpty(config.getXhyyjActivityUrl()))
			throw new IllegalArgumentException("接口地址为空");

		// Writes the stored userKey, tvid (sent as "tvId"), token and deviceId plus the config
		// siteId into the caller's map, replacing any values the caller put under those keys. A
		// null map or null listener throws instead.
		if(param != null && authListener != null){
			param.put("userKey", getValue("userKey"));
			param.put("tvId", getValue("tvid"));
			param.put("token", getValue("token"));
			param.put("deviceId", getValue("deviceId"));
			param.put("siteId", config.siteId);
		}else{
			throw new IllegalArgumentException("参数和回调为空");
		}

		// The body is form-encoded by buildPostBody and the response is parsed as
		// XHYYJEnquiryResult.
		UPMDataFetchModule.getInstance().fetchObjectPost(config.getXhyyjActivityUrl()
				, null, null, buildPostBody(param), XHYYJEnquiryResult.class
				, -1, new DataFetchListener.ObjectListener() {
					@Override
					public void onObjectGet(int errorCode, String errorMsg, ObjectBase objectBase) {
						// A non-zero error code reaches the listener with null data. Success
						// passes code 0, the returned message and the parsed object.
						if(errorCode != 0){
							authListener.result(errorCode, errorMsg, null);
							return;
						}

						authListener.result(0, errorMsg, objectBase);
					}
				});
	}

	/**
	 * Joins the entries as key=value pairs separated by '&', URL-encoding only the values, in
	 * UTF-8. A null value becomes "null", and the order follows the map's iteration. For example,
	 * {a=1, b="x y"} gives "a=1&b=x+y" once the trailing '&' is trimmed. An empty map yields an
	 * empty array, and any exception returns null.
	 */
	private byte[] buildPostBody(Map<String, Object> param){
		StringBuilder sb = new StringBuilder();
		try {
			for(String key : param.keySet()){
				sb.append(key)
						.append("=")
						.append(URLEncoder.encode(String.valueOf(param.get(key)), "utf-8"))
						.append("&");
			}

			WLog.d(logTag, sb.toString());
			return sb.length() == 0 ? sb.toString().getBytes("utf-8") :
					sb.substring(0, sb.length() - 1).getBytes("utf-8");
		} catch (Exception e) {
			Log.e(logTag, "build post body error: " + e.toString());
			return null;
		}
	}
}
