/*
 * Turns HTTP requests into parsed callbacks. Every public fetch method funnels into
 * processHttpRequest. That method appends the query parameters to the URL, wraps everything in a
 * RequestParams and queues it on HttpRequestModule. When the response arrives, a success status is
 * parsed either into a new instance of the given ObjectBase subclass or into a JSONObject, and
 * parse failures are folded into the status code and message. init must run before any fetch,
 * because it initializes HttpRequestModule, whose worker pool addTask needs.
 */
package com.nornezo.module.datafetch;

import android.content.Context;

import com.nornezo.common.WError;
import com.nornezo.module.IModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.http.IDecryptInterface;
import com.nornezo.module.http.RequestParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据获取模块：请求http数据并解析为对象或json
 */
public class DataFetchModule extends IModule {

	/**
	 * Selects both the parse path and the listener cast in processHttpRequest: object requests
	 * pair with ObjectListener, json requests with JsonListener.
	 */
	protected static final int LISTENER_OBJECT = 1;
	protected static final int LISTENER_JSON = 2;

	private static DataFetchModule instance;

	protected DataFetchModule() {
	}

	/**
	 * Creates the single instance on first call, locking on the class so concurrent first calls
	 * build only one.
	 */
	public static DataFetchModule getInstance() {
		if (null == instance) {
			synchronized (DataFetchModule.class) {
				if (null == instance) {
					instance = new DataFetchModule();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		setContext(context);
		// HttpRequestModule ignores repeat init calls, so only the first context given here
		// reaches it.
		HttpRequestModule.getInstance().init(context);
		setInited(true);
	}

	public void fetchObjectGet(String url, Class<? extends ObjectBase> objectClass,
			DataFetchListener.ObjectListener listener) {
		// Plain GET with no query params or headers and tag -1.
		fetchObjectGet(url, null, null, objectClass, -1, listener);
	}

	public void fetchObjectGet(String url, Map<String, String> params,
			Map<String, String> headers, Class<? extends ObjectBase> objectClass,
			int tag, DataFetchListener.ObjectListener listener) {
		processHttpRequest(RequestParams.Method.GET, LISTENER_OBJECT, url, params,
				headers, null, objectClass, listener, tag, null);
	}

	public void fetchObjectPost(String url, Map<String, String> params,
			Map<String, String> headers, byte[] body,
			Class<? extends ObjectBase> objectClass, int tag,
			DataFetchListener.ObjectListener listener) {
		fetchObjectPost(url, params, headers, body, objectClass, tag, listener, null);
	}

	public void fetchObjectPost(String url, Map<String, String> params,
			Map<String, String> headers, byte[] body,
			Class<? extends ObjectBase> objectClass, int tag,
			DataFetchListener.ObjectListener listener, IDecryptInterface encryptImpl) {
		processHttpRequest(RequestParams.Method.POST, LISTENER_OBJECT, url, params,
				headers, body, objectClass, listener, tag, encryptImpl);
	}

	public void fetchJsonPost(String url, Map<String, String> params,
			Map<String, String> headers, byte[] body, int tag,
			DataFetchListener.JsonListener listener) {
		fetchJsonPost(url, params, headers, body, tag, listener, null);
	}

	public void fetchJsonPost(String url, Map<String, String> params,
			Map<String, String> headers, byte[] body, int tag,
			DataFetchListener.JsonListener listener, IDecryptInterface encryptImpl) {
		processHttpRequest(RequestParams.Method.POST, LISTENER_JSON, url, params,
				headers, body, null, listener, tag, encryptImpl);
	}

	protected void processHttpRequest(final int method, final int listenerType,
			String url, final Map<String, String> params,
			final Map<String, String> headers, final byte[] body,
			final Class<? extends ObjectBase> objectClass,
			final Object listener, final int tag,
			final IDecryptInterface encryptImpl) {
		// The callback below runs on the main thread, because HttpRequestModule posts it through a
		// main-looper Handler.
		RequestParams p = new RequestParams(method, HttpRequestModule.composeUri(url, params),
				headers, body, new RequestParams.RequestListener() {
					@Override
					public boolean onResponse(int statusCode, String result,
							int httpCode, Object userData) {
						ObjectBase ob = null;
						JSONObject jo = null;
						// Only a zero status is parsed; network or HTTP failures pass through with
						// their raw text as the result.
						if (statusCode == 0) {
							try {
								if (listenerType == LISTENER_OBJECT) {
									// newInstance needs an accessible no-argument constructor;
									// failing that, the generic catch reports ERROR_INVALID_DATA.
									ob = objectClass.newInstance();
									ob.createFromResponse(result);
								} else {
									jo = new JSONObject(result);
								}
							} catch (DataFetchException de) {
								// A DataFetchException from createFromResponse supplies its own
								// code and message; ob is already set by then and still reaches
								// the listener.
								statusCode = de.code;
								result = de.extraMsg;
							} catch (Exception e) {
								statusCode = WError.ERROR_INVALID_DATA;
								result = e.toString();
							}
						}
						// Listeners get a null message on success and the error text otherwise;
						// e.g. an HTTP 404 arrives as code 404 with the error body as msg.
						String msg = statusCode == 0 ? null : result;
						if (listenerType == LISTENER_OBJECT)
							doNotify(statusCode, msg, ob,
									(DataFetchListener.ObjectListener) listener, tag);
						else
							doNotify(statusCode, msg, jo,
									(DataFetchListener.JsonListener) listener, tag);
						return true;
					}
				});
		// A null encryptImpl makes HttpRequestModule decode the body as plain UTF-8.
		p.setEncryptImpl(encryptImpl);
		HttpRequestModule.getInstance().addTask(p);
	}

	protected void doNotify(int code, String msg, ObjectBase o,
			DataFetchListener.ObjectListener l, int tag) {
		// A null listener silently drops the result; tag is not forwarded.
		if (l != null)
			l.onObjectGet(code, msg, o);
	}

	protected void doNotify(int code, String msg, JSONObject o,
			DataFetchListener.JsonListener l, int tag) {
		if (l != null)
			l.onJsonGet(code, msg, o);
	}
}
