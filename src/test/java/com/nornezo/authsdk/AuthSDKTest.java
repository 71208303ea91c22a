/*
 * Tests AuthSDK against an HTTP server started through StandInServer: the account, wallet, price
 * and order calls, offline UPM mode, the retry on codes 12 and 471, and checks for missing
 * parameters. The server's /_test/ endpoints let tests read SMS codes, add recharge cards, mark
 * orders paid, expire tokens and turn on encryption. setUp clears the SDK singleton by reflection
 * so each test gets a new instance. start then runs init, device register and device login in that
 * order before any account call. call turns each listener-style API into a Res by waiting for the
 * callback, and posts counts the POSTs the server recorded.
 */
package com.nornezo.authsdk;

import static com.nornezo.vr.AppHost.waitFor;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import com.nornezo.authsdk.entity.OrderPlanList;

import standin.StandInServer;

/** AuthSDK 的账号、钱包、价格订单接口和离线 UPM，对着 auth 替身服务器（stubs/server/standin/AuthServer） */
@RunWith(RobolectricTestRunner.class)
public class AuthSDKTest {

	/**
	 * The host under which the server records requests, and the host every config URL points at.
	 */
	static final String AUTH = "auth.example";

	private AuthSDK auth;

	@Before
	public void setUp() throws Exception {
		// Nulls the private static instance so getInstance builds a new SDK; otherwise keys,
		// tokens and mode from an earlier test would carry over.
		Field f = AuthSDK.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		StandInServer.start();
		auth = AuthSDK.getInstance();
	}

	@Test
	public void phoneAccount_registerLoginResetModifyExtInfoLogout() throws Exception {
		start("ACC4");
		String phone = phone();
		// Each verify-code request uses its own type: 1 before registering, 2 before resetPasswd
		// and 3 before modifyPhone.
		assertEquals(0, call(l -> auth.getVerifyCode(map("phone", phone, "type", "1"), l)).code);
		Res bad = call(l -> auth.userRegisterAndLogin(map("phone", phone, "passwd", "pw1", "verifyCode", "x"), l));
		// A wrong code reaches the listener as 604, with the server's own code at the start of the
		// message.
		assertEquals(604, bad.code);
		assertTrue(bad.msg, bad.msg.startsWith("(错误码: 102)"));
		Res reg = call(l -> auth.userRegisterAndLogin(map("phone", phone, "passwd", "pw1", "verifyCode", sms(phone)), l));
		assertEquals(0, reg.code);
		assertEquals(7200, reg.json().getInt("expireTime"));
		// After login the SDK holds userKey, token and phone, all readable through getValue.
		String userKey = auth.getValue("userKey");
		String token = auth.getValue("token");
		assertFalse(userKey.isEmpty() || token.isEmpty());
		assertEquals(phone, auth.getValue("phone"));

		assertEquals(0, call(l -> auth.updateUserExtInfo(map("nickName", "小明", "age", 7), l)).code);
		JSONObject ext = call(l -> auth.getUserExtInfo(map(), l)).json().getJSONObject("extInfo");
		assertEquals("小明", ext.getString("nickName"));
		assertEquals(7, ext.getInt("age"));
		// The stored ext info does not echo a token back.
		assertFalse(ext.has("token"));

		// 重设密码：旧密码不再能登录，新密码登录得到新 token，同一用户
		call(l -> auth.getVerifyCode(map("phone", phone, "type", "2"), l));
		assertEquals(0, call(l -> auth.resetPasswd(map("phone", phone, "newPasswd", "pw2", "verifyCode", sms(phone)), l)).code);
		assertEquals(604, call(l -> auth.userLogin(map("phone", phone, "passwd", "pw1"), l)).code);
		assertEquals(0, call(l -> auth.userLogin(map("phone", phone, "passwd", "pw2"), l)).code);
		// A new login gives a new token but keeps the same userKey.
		assertNotEquals(token, auth.getValue("token"));
		assertEquals(userKey, auth.getValue("userKey"));

		// 改手机号：验证码发到新号码，之后只能用新号码登录
		String phone2 = phone();
		call(l -> auth.getVerifyCode(map("phone", phone2, "type", "3"), l));
		assertEquals(0, call(l -> auth.modifyPhone(map("newPhone", phone2, "verifyCode", sms(phone2)), l)).code);
		assertEquals(604, call(l -> auth.userLogin(map("phone", phone, "passwd", "pw2"), l)).code);
		assertEquals(0, call(l -> auth.userLogin(map("phone", phone2, "passwd", "pw2"), l)).code);

		JSONObject qr = call(l -> auth.getUserLoginQR(map(), l)).json();
		// The QR URL carries this device's deviceId.
		assertTrue(qr.getString("qrUrl"), qr.getString("qrUrl").contains("deviceId=" + auth.getValue("deviceId")));

		// 续约：同一个 token
		token = auth.getValue("token");
		assertEquals(0, call(l -> auth.reletToken(map(), l)).code);
		assertEquals(token, auth.getValue("token"));

		assertEquals(0, call(l -> auth.userLogout(map(), l)).code);
		// Logout leaves these values as empty strings, not null.
		assertEquals("", auth.getValue("userKey"));
		assertEquals("", auth.getValue("token"));
		try {
			// With no userKey the call throws at once instead of reporting through the listener,
			// so the empty listener is never reached.
			auth.getUserExtInfo(map(), (c, m, d) -> {});
			fail();
		} catch (IllegalStateException e) {
			assertEquals("未注册用户", e.getMessage());
		}
	}

