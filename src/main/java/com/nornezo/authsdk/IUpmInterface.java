/*
 * Contract for the backends that AuthSDK delegates to. AuthSDK calls init whenever it installs a
 * backend. Results of the asynchronous operations arrive through AuthListener, while isLogin,
 * isRegister, getValue, saveValue, generateClientOrder and buildPayUrl return directly. Compared
 * with IAuthInterface, it adds dCardImport and _queryPrice, plus the encryption-version,
 * public-key and BodyCipher accessors that AuthSDK.saveValue and getEncryptImpl use.
 */
package com.nornezo.authsdk;

import android.content.Context;

import java.util.Map;

public interface IUpmInterface {
	/**
	 * Called from AuthSDK.init and again from switchUpm, each time with the stored context and
	 * config. FakeUpmImpl writes mac and tvid here.
	 */
	public void init(Context context, AuthConfig config);

	public boolean isLogin();
	
	public String getValue(String key);
	
	public void saveValue(String key, String val);

	public boolean isRegister();

	public void register(AuthListener authListener);
	
	public void login(AuthListener authListener);
	
	public void getVerifyCode(Map<String, Object> param, AuthListener authListener);
	
	public void userRegisterAndLogin(Map<String, Object> param, AuthListener authListener);
	
	public void userRegisterAndLoginByAccount(Map<String, Object> param, AuthListener authListener);
	
	public void userLoginByAccount(Map<String, Object> param, AuthListener authListener);
	
	public void userLogin(Map<String, Object> param, AuthListener authListener);
	
	public void resetPasswd(Map<String, Object> param, AuthListener authListener);
	
	public void modifyPhone(Map<String, Object> param, AuthListener authListener);
    
    public void getUserExtInfo(Map<String, Object> param, AuthListener authListener);
    
    public void updateUserExtInfo(Map<String, Object> param, AuthListener authListener);

	public void userLogout(Map<String, Object> param, AuthListener authListener);

	public void getUserLoginQR(Map<String, Object> param, AuthListener authListener);

	public void reletToken(Map<String, Object> param, AuthListener authListener);
	
	/**
	 * dCardImport is not forwarded by AuthSDK.
	 */
	public void dCardImport(Map<String, Object> param, AuthListener authListener);
	public void dCardRecharge(Map<String, Object> param, AuthListener authListener);

	public void dCardSystemHandsel(Map<String, Object> param, AuthListener authListener);
	
	public void getCashAccountInfo(Map<String, Object> param, AuthListener authListener);

	public void getConsumeDetail(Map<String, Object> param, AuthListener authListener);
	
	public void queryPrice(Map<String, Object> param, AuthListener authListener);

    public void _queryPrice(Map<String, Object> param, AuthListener authListener);

    public void queryPlanPrice(Map<String, Object> param, AuthListener authListener);
	
	public void queryOrderStatus(Map<String, Object> param, AuthListener authListener);
	
	public void queryOrderPlan(Map<String, Object> param, AuthListener authListener);
	
	public void queryIsOrderAllSitePlan(AuthListener authListener);
	
	public void verifyUserIsAdFree(AuthListener authListener);
	
	public String generateClientOrder();
	
	public String buildPayUrl(String baseUrl, Map<String, String> param);
	
	public void getConfig(Map<String, Object> param, AuthListener authListener);

    public void queryAllOrderPlan(Map<String, Object> param, AuthListener authListener);

    public void queryOrderPlanByCategoryBizId(Map<String, Object> param, AuthListener authListener);

    public void playVideoCount(Map<String, Object> param, AuthListener authListener);

	public int getmEncryVersion();
	
	/**
	 * AuthSDK returns this as an IDecryptInterface, so BodyCipher must be assignable to that type.
	 * FakeUpmImpl returns null.
	 */
	public UpmImpl.BodyCipher getEncryptImpl();
	
	/**
	 * AuthSDK.saveValue calls this with a parsed encryptV value, and calls setmPublicKey with a
	 * non-empty publicKey value.
	 */
	public void setmEncryVersion(int mEncryVersion);
	
	public String getmPublicKey();
	
	public void setmPublicKey(String mPublicKey);
	
}
