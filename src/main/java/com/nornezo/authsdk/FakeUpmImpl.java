/*
 * Backend that performs no network calls and reports success. isLogin and isRegister return true,
 * and each asynchronous method calls the listener at once on the caller's thread with code 0.
 * Price queries return a zero-priced PriceInfo. Key-value storage goes through DataUtils using the
 * Context captured in init, so init must run before getValue or saveValue. The encryption setters
 * do nothing, and the getters return 0 or null.
 */
package com.nornezo.authsdk;

import android.content.Context;

import com.nornezo.module.log.WLog;

import java.util.Map;

import net.nornezo.tools.DataUtils;
import net.nornezo.tools.Tools;

import org.json.JSONStringer;

public class FakeUpmImpl implements IUpmInterface {
	private Context context;
	
	@Override
	public void init(Context context, AuthConfig config) {
		// Stores the MAC address and derives the tvid by concatenating the config prefix with it;
		// for example, prefix "T" and MAC "001122" give "T001122".
		this.context = context;
		String mac = Tools.getMacAddress(context);
		saveValue(IAuthInterface.KEY_MAC, mac);
		WLog.i("stone", "upmimpl init saveValue");
		saveValue(IAuthInterface.KEY_TVID, config.tvidPre+mac);
	}

	@Override
	public boolean isLogin() {
		return true;
	}
	
	@Override
	public int getmEncryVersion() {
		return 0;
	}
	
	@Override
	public void setmEncryVersion(int mEncryVersion) {}
	
	@Override
	public String getmPublicKey() {
		return null;
	}
	
	@Override
	public UpmImpl.BodyCipher getEncryptImpl() {
		return null;
	}
	
	@Override
	public void setmPublicKey(String mPublicKey) {}
	
	@Override
	public String getValue(String key) {
		// deviceId has no key of its own: it is loaded with the stored tvid value as the key. It
		// resolves only if something was saved under that tvid string.
		if(key.equals(IAuthInterface.KEY_DEVICEID))
			return DataUtils.load(context, getValue(IAuthInterface.KEY_TVID));
		
		return DataUtils.load(context, key);
	}

	@Override
	public void saveValue(String key, String val) {
		DataUtils.save(context, key, val);
	}

	@Override
	public boolean isRegister() {
		return true;
	}

	@Override
	public void register(AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void login(AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void getVerifyCode(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void userRegisterAndLogin(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void userRegisterAndLoginByAccount(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void userLoginByAccount(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void userLogin(Map<String, Object> param, AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void resetPasswd(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}

	@Override
	public void modifyPhone(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void getUserExtInfo(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void updateUserExtInfo(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}

	@Override
	public void userLogout(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}

	@Override
	public void getUserLoginQR(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}

	@Override
	public void reletToken(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void dCardImport(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void dCardRecharge(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void dCardSystemHandsel(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void getCashAccountInfo(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void getConsumeDetail(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void queryPrice(Map<String, Object> param, AuthListener authListener) {
		// Both prices are 0; queryPrice, _queryPrice and queryPlanPrice build the same object.
		PriceInfo priceInfo = new PriceInfo();
		priceInfo.setOriginalPrice(0);
		priceInfo.setPrice(0);
		authListener.result(0, null, priceInfo);
	}

	@Override
	public void _queryPrice(Map<String, Object> param, AuthListener authListener) {
		PriceInfo priceInfo = new PriceInfo();
		priceInfo.setOriginalPrice(0);
		priceInfo.setPrice(0);
		authListener.result(0, null, priceInfo);
	}
	
	@Override
	public void queryPlanPrice(Map<String, Object> param, AuthListener authListener) {
		PriceInfo priceInfo = new PriceInfo();
		priceInfo.setOriginalPrice(0);
		priceInfo.setPrice(0);
		authListener.result(0, null, priceInfo);
	}
	
	@Override
	public void queryOrderStatus(Map<String, Object> param,
			AuthListener authListener) {
		// Data here is the Integer 0 rather than null, unlike most calls in this class.
		authListener.result(0, null, 0);
	}

	@Override
	public void queryOrderPlan(Map<String, Object> param,
			AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void queryIsOrderAllSitePlan(AuthListener authListener) {
		// Data is Boolean false.
		authListener.result(0, null, false);
	}
	
	@Override
	public void verifyUserIsAdFree(AuthListener authListener) {
		// Passes the UTF-8 bytes of {"code":0,"isFree":0,"expireTime":"","description":""} as
		// data. If building the JSON fails, the listener still gets code 0, with null data.
		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object()
					.key("code").value(0L)
					.key("isFree").value(0L)
					.key("expireTime").value("")
					.key("description").value("")
					.endObject();

			authListener.result(0, null, stringer.toString().getBytes("utf-8"));
		} catch (Exception e) {
			authListener.result(0, null, null);
		}
	}
	
	@Override
	public String generateClientOrder() {
		// Both this and buildPayUrl return null, so callers using this backend must handle a null
		// order id or URL.
		return null;
	}
	
	@Override
	public String buildPayUrl(String url, Map<String, String> param) {
		return null;
	}
	
	@Override
	public void getConfig(Map<String, Object> param, AuthListener authListener) {
		authListener.result(0, null, null);
	}
	
	@Override
	public void queryAllOrderPlan(Map<String, Object> param, AuthListener authListener) {
		authListener.result(0, null, null);
	}

	@Override
	public void queryOrderPlanByCategoryBizId(Map<String, Object> param, AuthListener authListener) {
		authListener.result(0, null, null);
	}

	@Override
	public void playVideoCount(Map<String, Object> param, AuthListener authListener) {
		authListener.result(0, null, null);
	}

}