	@Test
	public void wallet_rechargeCardHandselBalanceAndDetails() throws Exception {
		start("ACC4");
		// The card number comes from a fresh random phone, so each run uses a card the server has
		// not seen.
		String card = "C" + loginPhone();
		JSONObject info = call(l -> auth.getCashAccountInfo(map(), l)).json();
		assertEquals(0, info.getInt("balance"));
		// Registers a card worth 3000 with password 8888 on the server before any recharge.
		StandInServer.call(AUTH, "/_test/card?cardNo=" + card + "&cardPwd=8888&amount=3000");

		assertEquals(604, call(l -> auth.dCardRecharge(map("cardNo", card, "cardPwd", "1111"), l)).code);
		Res r = call(l -> auth.dCardRecharge(map("cardNo", card, "cardPwd", "8888"), l));
		assertEquals(0, r.code);
		assertEquals(3000, r.json().getInt("balance"));
		// A card can be used only once; the second use carries server code 302.
		Res again = call(l -> auth.dCardRecharge(map("cardNo", card, "cardPwd", "8888"), l));
		assertTrue(again.msg, again.msg.startsWith("(错误码: 302)"));

		// The system gift works only once: 100 points, then 604.
		assertEquals(100, call(l -> auth.dCardSystemHandsel(map(), l)).json().getInt("points"));
		assertEquals(604, call(l -> auth.dCardSystemHandsel(map(), l)).code);

		info = call(l -> auth.getCashAccountInfo(map(), l)).json();
		assertEquals(3000, info.getInt("balance"));
		assertEquals(100, info.getInt("points"));
		JSONArray details = call(l -> auth.getConsumeDetail(map(), l)).json().getJSONArray("details");
		// The details list holds exactly two entries, the recharge first and then the gift.
		assertEquals(2, details.length());
		assertEquals("recharge", details.getJSONObject(0).getString("type"));
		assertEquals("handsel", details.getJSONObject(1).getString("type"));
	}

