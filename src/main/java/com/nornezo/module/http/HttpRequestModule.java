/*
 * Runs HTTP GET and POST requests on a pool of three threads and delivers each result to the
 * request's listener on the main thread. addTask hands a RequestParams to the pool. execute opens
 * an HttpURLConnection, sends the headers and body, and reads the whole response. It optionally
 * passes a 2xx body through the request's IDecryptInterface and maps failures to WError codes.
 * init creates the executor and the main-thread Handler, so it must run before addTask; composeUri
 * is a static helper for building query strings.
 */
package com.nornezo.module.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornezo.common.WError;
import com.nornezo.module.IModule;
import com.nornezo.module.log.WLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * http请求模块：请求在工作线程执行，结果在主线程回调
 */
public class HttpRequestModule extends IModule {

	private static final String TAG = "HttpRequestModule";
	/**
	 * Connect and read timeouts in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	private static HttpRequestModule instance;
	private ExecutorService executor;
	private Handler handler;

	private HttpRequestModule() {
	}

	public static HttpRequestModule getInstance() {
		if (null == instance) {
			synchronized (HttpRequestModule.class) {
				if (null == instance) {
					instance = new HttpRequestModule();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		// Repeat calls keep the first context, pool and handler.
		if (isInited()) {
			return;
		}
		setContext(context);
		// At most three requests run at once; further tasks wait in the pool's queue.
		executor = Executors.newFixedThreadPool(3);
		handler = new Handler(Looper.getMainLooper());
		setInited(true);
	}

	public void addTask(final RequestParams params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(params);
			}
		});
	}

	public static String composeUri(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// Example: url "/a?x=1" with {k: "v w"} yields "/a?x=1&k=v+w", while url "/a" yields
		// "/a?k=v+w".
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null-valued entries are skipped without using up the leading '?' separator.
				if (e.getValue() == null) {
					continue;
				}
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 总是支持
		}
		return sb.toString();
	}

	private void execute(RequestParams p) {
		int status;
		int httpCode = -1;
		String result;
		HttpURLConnection conn = null;
		try {
			// Rejects null or non-http(s) URIs before connecting; the catch below turns this into
			// ERROR_INVALID_PARAM.
			if (p.uri == null || !p.uri.startsWith("http")) {
				throw new IllegalArgumentException("invalid url: " + p.uri);
			}
			conn = (HttpURLConnection) new URL(p.uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(p.method == RequestParams.Method.POST ? "POST" : "GET");
			if (p.headers != null) {
				for (Map.Entry<String, String> e : p.headers.entrySet()) {
					if (e.getValue() != null)
						conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			// A GET never sends a body, and a POST with a null body sends none.
			if (p.method == RequestParams.Method.POST && p.body != null) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(p.body);
				os.close();
			}
			httpCode = conn.getResponseCode();
			// Only 2xx counts as success; other codes read the error stream, which may be null,
			// and report the HTTP code itself as the status.
			boolean ok = httpCode >= 200 && httpCode < 300;
			byte[] data = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
			result = null;
			// Decryption receives the first value of each response header, skipping the null-keyed
			// status line; a null return falls back to plain UTF-8 decoding.
			if (ok && p.encryptImpl != null) {
				Map<String, String> respHeaders = new HashMap<String, String>();
				for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
					if (e.getKey() != null && !e.getValue().isEmpty())
						respHeaders.put(e.getKey(), e.getValue().get(0));
				}
				result = p.encryptImpl.decrypt(respHeaders, data);
			}
			if (result == null) {
				result = new String(data, "UTF-8");
			}
			status = ok ? WError.ERROR_NONE : httpCode;
		} catch (IllegalArgumentException e) {
			status = WError.ERROR_INVALID_PARAM;
			result = e.toString();
		} catch (SocketTimeoutException e) {
			status = WError.ERROR_TIMEOUT;
			result = e.toString();
		} catch (UnknownHostException e) {
			status = WError.ERROR_DNS_RESOLVE;
			result = e.toString();
		} catch (Exception e) {
			status = WError.ERROR_NET;
			result = e.toString();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		WLog.d(TAG, p.uri + " -> " + status);
		final int fStatus = status, fHttpCode = httpCode;
		final String fResult = result;
		final RequestParams fp = p;
		// Values are copied into finals for the anonymous Runnable, which invokes the listener on
		// the main looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (fp.listener != null)
					fp.listener.onResponse(fStatus, fResult, fHttpCode, fp.userData);
			}
		});
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null stream yields an empty array, so a missing error body decodes to an empty string.
		if (in == null) {
			return out.toByteArray();
		}
		byte[] buf = new byte[4096];
		int n;
		// Reads 4 KB chunks until read returns no more bytes, buffering the entire body in memory.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
