package com.nornezo.authsdk;

import com.nornezo.module.http.IDecryptInterface;

import java.util.Map;

/**
 * Contract implemented by AuthSDK. Through AuthSDK, these keys must be non-empty: getVerifyCode
 * needs phone and type; userRegisterAndLogin needs phone, passwd and verifyCode; both account
 * calls need account, accountType and passwd; userLogin needs phone and passwd; resetPasswd needs
 * phone, newPasswd and verifyCode; queryPrice needs resourceId; queryPlanPrice needs planId. Any
 * other method passes param through unchecked.
 */
public interface IAuthInterface {
	/**
	 * These constants are storage keys for getValue and saveValue.
	 */
	public final static String KEY_TVID = "tvid";
	/**
	 * FakeUpmImpl reads this value from the entry named by the stored tvid, not from "deviceId".
	 */
	public final static String KEY_DEVICEID = "deviceId";
	public final static String KEY_MAC = "mac";
	public final static String KEY_PHONE = "phone";
	public final static String KEY_ACCOUNT = "account";
	public final static String KEY_PASSWD = "passwd";
	public final static String KEY_USERKEY = "userKey";
	public final static String KEY_TOKEN = "token";
	/**
	 * Saving a non-empty value under this key or KEY_PUBLICKEY through AuthSDK.saveValue also
	 * updates the active upm.
	 */
	public final static String KEY_ENCRYPTV = "encryptV";
	public final static String KEY_PUBLICKEY = "publicKey";
	public static final String KEY_EXPIRETIME = "expireTime";
	public static final String KEY_SITEID = "siteId";
	
	/***
	 * 切换upm，用在没有接口FakeUPM,有接口UPM
	 * @param useFakeUpm
	 */
	public void switchUpm(boolean useFakeUpm);

	/***
	 * 设备是否注册
	 * @return
	 */
	public boolean isDeviceRegister();
	
	/***
	 * 设备是否登录
	 * @return
	 */
	public boolean isDeviceLogin();
	
	/***
	 * 取得加密实现
	 * @return
	 */
	public IDecryptInterface getEncryptImpl();
	
	/***
	 * 取值
	 * @param key
	 * @return
	 */
	public String getValue(String key);
	
	/***
	 * 存值
	 * @param key
	 * @param val
	 */
	public void saveValue(String key, String val);
	
	/***
	 * 注册设备
	 * @param authListener
	 */
	public void deviceRegister(AuthListener authListener);
	
	/***
	 * 登录设备
	 * @param authListener
	 */
	public void deviceLogin(AuthListener authListener);
	
	/***
	 * 取得验证码
	 * @param param
	 * @param authListener
	 */
	public void getVerifyCode(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 通过手机注册并登录
	 * @param param
	 * @param authListener
	 */
	public void userRegisterAndLogin(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 通过账号注册并登录
	 * @param param
	 * @param authListener
	 */
	public void userRegisterAndLoginByAccount(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 通过账号登录
	 * @param param
	 * @param authListener
	 */
	public void userLoginByAccount(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 用户登录
	 * @param param
	 * @param authListener
	 */
	public void userLogin(Map<String, Object> param, AuthListener authListener);

	/***
	 * 重设密码
	 * @param param
	 * @param authListener
	 */
	public void resetPasswd(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 修改手机号
	 * @param param
	 * @param authListener
	 */
	public void modifyPhone(Map<String, Object> param, AuthListener authListener);
    
	/***
	 * 获得用户扩展信息
	 * @param param
	 * @param authListener
	 */
	public void getUserExtInfo(Map<String, Object> param, AuthListener authListener);
    
	/***
	 * 更新用户扩展信息
	 * @param param
	 * @param authListener
	 */
	public void updateUserExtInfo(Map<String, Object> param, AuthListener authListener);

	/***
	 * 登出
	 * @param param
	 * @param authListener
	 */
	public void userLogout(Map<String, Object> param, AuthListener authListener);

	/***
	 * 取得user登录二维码
	 * @param param
	 * @param authListener
	 */
	public void getUserLoginQR(Map<String, Object> param, AuthListener authListener);

	/***
	 * 重新绑定tocken
	 * @param param
	 * @param authListener
	 */
	public void reletToken(Map<String, Object> param, AuthListener authListener);

	/***
	 * d卡充值
	 * @param param
	 * @param authListener
	 */
	public void dCardRecharge(Map<String, Object> param, AuthListener authListener);
	
	/***
     * 系统赠送赠点将点
     * @param param
     * @param authListener
     */
    public void dCardSystemHandsel(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 取得点点账户信息
	 * @param param
	 * @param authListener
	 */
	public void getCashAccountInfo(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 消费明细
	 * @param param
	 * @param authListener
	 */
	public void getConsumeDetail(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 点播影视价格查询
	 * @param param
	 * @param authListener
	 */
	public void queryPrice(Map<String, Object> param, AuthListener authListener);
	
	/***
     * 套餐价格查询
     * @param param
     * @param authListener
     */
    public void queryPlanPrice(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 查询订单状态
	 * @param param
	 * @param authListener
	 */
	public void queryOrderStatus(Map<String, Object> param, AuthListener authListener);
	
	/***
     * 订单状态
     * @param param
     * @param authListener
     */
    public void queryOrderPlan(Map<String, Object> param, AuthListener authListener);
	
	/***
	 * 是否是全场套餐用户
	 * @param authListener
	 */
	@Deprecated
	public void queryIsOrderAllSitePlan(AuthListener authListener);
	
	/***
	 * 无广告特权
	 * @param authListener
	 */
	public void verifyUserIsAdFree(AuthListener authListener);
	
	/***
	 * 生成订单id
	 * @return
	 */
	public String generateClientOrder();
	
	/***
	 * 构建支付链接
	 * @param baseUrl
	 * @param param
	 * @return
	 */
	public String buildPayUrl(String baseUrl, Map<String, String> param);
	
	/***
	 * 取得配置信息
	 * @param param
	 * @param authListener
	 */
	public void getConfig(Map<String, Object> param, AuthListener authListener);

	/**
	 * 用户的所有订阅详情
	 * @param param
	 * @param authListener
	 */
	public void queryAllOrderPlan(Map<String, Object> param, AuthListener authListener);

	/***
	 * 通过分类id用户订阅详情
	 * @param param
	 * @param authListener
	 */
	public void queryOrderPlanByCategoryBizId(Map<String, Object> param, AuthListener authListener);

	/***
	 * 查询该用户账户的播放次数
	 * @param param
	 * @param authListener
	 */
	public void playVideoCount(Map<String, Object> param, AuthListener authListener);

}