	@Test
	public void pricesAndOrders_unpaidUntilTheTestPaysThenSubscribedAndAdFree() throws Exception {
		start("ACC4");
		loginPhone();
		// queryPrice hands a PriceInfo to the listener as data, not as JSON.
		PriceInfo price = (PriceInfo) call(l -> auth.queryPrice(
				map("resourceId", "2622246", "resourceName", "VR 深海探秘", "orderType", 0), l)).data;
		assertEquals(500, price.getPrice());
		assertEquals(2622246L, price.getSourceId());
		PriceInfo plan = (PriceInfo) call(l -> auth.queryPlanPrice(map("planId", "3001", "planName", "包月"), l)).data;
		assertEquals(1500, plan.getPrice());
		assertEquals("3001", plan.getPlanId());

		OrderPlanList all = (OrderPlanList) call(l -> auth.queryAllOrderPlan(map(), l)).data;
		assertEquals(2, all.getList().size());
		assertEquals("3001", all.getList().get(0).planBizId);
		assertEquals("SITE_ID", all.getList().get(1).siteId);
		OrderPlanList vip = (OrderPlanList) call(l -> auth.queryOrderPlanByCategoryBizId(map("categoryBizId", "vip"), l)).data;
		assertEquals(2, vip.getList().size());
		assertEquals("2024", vip.getList().get(1).siteId);

		// Before payment the user is not ad-free and has no all-site plan.
		assertEquals(0, call(l -> auth.verifyUserIsAdFree(l)).json().getInt("isFree"));
		assertEquals(false, call(l -> auth.queryIsOrderAllSitePlan(l)).data);
		String order = auth.generateClientOrder();
		// Order ids are the tvid prefix followed by 14 digits and then 1 to 3 more digits.
		assertTrue(order, order.matches("ACC4\\d{14}\\d{1,3}"));
		Res status = call(l -> auth.queryOrderStatus(map("bizId", order), l));
		// An unpaid order reports 604 with 212 as data.
		assertEquals(604, status.code);
		assertEquals(212, status.data);

		// Marks the order paid for this user and plan 3001 directly on the server, with no payment
		// flow.
		StandInServer.call(AUTH, "/_test/paid?bizId=" + order + "&userKey=" + auth.getValue("userKey") + "&planBizId=3001");
		status = call(l -> auth.queryOrderStatus(map("bizId", order), l));
		assertEquals(0, status.code);
		assertEquals(0, status.data);
		JSONArray subs = call(l -> auth.queryOrderPlan(map(), l)).json().getJSONArray("subscribes");
		assertEquals(1, subs.length());
		assertEquals(order, subs.getJSONObject(0).getString("payOrderKey"));
		// After payment both answers change: the user is ad-free and the all-site plan is ordered.
		assertEquals(1, call(l -> auth.verifyUserIsAdFree(l)).json().getInt("isFree"));
		assertEquals(true, call(l -> auth.queryIsOrderAllSitePlan(l)).data);

		assertEquals(1, call(l -> auth.playVideoCount(map(), l)).json().getInt("playCount"));
		assertEquals(300, call(l -> auth.getConfig(map(), l)).json().getJSONObject("config").getInt("freeWatchTime"));
		Map<String, String> q = new HashMap<String, String>();
		q.put("orderId", order);
		// buildPayUrl appends the given map plus deviceId and manufacturer, which here is the
		// config's tvid prefix ACC4.
		String url = auth.buildPayUrl("http://auth.example/pay/page", q);
		assertTrue(url, url.startsWith("http://auth.example/pay/page?") && url.contains("orderId=" + order)
				&& url.contains("deviceId=" + auth.getValue("deviceId")) && url.contains("manufacturer=ACC4"));
	}

