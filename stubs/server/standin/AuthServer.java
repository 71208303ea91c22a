package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the auth/billing server (UPM) of AuthConfig: http://auth.example/um (devices, accounts),
 * /p (prices, orders), /pay (wallet). Every call is a POST of a JSON body with the message code in the "Msg" header
 * (UpmImpl); the answer is {code, description, ...}, code 0 = success. State is kept in memory: devices (tvId ->
 * deviceId), accounts (password, userKey, token), paid orders. Login answers encryptV 0, so bodies stay plain JSON.
 * Prices come from the content catalogue (ContentServer.asset). Orders answer unpaid; only a test's own call
 * GET http://auth.example/_test/paid?bizId=ID marks an order paid.
 */
class AuthServer implements HttpHandler {

	private static final int EXPIRE_SECONDS = 7200;

	private static class Account {
		String passwd;
		String userKey;
		String token;
	}

	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		JSONObject out;
		try {
			if (ex.getRequestURI().getPath().startsWith("/_test/paid")) {
				paidOrders.add(StandInServer.query(ex).get("bizId"));
				out = answer(0, "ok");
			} else {
				out = dispatch(ex.getRequestHeaders().getFirst("Msg"), body(ex));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StandInServer.reply(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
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
		case "1104011":
			return queryPrice(in);
		case "1104020":
			return queryOrderStatus(in);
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
		return answer(0, "登录成功").put("encryptV", 0);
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

	/** 1104011: the price of the resource, from the content catalogue. */
	private JSONObject queryPrice(JSONObject in) throws JSONException, IOException {
		if (!registered(in))
			return answer(111, "设备未注册");
		JSONObject asset = ContentServer.asset(in.optString("resourceId"));
		if (asset == null)
			return answer(201, "资源不存在");
		int price = asset.getInt("price");
		return answer(0, "成功").put("resourceId", in.optString("resourceId"))
				.put("sourceId", Long.parseLong(asset.getJSONObject("detail").getString("id")))
				.put("price", price).put("originalPrice", price).put("planId", "")
				.put("remainingFreeWatchTime", 0);
	}

	/** 1104020: 0 for a paid order, else 212 (unpaid, waiting for payment). */
	private JSONObject queryOrderStatus(JSONObject in) throws JSONException {
		if (paidOrders.contains(in.optString("bizId")))
			return answer(0, "已支付");
		return answer(212, "待支付");
	}

	private boolean registered(JSONObject in) {
		String deviceId = devices.get(in.optString("tvId"));
		return deviceId != null && deviceId.equals(in.optString("deviceId"));
	}

	private JSONObject login(Account a) throws JSONException {
		a.token = hex(16);
		return answer(0, "登录成功").put("userKey", a.userKey).put("token", a.token).put("expireTime", EXPIRE_SECONDS);
	}

	private static JSONObject answer(int code, String description) throws JSONException {
		return new JSONObject().put("code", code).put("description", description);
	}

	private static JSONObject body(HttpExchange ex) throws IOException {
		try {
			return new JSONObject(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			return null;
		}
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
