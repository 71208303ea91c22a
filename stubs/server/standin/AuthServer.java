package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalveno.utils.RsaPrivateKeyCipher;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the auth/billing server (UPM) of AuthConfig: http://auth.example/um (devices, accounts),
 * /p (prices, orders), /pay (wallet), /config (getConfig). Every call is a POST of a JSON body with the message code
 * in the "Msg" header (UpmImpl); the answer is {code, description, ...}, code 0 = success. State is kept in memory:
 * devices (tvId -> deviceId), accounts (by account name or phone: password, userKey, token with its expiry, extra
 * info, wallet, subscriptions), the verify codes sent to phones, recharge cards, paid orders. Token errors: 12 token
 * expired (1102016 relets it: same token, new expiry), 121 token invalid, 122 unknown user.
 * Body encryption: login answers encryptV 0 unless the device has been asked to encrypt; then it answers encryptV 1
 * and the public key of the server's RSA key pair, a plain request of that device gets HTTP 471, and a request with
 * header V > 0 is decrypted with the private key and answered encrypted with it (RsaPrivateKeyCipher).
 * Prices come from the content catalogue (ContentServer.asset), plans and config from the same file. Orders answer
 * unpaid and nobody is subscribed; only a test's own calls on the stand-in change that:
 * GET http://auth.example/_test/paid?bizId=ID[&userKey=U&planBizId=P] marks an order paid (and subscribes U to P),
 * /_test/card?cardNo=N&cardPwd=W&amount=A issues a recharge card, /_test/sms?phone=P reads the code sent to P (as the
 * user reads the SMS), /_test/expire?userKey=U lets U's token expire, /_test/encrypt?deviceId=D asks D to encrypt.
 */
class AuthServer implements HttpHandler {

	private static final int EXPIRE_SECONDS = 7200;
	/** the user's own keys a call carries; everything else of an updateUserExtInfo is extra info */
	private static final Set<String> AUTH_KEYS = new HashSet<String>(
			Arrays.asList("tvId", "deviceId", "mac", "siteId", "userKey", "token", "phone"));

	private static class Account {
		String passwd;
		String userKey;
		String token;
		long expires;
		String phone;
		JSONObject ext = new JSONObject();
		int balance;
		int points;
		boolean handselled;
		JSONArray details = new JSONArray();
		JSONArray subscribes = new JSONArray();
		int plays;
	}

	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> phones = new HashMap<String, Account>();
	private final Map<String, Account> users = new HashMap<String, Account>();
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Map<String, JSONObject> cards = new HashMap<String, JSONObject>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final Set<String> encryptingDevices = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private KeyPair keyPair;
	private JSONObject catalogue;

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		JSONObject out;
		String v = ex.getRequestHeaders().getFirst("V");
		boolean encrypted = v != null && !v.isEmpty() && !"0".equals(v);
		try {
			if (ex.getRequestURI().getPath().startsWith("/_test/")) {
				out = control(ex.getRequestURI().getPath(), StandInServer.query(ex));
				encrypted = false;
			} else {
				String msg = ex.getRequestHeaders().getFirst("Msg");
				JSONObject in = body(StandInServer.body(ex), encrypted);
				if (!encrypted && in != null && encryptingDevices.contains(in.optString("deviceId"))
						&& !"1101001".equals(msg) && !"1101002".equals(msg)) {
					StandInServer.reply(ex, 471, "请加密请求");
					return;
				}
				out = dispatch(msg, in);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] data = out.toString().getBytes(StandardCharsets.UTF_8);
		if (encrypted)
			data = crypt(data, true);
		StandInServer.reply(ex, 200, data, "application/json; charset=utf-8");
	}

	/** a test's own calls on the stand-in (see the top) */
	private JSONObject control(String path, Map<String, String> q) throws JSONException, IOException {
		switch (path) {
		case "/_test/paid":
			paidOrders.add(q.get("bizId"));
			Account a = users.get(q.get("userKey"));
			JSONObject plan = plan(q.get("planBizId"));
			if (a != null && plan != null)
				a.subscribes.put(subscription(plan, q.get("bizId")));
			return answer(0, "ok");
		case "/_test/card":
			cards.put(q.get("cardNo"), new JSONObject().put("cardPwd", q.get("cardPwd"))
					.put("amount", Integer.parseInt(q.get("amount"))));
			return answer(0, "ok");
		case "/_test/sms":
			return answer(0, "ok").put("verifyCode", verifyCodes.get(q.get("phone")));
		case "/_test/expire":
			users.get(q.get("userKey")).expires = System.currentTimeMillis() - 1;
			return answer(0, "ok");
		case "/_test/encrypt":
			encryptingDevices.add(q.get("deviceId"));
			return answer(0, "ok");
		default:
			return answer(1, "不支持: " + path);
		}
	}