	/** 离线 UPM：调用方选择的模式，不发请求，按其代码回答；切回后走服务器 */
	@Test
	public void offlineUpm_answersWithoutServerUntilSwitchedBack() throws Exception {
		// The third argument true selects offline UPM mode, which reports registered and logged in
		// without any device call.
		auth.init(RuntimeEnvironment.getApplication(), config("OFF4"), true);
		// Cleared after init, so the empty check below covers only the queries.
		StandInServer.clearRequests();
		assertTrue(auth.isDeviceRegister() && auth.isDeviceLogin());
		assertTrue(auth.getValue("tvid").startsWith("OFF4"));
		Map<String, Object> p = map("resourceId", "2622246", "resourceName", "VR 深海探秘", "orderType", 0);
		// Offline answers come without the server: price 0, not ad-free, order status 0.
		assertEquals(0, ((PriceInfo) call(l -> auth.queryPrice(p, l)).data).getPrice());
		assertEquals(0, call(l -> auth.verifyUserIsAdFree(l)).json().getInt("isFree"));
		assertEquals(0, call(l -> auth.queryOrderStatus(map("bizId", "1"), l)).data);
		assertEquals("", StandInServer.requests(AUTH));

		// Switching back drops registration; the next query registers and logs in the device again
		// and then returns the server price of 500.
		auth.switchUpm(false);
		assertFalse(auth.isDeviceRegister());
		assertEquals(500, ((PriceInfo) call(l -> auth.queryPrice(p, l)).data).getPrice());
		assertTrue(auth.isDeviceRegister() && auth.isDeviceLogin());
	}

	/** 应答码 12（token 过期）：续约 token 后重发同一请求 */
	@Test
	public void code12_reletsTokenAndRetries() throws Exception {
		start("ACC4");
		loginPhone();
		String token = auth.getValue("token");
		// The server expires this user's token, so the next call first gets code 12.
		StandInServer.call(AUTH, "/_test/expire?userKey=" + auth.getValue("userKey"));
		StandInServer.clearRequests();
		assertEquals(0, call(l -> auth.getUserExtInfo(map(), l)).code);
		assertEquals(3, posts(StandInServer.requests(AUTH))); // 12, 续约, 重发
		// The renewal keeps the same token value.
		assertEquals(token, auth.getValue("token"));
		assertEquals(0, call(l -> auth.getCashAccountInfo(map(), l)).code);
		// The next call is a single POST, so no further renewal takes place.
		assertEquals(4, posts(StandInServer.requests(AUTH)));
		// 每次过期都续约，成功过的续约不计入上限
		for (int i = 0; i < 21; i++) {
			// A fresh expiry each round, using the userKey stored at that time.
			StandInServer.call(AUTH, "/_test/expire?userKey=" + auth.getValue("userKey"));
			assertEquals("round " + i, 0, call(l -> auth.getUserExtInfo(map(), l)).code);
		}
	}

	/** HTTP 471：重新登录设备取得公钥，加密重发；之后的请求和应答都加密 */
	@Test
	public void http471_logsInAgainAndRetriesEncrypted() throws Exception {
		start("ENC4");
		// Before the server asks for encryption, login sets up no cipher.
		assertNull(auth.getEncryptImpl());
		// Tells the server to require encryption from this device.
		StandInServer.call(AUTH, "/_test/encrypt?deviceId=" + auth.getValue("deviceId"));
		StandInServer.clearRequests();
		String phone = phone();
		assertEquals(0, call(l -> auth.getVerifyCode(map("phone", phone, "type", "1"), l)).code);
		assertEquals(3, posts(StandInServer.requests(AUTH))); // 471, 登录, 加密重发
		// The new login stores encryptV "1" and builds the cipher from the public key it received.
		assertEquals("1", auth.getValue("encryptV"));
		assertNotNull(auth.getEncryptImpl());
		Res reg = call(l -> auth.userRegisterAndLogin(map("phone", phone, "passwd", "pw", "verifyCode", sms(phone)), l));
		assertEquals(0, reg.code);
		assertEquals(7200, reg.json().getInt("expireTime"));
		// Only one more POST: once the cipher exists, requests go out encrypted with no 471 round
		// first.
		assertEquals(4, posts(StandInServer.requests(AUTH)));

		// 重启后先续约：请求头带存下的加密版本
		setUp();
		// setUp nulls the singleton but leaves SharedPreferences alone, so the new instance finds
		// the stored values.
		auth.init(RuntimeEnvironment.getApplication(), config("ENC4"));
		assertEquals(0, call(l -> auth.reletToken(map(), l)).code);
	}

