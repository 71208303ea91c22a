package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the SDK talks to and that can't be had here (auth/billing, content, time, ads,
 * statistics). One HTTP server on 127.0.0.1:80; stubs/hosts sends the servers' names here and the Host header
 * picks the handler. Every request is recorded, so a run can read what was sent:
 * GET http://localhost/_stub/requests?host=NAME lists them ("METHOD host uri" a line), /_stub/clear forgets them.
 * Start: main() (README), or start() from a test (idempotent; a server already up on the port is used as it is).
 */
public class StandInServer {

	private static final Map<String, HttpHandler> routes = new HashMap<String, HttpHandler>();
	private static final List<String> requests = new ArrayList<String>();
	private static HttpServer server;

	static {
		route("time-sync.example", new TimeServer());
		route("auth.example", new AuthServer());
		route("data.example", new ContentServer());
		route("stats.example", new StatsServer());
		route("devstats.example", new StatsServer());
		route("delivery.example", new AdServer());
		route("delivery.wasu.cn", new AdServer());
	}

	static void route(String host, HttpHandler handler) {
		routes.put(host, handler);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException e) {
			return; // already running (started by another class loader of this JVM or by the README command)
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				dispatch(ex);
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		String host = host(ex);
		String uri = ex.getRequestURI().toString();
		try {
			if (uri.startsWith("/_stub/")) {
				control(ex, uri);
				return;
			}
			synchronized (requests) {
				requests.add(ex.getRequestMethod() + " " + host + " " + uri);
			}
			HttpHandler h = routes.get(host);
			if (h == null) {
				reply(ex, 200, "");
			} else {
				h.handle(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, e.toString());
		}
	}

	private static void control(HttpExchange ex, String uri) throws IOException {
		Map<String, String> q = query(ex);
		StringBuilder sb = new StringBuilder();
		synchronized (requests) {
			if (uri.startsWith("/_stub/clear")) {
				requests.clear();
			} else {
				for (String r : requests) {
					if (q.get("host") == null || r.split(" ")[1].equals(q.get("host")))
						sb.append(r).append('\n');
				}
			}
		}
		reply(ex, 200, sb.toString());
	}

	/** A test's (or a run's) call on the stand-in itself: GET http://HOST/PATH, answer as text. */
	public static String call(String host, String pathAndQuery) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + pathAndQuery).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String(readAll(in), StandardCharsets.UTF_8);
	}

	/** The requests recorded for a host, a line each. */
	public static String requests(String host) throws IOException {
		return call("localhost", "/_stub/requests?host=" + host);
	}

	public static void clearRequests() throws IOException {
		call("localhost", "/_stub/clear");
	}

	static String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		if (h == null) return "";
		int i = h.indexOf(':');
		return i < 0 ? h : h.substring(0, i);
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q == null) return m;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static byte[] body(HttpExchange ex) throws IOException {
		return readAll(ex.getRequestBody());
	}

	static void reply(HttpExchange ex, int code, String text) throws IOException {
		reply(ex, code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	static void reply(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) return out.toByteArray();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