	private JSONObject dispatch(String msg, JSONObject in) throws JSONException, IOException {
		if (in == null)
			return answer(1, "请求体不是JSON");
		switch (String.valueOf(msg)) {
		case "1101001":
			return deviceRegister(in);
		case "1101002":
			return deviceLogin(in);
		case "1101015":
			return accountRegisterAndLogin(in);
		case "1102015":
			return accountLogin(in);
		case "1101003":
			return getVerifyCode(in);
		case "1101004":
			return phoneRegisterAndLogin(in);
		case "1102005":
			return phoneLogin(in);
		case "1101006":
			return resetPasswd(in);
		case "1101007":
			return modifyPhone(in);
		case "1101009":
			return getUserExtInfo(in);
		case "1101010":
			return updateUserExtInfo(in);
		case "1102008":
			return userLogout(in);
		case "1102012":
			return getUserLoginQR(in);
		case "1102016":
			return reletToken(in);
		case "1103005":
			return dCardRecharge(in);
		case "1103007":
			return dCardSystemHandsel(in);
		case "1103003":
			return getCashAccountInfo(in);
		case "1103004":
			return getConsumeDetail(in);
		case "1104011":
			return queryPrice(in);
		case "1104013":
			return queryPlanPrice(in);
		case "1104020":
			return queryOrderStatus(in);
		case "1104015":
			return queryOrderPlan(in);
		case "1104028":
			return verifyUserIsAdFree(in);
		case "1104022":
			return queryAllOrderPlan(in);
		case "1104030":
			return queryOrderPlanByCategoryBizId(in);
		case "1104025":
			return playVideoCount(in);
		case "1107001":
			return answer(0, "成功").put("config", catalogue().getJSONObject("config"));
		default:
			return answer(1, "不支持的消息: " + msg);
		}
	}

	/** 1101001: gives the tvId a deviceId and remembers it; a known tvId keeps its deviceId (code 130). */
	private JSONObject deviceRegister(JSONObject in) throws JSONException {
		String tvId = in.optString("tvId");
		if (tvId.isEmpty())
			return answer(1, "tvId为空");
		String deviceId = devices.get(tvId);
		if (deviceId != null)
			return answer(130, "设备已注册").put("deviceId", deviceId);
		deviceId = String.valueOf(1000001 + devices.size());
		devices.put(tvId, deviceId);
		return answer(0, "注册成功").put("deviceId", deviceId);
	}

