/*
 * Exercises UpmProxy end to end against the auth service that StandInServer answers for the hosts
 * in AuthSDKTest.config. Every proxy call is asynchronous: its lambda appends one value to out,
 * and take waits for the oldest entry and removes it, so calls and takes must pair up in order.
 * One test walks through device registration, price and plan-price queries, and a third-party
 * login using keys from direct posts to the um endpoint. It then covers order-plan and
 * order-status queries around a payment marked on the server, token renewal with a valid and a
 * wrong token, and logout.
 */
package com.nornezo.comp.upmproxy;

import static com.nornezo.vr.AppHost.waitFor;
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.AuthSDKTest;
import com.nornezo.base.model.OrderPlan;

import standin.StandInServer;

/** UpmProxy, the player apps' facade of AuthSDK, against the auth stand-in */
@RunWith(RobolectricTestRunner.class)
public class UpmProxyTest {

	/**
	 * Filled by callbacks and consumed first in, first out by take. A callback that fired twice
	 * would leave an extra entry and shift every later take.
	 */
	private final List<Object> out = new ArrayList<Object>();
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// Nulls the private static instance field by reflection so getInstance builds a fresh
		// AuthSDK instead of one initialised elsewhere.
		Field f = AuthSDK.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		StandInServer.start();
		ctx = RuntimeEnvironment.getApplication();
		AuthSDK.getInstance().init(ctx, AuthSDKTest.config("PRX4"));
	}

	@Test
	public void proxy_registersPricesOrdersAndAThirdPartyUser() throws Exception {
		UpmProxy p = new UpmProxy(ctx);
		// Stays false until registerDivice has reported code 0.
		assertFalse(p.isAuthed());
		p.registerDivice((code, msg) -> out.add(code));
		assertEquals(0, take());
		assertTrue(p.isAuthed());

		// The expected string 0,500,2622246,500,0 shows that the message argument carries the
		// price as well.
		p.queryPrice("2622246", "VR 深海探秘", 0, (c, m, id, price, rest) -> out.add(c + "," + m + "," + id + "," + price + "," + rest));
		assertEquals("0,500,2622246,500,0", take());
		p.queryPlanPrice("3002", "VR 影院包月", (c, m, id, price, rest) -> out.add(c + "," + id + "," + price));
		assertEquals("0,3002,800", take());

		// a user logged in elsewhere (the web user centre of this device) hands its keys to the app
		assertFalse(p.isUserLogged());
		String phone = AuthSDKTest.phone();
		// The login runs straight against the um endpoint with this device's tvId and deviceId,
		// outside UpmProxy. Only the resulting keys are handed to the proxy.
		String tvId = p.getValue(UpmProxy.KEY_TVID), deviceId = p.getValue(UpmProxy.KEY_DEVICEID);
		post("1101003", "phone", phone, "type", "1", "tvId", tvId, "deviceId", deviceId);
		JSONObject user = post("1101004", "phone", phone, "passwd", "pw", "verifyCode", AuthSDKTest.sms(phone),
				"tvId", tvId, "deviceId", deviceId);
		String userKey = user.getString("userKey"), token = user.getString("token");
		p.thirdUserLogin(userKey, token, phone);
		assertTrue(p.isUserLogged());
		assertEquals(phone, p.getValue(UpmProxy.KEY_PHONE));

		p.queryOrderPlan((c, m, plan) -> out.add(plan));
		OrderPlan plan = (OrderPlan) take();
		// The plan's userId is the userKey from that login. Nothing has been paid yet, so the list
		// is empty.
		assertEquals(userKey, plan.userId);
		assertEquals(0, plan.mPlanList.size());

		// The order id comes from AuthSDK, not the proxy. The same id is marked paid below and
		// later comes back as the plan item's orderKey.
		String order = AuthSDK.getInstance().generateClientOrder();
		p.queryProductOrderStatus(order, (c, m, status) -> out.add(status));
		assertEquals(UpmProxy.ORDER_PAY_WAITING, take());
		// Marks the order paid for planBizId 3002, the plan priced above, so the status turns to
		// ORDER_PAY_OK and the plan list gains that plan.
		StandInServer.call("auth.example", "/_test/paid?bizId=" + order + "&userKey=" + userKey + "&planBizId=3002");
		p.queryProductOrderStatus(order, (c, m, status) -> out.add(status));
		assertEquals(UpmProxy.ORDER_PAY_OK, take());
		p.queryOrderPlan((c, m, pl) -> out.add(pl));
		OrderPlan.PlanItem item = ((OrderPlan) take()).mPlanList.get(0);
		assertEquals("3002", item.planBizId);
		assertEquals("VR 影院包月", item.planName);
		assertEquals(order, item.orderKey);

		p.reletToken((code, msg) -> out.add(code));
		assertEquals(UpmProxy.USER_ERROR_NONE, take());
		// Logging in again with a wrong token replaces the stored one, so renewal then reports
		// USER_ERROR_TOKEN_INVALID.
		p.thirdUserLogin(userKey, "not-the-token", phone);
		p.reletToken((code, msg) -> out.add(code));
		assertEquals(UpmProxy.USER_ERROR_TOKEN_INVALID, take());

		// logging out clears the keys here and ends the token on the server
		p.thirdUserLogin(userKey, token, phone);
		p.thirdUserLogout();
		assertFalse(p.isUserLogged());
		assertEquals("", p.getValue(UpmProxy.KEY_TOKEN));
		// The server may end the token after thirdUserLogout returns, so the test polls until a
		// query with the old token answers code 121.
		waitFor(() -> post("1101009", "userKey", userKey, "token", token).getInt("code") == 121);
	}

	/**
	 * Blocks through waitFor until some callback has queued a value, then returns the oldest one.
	 */
	private Object take() throws Exception {
		waitFor(() -> !out.isEmpty());
		return out.remove(0);
	}

	/**
	 * kv alternates key and value, so its length must be even. An odd count makes kv[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static JSONObject post(String msg, String... kv) throws Exception {
		JSONObject body = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			body.put(kv[i], kv[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL("http://auth.example/um").openConnection();
		c.setDoOutput(true);
		// The message type travels in the Msg header, not in the JSON body.
		c.setRequestProperty("Msg", msg);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes("utf-8"));
		}
		// For an error status getInputStream throws IOException, which fails the test instead of
		// returning a body.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "utf-8"));
	}
}
