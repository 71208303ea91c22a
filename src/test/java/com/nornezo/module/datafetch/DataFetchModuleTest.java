/*
 * Runs DataFetchModule against a JDK HttpServer on a free local port. The handler answers /price
 * with a priced or an error JSON depending on the query, echoes the Msg header and body for /echo,
 * returns non-JSON for /bad and 404 for anything else. Callback results are queued together with
 * the thread that delivered them. next() pumps the main looper until a result arrives, showing
 * that callbacks run only when the main thread runs and that each kind of failure gets its own
 * code.
 */
package com.nornezo.module.datafetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornezo.authsdk.PriceInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules of DataFetchModule/HttpRequestModule that the auth and content calls rest on, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class DataFetchModuleTest {

	private HttpServer server;
	private String base;
	private final List<Object[]> results = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base; the second
		// argument is the connection backlog.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		DataFetchModule.getInstance().init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String body;
		if (path.equals("/price")) {
			body = "code=0".equals(ex.getRequestURI().getQuery())
					? "{\"code\":0,\"resourceId\":\"r1\",\"sourceId\":7,\"price\":500}"
					: "{\"code\":42,\"description\":\"no price\"}";
		} else if (path.equals("/echo")) {
			// JSONObject.quote escapes the header and body, so the echo stays valid JSON even when
			// they contain quotes.
			body = "{\"msg\":" + JSONObject.quote(ex.getRequestHeaders().getFirst("Msg")) + ",\"body\":"
					+ JSONObject.quote(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)) + "}";
		} else if (path.equals("/bad")) {
			body = "not json";
		} else {
			status = 404;
			body = "gone";
		}
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		// The exact body length is sent as the content length, so the client receives a complete
		// fixed-size response.
		ex.sendResponseHeaders(status, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	@Test
	public void objectAndJsonAnswersArriveParsedOnTheMainThread() throws Exception {
		DataFetchModule.getInstance().fetchObjectGet(base + "/price?code=0", PriceInfo.class, this::onObject);
		// After 500 ms the answer has had time to arrive, yet nothing is recorded, because
		// delivery waits for the main looper and only next() idles it.
		Thread.sleep(500);
		assertTrue("delivered before the main thread ran", results.isEmpty());
		Object[] r = next();
		assertEquals(0, r[0]);
		assertEquals(500, ((PriceInfo) r[2]).getPrice());
		// The fourth slot holds the thread that ran the callback, which must be the main looper's
		// thread.
		assertSame(Looper.getMainLooper().getThread(), r[3]);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Msg", "1101001");
		DataFetchModule.getInstance().fetchJsonPost(base + "/echo", null, headers,
				"{\"tvId\":\"t1\"}".getBytes(StandardCharsets.UTF_8), -1, this::onJson);
		r = next();
		assertEquals(0, r[0]);
		assertEquals("1101001", ((JSONObject) r[2]).getString("msg"));
		assertEquals("{\"tvId\":\"t1\"}", ((JSONObject) r[2]).getString("body"));
	}

	@Test
	public void errorCodes() throws Exception {
		DataFetchModule.getInstance().fetchObjectGet(base + "/price?code=42", PriceInfo.class, this::onObject);
		Object[] r = next();
		// A JSON code other than 0 becomes the result code, with the description as the message.
		assertEquals(42, r[0]);
		assertEquals("no price", r[1]);

		DataFetchModule.getInstance().fetchObjectGet(base + "/missing", PriceInfo.class, this::onObject);
		// An HTTP error status is passed on as the result code itself.
		assertEquals(404, next()[0]);

		DataFetchModule.getInstance().fetchJsonPost(base + "/bad", null, null, null, -1, this::onJson);
		// A 200 reply that does not parse as JSON gives code 3.
		assertEquals(3, next()[0]);

		int closed;
		// Binding and then closing a socket yields a local port with nothing listening, so the
		// fetch below is refused; that gives code 5 and a null object.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		DataFetchModule.getInstance().fetchObjectGet("http://127.0.0.1:" + closed + "/price", PriceInfo.class,
				this::onObject);
		r = next();
		assertEquals(5, r[0]);
		assertEquals(null, r[2]);
	}

	private void onObject(int code, String msg, ObjectBase o) {
		results.add(new Object[] { code, msg, o, Thread.currentThread() });
	}

	private void onJson(int code, String msg, JSONObject o) {
		results.add(new Object[] { code, msg, o, Thread.currentThread() });
	}

	/**
	 * Waits up to 10 s, idling the main looper every 20 ms, then requires exactly one result, so a
	 * duplicated callback fails the test.
	 */
	private Object[] next() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (results.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, results.size());
		return results.remove(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