	/** 1101002: answers only for a registered device (its tvId and deviceId); no body encryption. */
	private JSONObject deviceLogin(JSONObject in) throws JSONException {
		if (!registered(in))
			return answer(111, "设备未注册");
		if (!encryptingDevices.contains(in.optString("deviceId")))
			return answer(0, "登录成功").put("encryptV", 0);
		return answer(0, "登录成功").put("encryptV", 1)
				.put("publicKey", Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded()));
	}

	/** 1101015: makes the account and logs it in; an existing account answers 104. */
	private JSONObject accountRegisterAndLogin(JSONObject in) throws JSONException {
		if (!registered(in))
			return answer(111, "设备未注册");
		String name = in.optString("account");
		if (name.isEmpty() || in.optString("passwd").isEmpty())
			return answer(1, "账号或密码为空");
		if (accounts.containsKey(name))
			return answer(104, "账号已存在");
		Account a = new Account();
		a.passwd = in.optString("passwd");
		a.userKey = hex(8);
		accounts.put(name, a);
		return login(a);
	}

	/** 1102015: logs an account in with its password; a new token each time. */
	private JSONObject accountLogin(JSONObject in) throws JSONException {
		if (!registered(in))
			return answer(111, "设备未注册");
		Account a = accounts.get(in.optString("account"));
		if (a == null)
			return answer(105, "账号不存在");
		if (!a.passwd.equals(in.optString("passwd")))
			return answer(106, "密码错误");
		return login(a);
	}

	/** 1101003: sends a new 6-digit code to the phone (kept until used). */
	private JSONObject getVerifyCode(JSONObject in) throws JSONException {
		if (!registered(in))
			return answer(111, "设备未注册");
		if (in.optString("phone").isEmpty())
			return answer(1, "手机号为空");
		verifyCodes.put(in.optString("phone"), String.format("%06d", random.nextInt(1000000)));
		return answer(0, "验证码已发送");
	}

	/** 1101004: makes the phone's account with the code sent to it and logs it in; a known phone answers 104. */
	private JSONObject phoneRegisterAndLogin(JSONObject in) throws JSONException {
		if (!registered(in))
			return answer(111, "设备未注册");
		String phone = in.optString("phone");
		if (in.optString("passwd").isEmpty())
			return answer(1, "密码为空");
		if (!verified(phone, in))
			return answer(102, "验证码错误");
		if (phones.containsKey(phone))
			return answer(104, "手机号已注册");
		Account a = new Account();
		a.passwd = in.optString("passwd");
		a.phone = phone;
		a.userKey = hex(8);
		phones.put(phone, a);
		return login(a);
	}

	/** 1102005: logs the phone's account in with its password. */
	private JSONObject phoneLogin(JSONObject in) throws JSONException {
		if (!registered(in))
			return answer(111, "设备未注册");
		Account a = phones.get(in.optString("phone"));
		if (a == null)
			return answer(105, "账号不存在");
		if (!a.passwd.equals(in.optString("passwd")))
			return answer(106, "密码错误");
		return login(a);
	}

	/** 1101006: a new password for the phone's account, with the code sent to the phone. */
	private JSONObject resetPasswd(JSONObject in) throws JSONException {
		if (!registered(in))
			return answer(111, "设备未注册");
		Account a = phones.get(in.optString("phone"));
		if (a == null)
			return answer(105, "账号不存在");
		if (in.optString("newPasswd").isEmpty())
			return answer(1, "密码为空");
		if (!verified(a.phone, in))
			return answer(102, "验证码错误");
		a.passwd = in.optString("newPasswd");
		return answer(0, "密码已重设");
	}

	/** 1101007: moves the logged-in account to newPhone, with the code sent to the new phone. */
	private JSONObject modifyPhone(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		Account a = users.get(in.optString("userKey"));
		String phone = in.optString("newPhone");
		if (!verified(phone, in))
			return answer(102, "验证码错误");
		if (phones.containsKey(phone))
			return answer(104, "手机号已注册");
		phones.remove(a.phone);
		a.phone = phone;
		phones.put(phone, a);
		return answer(0, "手机号已修改").put("phone", phone);
	}

	/** 1101009: the extra info the user has stored. */
	private JSONObject getUserExtInfo(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		Account a = users.get(in.optString("userKey"));
		return answer(0, "成功").put("phone", a.phone).put("extInfo", a.ext);
	}

	/** 1101010: stores every field of the call other than the user's own keys as extra info. */
	private JSONObject updateUserExtInfo(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		Account a = users.get(in.optString("userKey"));
		for (Iterator<String> it = in.keys(); it.hasNext();) {
			String k = it.next();
			if (!AUTH_KEYS.contains(k))
				a.ext.put(k, in.get(k));
		}
		return answer(0, "成功");
	}

	/** 1102008: the token stops being valid. */
	private JSONObject userLogout(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		users.get(in.optString("userKey")).token = null;
		return answer(0, "已登出");
	}

	/** 1102012: a login ticket for the device, as the URL a phone opens from the QR code. */
	private JSONObject getUserLoginQR(JSONObject in) throws JSONException {
		if (!devices.containsValue(in.optString("deviceId")))
			return answer(111, "设备未注册");
		String ticket = hex(8);
		return answer(0, "成功").put("ticket", ticket)
				.put("qrUrl", "http://auth.example/um/qr?deviceId=" + in.optString("deviceId") + "&ticket=" + ticket);
	}

	/** 1102016: renews the lease of the user's current token (expired or not): same token, new expiry. */
	private JSONObject reletToken(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, false);
		if (denied != null)
			return denied;
		Account a = users.get(in.optString("userKey"));
		a.expires = System.currentTimeMillis() + EXPIRE_SECONDS * 1000L;
		return answer(0, "续约成功").put("userKey", a.userKey).put("token", a.token).put("expireTime", EXPIRE_SECONDS);
	}

	/** 1103005: adds the value of an unused recharge card to the cash balance. */
	private JSONObject dCardRecharge(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		Account a = users.get(in.optString("userKey"));
		JSONObject card = cards.get(in.optString("cardNo"));
		if (card == null || !card.getString("cardPwd").equals(in.optString("cardPwd")))
			return answer(301, "卡号或密码错误");
		if (card.optBoolean("used"))
			return answer(302, "卡已使用");
		card.put("used", true);
		a.balance += card.getInt("amount");
		a.details.put(detail("recharge", card.getInt("amount")).put("cardNo", in.optString("cardNo")));
		return answer(0, "充值成功").put("balance", a.balance);
	}

	/** 1103007: the site's one-time gift of points (config handselPoints). */
	private JSONObject dCardSystemHandsel(JSONObject in) throws JSONException, IOException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		Account a = users.get(in.optString("userKey"));
		if (a.handselled)
			return answer(303, "已赠送");
		int points = catalogue().getJSONObject("config").getInt("handselPoints");
		a.handselled = true;
		a.points += points;
		a.details.put(detail("handsel", points));
		return answer(0, "赠送成功").put("points", a.points);
	}

	/** 1103003: cash balance and gift points. */
	private JSONObject getCashAccountInfo(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		Account a = users.get(in.optString("userKey"));
		return answer(0, "成功").put("balance", a.balance).put("points", a.points);
	}

	/** 1103004: the account's recharges and gifts, oldest first. */
	private JSONObject getConsumeDetail(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		return answer(0, "成功").put("details", users.get(in.optString("userKey")).details);
	}

	/** 1104011: the price of the resource, from the content catalogue; each query of a user counts a play. */
	private JSONObject queryPrice(JSONObject in) throws JSONException, IOException {
		if (!registered(in))
			return answer(111, "设备未注册");
		if (!in.optString("userKey").isEmpty()) {
			JSONObject denied = checkUser(in, true);
			if (denied != null)
				return denied;
			users.get(in.optString("userKey")).plays++;
		}
		JSONObject asset = ContentServer.asset(in.optString("resourceId"));
		if (asset == null)
			return answer(201, "资源不存在");
		int price = asset.getInt("price");
		return answer(0, "成功").put("resourceId", in.optString("resourceId"))
				.put("sourceId", Long.parseLong(asset.getJSONObject("detail").getString("id")))
				.put("price", price).put("originalPrice", price).put("planId", "")
				.put("remainingFreeWatchTime", 0);
	}

	/** 1104013: the price of a plan of the catalogue. */
	private JSONObject queryPlanPrice(JSONObject in) throws JSONException, IOException {
		if (!registered(in))
			return answer(111, "设备未注册");
		JSONObject plan = plan(in.optString("planId"));
		if (plan == null)
			return answer(201, "套餐不存在");
		return answer(0, "成功").put("resourceId", plan.getString("planBizId"))
				.put("sourceId", Long.parseLong(plan.getString("planBizId"))).put("price", plan.getInt("price"))
				.put("originalPrice", plan.getInt("price")).put("planId", plan.getString("planBizId"))
				.put("remainingFreeWatchTime", 0);
	}

	/** 1104020: 0 for a paid order, else 212 (unpaid, waiting for payment). */
	private JSONObject queryOrderStatus(JSONObject in) throws JSONException {
		if (paidOrders.contains(in.optString("bizId")))
			return answer(0, "已支付");
		return answer(212, "待支付");
	}

	/** 1104015: the user's subscriptions. */
	private JSONObject queryOrderPlan(JSONObject in) throws JSONException {
		JSONObject denied = checkUser(in, true);
		if (denied != null)
			return denied;
		return answer(0, "成功").put("subscribes", users.get(in.optString("userKey")).subscribes);
	}

	/** 1104028: isFree 1 while the user has a subscription to an ad-free plan. */
	private JSONObject verifyUserIsAdFree(JSONObject in) throws JSONException {
		Account a = users.get(in.optString("userKey"));
		if (a == null)
			return answer(122, "用户不存在");
		JSONArray subs = a.subscribes;
		for (int i = 0; i < subs.length(); i++) {
			if (subs.getJSONObject(i).optBoolean("adFree"))
				return answer(0, "成功").put("isFree", 1).put("expireTime", subs.getJSONObject(i).getString("expireTime"));
		}
		return answer(0, "成功").put("isFree", 0).put("expireTime", "");
	}

	/** 1104022: the plans of the site, for a known tvId. */
	private JSONObject queryAllOrderPlan(JSONObject in) throws JSONException, IOException {
		if (!devices.containsKey(in.optString("tvId")))
			return answer(111, "设备未注册");
		return answer(0, "成功").put("data", plans("siteId", in.optString("siteId")));
	}

	/** 1104030: the plans of a category. */
	private JSONObject queryOrderPlanByCategoryBizId(JSONObject in) throws JSONException, IOException {
		return answer(0, "成功").put("data", plans("categoryBizId", in.optString("categoryBizId")));
	}

	/** 1104025: how many plays (price queries) the user has made. */
	private JSONObject playVideoCount(JSONObject in) throws JSONException {
		Account a = users.get(in.optString("userKey"));
		if (a == null)
			return answer(122, "用户不存在");
		return answer(0, "成功").put("playCount", a.plays);
	}

	/** null when the call's userKey and token are the user's current ones (still valid, if checkExpiry). */
	private JSONObject checkUser(JSONObject in, boolean checkExpiry) throws JSONException {
		Account a = users.get(in.optString("userKey"));
		if (a == null)
			return answer(122, "用户不存在");
		if (a.token == null || !a.token.equals(in.optString("token")))
			return answer(121, "token无效");
		if (checkExpiry && System.currentTimeMillis() > a.expires)
			return answer(12, "token过期");
		return null;
	}

	/** the code sent to the phone matches the call's verifyCode; a matched code is used up. */
	private boolean verified(String phone, JSONObject in) {
		String code = verifyCodes.get(phone);
		if (code == null || !code.equals(in.optString("verifyCode")))
			return false;
		verifyCodes.remove(phone);
		return true;
	}

	private JSONObject plan(String planBizId) throws JSONException, IOException {
		JSONArray all = catalogue().getJSONArray("plans");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("planBizId").equals(planBizId))
				return all.getJSONObject(i);
		}
		return null;
	}

	private JSONArray plans(String field, String value) throws JSONException, IOException {
		JSONArray out = new JSONArray();
		JSONArray all = catalogue().getJSONArray("plans");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString(field).equals(value))
				out.put(all.getJSONObject(i));
		}
		return out;
	}

	private static JSONObject subscription(JSONObject plan, String bizId) throws JSONException {
		long now = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return new JSONObject().put("planBizId", plan.getString("planBizId")).put("planName", plan.getString("name"))
				.put("payOrderKey", bizId).put("price", plan.getInt("price")).put("payTime", f.format(new Date(now)))
				.put("effectTime", f.format(new Date(now)))
				.put("expireTime", f.format(new Date(now + plan.getInt("days") * 86400000L)))
				.put("status", "1").put("adFree", plan.getBoolean("adFree"));
	}

	private static JSONObject detail(String type, int amount) throws JSONException {
		return new JSONObject().put("type", type).put("amount", amount)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	private JSONObject catalogue() throws IOException, JSONException {
		if (catalogue == null)
			catalogue = new JSONObject(new String(Files.readAllBytes(new File(ContentServer.CATALOGUE).toPath()),
					StandardCharsets.UTF_8));
		return catalogue;
	}

	private boolean registered(JSONObject in) {
		String deviceId = devices.get(in.optString("tvId"));
		return deviceId != null && deviceId.equals(in.optString("deviceId"));
	}

	private JSONObject login(Account a) throws JSONException {
		a.token = hex(16);
		a.expires = System.currentTimeMillis() + EXPIRE_SECONDS * 1000L;
		users.put(a.userKey, a);
		return answer(0, "登录成功").put("userKey", a.userKey).put("token", a.token).put("expireTime", EXPIRE_SECONDS);
	}

	private static JSONObject answer(int code, String description) throws JSONException {
		return new JSONObject().put("code", code).put("description", description);
	}

	private JSONObject body(byte[] data, boolean encrypted) throws IOException {
		try {
			return new JSONObject(new String(encrypted ? crypt(data, false) : data, StandardCharsets.UTF_8));
		} catch (JSONException | IOException e) {
			return null;
		}
	}

	/** RSA with the server's private key: encrypt the answers, decrypt the requests (blocks as RsaPrivateKeyCipher) */
	private byte[] crypt(byte[] data, boolean encrypt) throws IOException {
		try {
			byte[] key = keyPair().getPrivate().getEncoded();
			return encrypt ? RsaPrivateKeyCipher.encrypt(data, key) : RsaPrivateKeyCipher.decrypt(data, key);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private KeyPair keyPair() {
		if (keyPair == null) {
			try {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				keyPair = g.generateKeyPair();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return keyPair;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