	/** 缺少的参数（没有、null 或空）在发送前被拒绝 */
	@Test
	public void missingParameters_areRefusedBeforeSending() throws Exception {
		start("ACC4");
		StandInServer.clearRequests();
		// Each map lacks one value in a different way: absent, null or empty.
		for (Map<String, Object> m : new Map[] { map("phone", "13800000000"), map("phone", "13800000000", "passwd", null),
				map("phone", "", "passwd", "pw") }) {
			try {
				auth.userLogin(m, (c, msg, d) -> fail());
				fail(m.toString());
			} catch (IllegalArgumentException e) {
				// userLogin throws IllegalArgumentException naming the parameter, and the listener
				// is never called.
				assertTrue(e.getMessage(), e.getMessage().matches("参数(phone|passwd)为空"));
			}
		}
		try {
			auth.queryPlanPrice(map("planId", null), (c, msg, d) -> fail());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("参数planId为空", e.getMessage());
		}
		// None of the refused calls reached the server.
		assertEquals("", StandInServer.requests(AUTH));
	}

	private void start(String tvidPre) throws Exception {
		// The order matters: init, then device register, then device login, each with code 0.
		auth.init(RuntimeEnvironment.getApplication(), config(tvidPre));
		assertEquals(0, call(l -> auth.deviceRegister(l)).code);
		assertEquals(0, call(l -> auth.deviceLogin(l)).code);
	}

	public static AuthConfig config(String tvidPre) {
		return new AuthConfig("SITE_ID", tvidPre, "http://auth.example/um", "http://auth.example/p",
				"http://auth.example/pay", "http://auth.example/config", null, true);
	}

	private String loginPhone() throws Exception {
		String phone = phone();
		call(l -> auth.getVerifyCode(map("phone", phone, "type", "1"), l));
		assertEquals(0, call(l -> auth.userRegisterAndLogin(map("phone", phone, "passwd", "pw", "verifyCode", sms(phone)), l)).code);
		return phone;
	}

	public static String phone() {
		// 13 followed by nine zero-padded digits, so 11 digits in all; nextInt returning 42 gives
		// 13000000042.
		return String.format("13%09d", new Random().nextInt(1000000000));
	}

	/** 用户读到的短信验证码 */
	public static String sms(String phone) {
		try {
			// Reads the code the server sent to this phone; the checked exception becomes an
			// AssertionError so the method can be used inside lambdas.
			return new JSONObject(StandInServer.call(AUTH, "/_test/sms?phone=" + phone)).getString("verifyCode");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Reads key and value pairs two at a time; keys must be Strings, and a value may be null.
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** the SDK's requests (POST) among those recorded */
	private static int posts(String s) {
		// A limit of -1 keeps trailing empty pieces, so pieces minus one equals the number of
		// "POST " occurrences: two occurrences give three pieces, so the count is 2.
		return s.split("POST ", -1).length - 1;
	}

	static class Res {
		int code;
		String msg;
		Object data;

		JSONObject json() throws Exception {
			// Data may arrive as a JSONObject, as bytes decoded as UTF-8, or as a String.
			if (data instanceof JSONObject)
				return (JSONObject) data;
			return new JSONObject(data instanceof byte[] ? new String((byte[]) data, "utf-8") : (String) data);
		}
	}

	/** 调用并等到回调（工作线程交给主线程的回调靠 idle 主循环执行） */
	static Res call(Consumer<AuthListener> c) throws Exception {
		// A one-slot array, so the lambda can store the result.
		final Res[] out = new Res[1];
		c.accept((code, msg, data) -> {
			Res r = new Res();
			r.code = code;
			r.msg = msg;
			r.data = data;
			out[0] = r;
		});
		// The callback is handed to the main thread, and waitFor keeps the main loop idling until
		// the slot is filled.
		waitFor(() -> out[0] != null);
		return out[0];
	}

}
