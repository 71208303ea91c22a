/*
 * Sends data-fetch HTTP requests through HttpRequestModule and turns each reply into either a
 * parsed ObjectBase or a raw JSONObject, which is delivered to the caller's listener. A reply
 * carrying code 12 makes it renew the token through AuthSDK and resend the same request. Transport
 * status 471 makes it log the device in again and resend an encrypted body, and other failures go
 * straight to the listener. Both kinds of retry draw on one retryCount shared by every request on
 * the single instance. That count is reset to MAX_RETRY_COUNT when a reply is processed without a
 * retry and on transport errors outside the listed ones.
 */
package com.nornezo.authsdk;

import com.nornezo.common.WError;
import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.DataFetchListener;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.datafetch.ObjectBase;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.http.IDecryptInterface;
import com.nornezo.module.http.RequestParams;
import com.nornezo.module.log.WLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UPMDataFetchModule extends DataFetchModule {

	private UPMDataFetchModule() {
	}

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile UPMDataFetchModule instance;

	public static UPMDataFetchModule getInstance() {
		if (null == instance) {
			synchronized (UPMDataFetchModule.class) {
				if (null == instance) {
					instance = new UPMDataFetchModule();
				}
			}
		}
		return instance;
	}

	/**
	 * Shared by all requests: each code-12 renewal and each 471 relogin uses up one unit, so
	 * starting from 20 the module makes at most 20 retries in total until the count is refilled.
	 */
	private int retryCount = 20;

	private static final int MAX_RETRY_COUNT = 20; // 重试次数上限

	/*
	 * UPM error code
	 */
	protected static final int CODE_12 = 12;

	protected static final int CODE_120 = 120;
	protected static final int CODE_121 = 121;
	protected static final int CODE_122 = 122;

	@Override
	protected void processHttpRequest(final int method, final int listenerType,
			String url, final Map<String, String> params,
			final Map<String, String> headers, final byte[] body,
			final Class<? extends ObjectBase> objectClass,
			final Object listener, final int tag,
			final IDecryptInterface encryptImpl) {
		// Params are folded into the URI here, which is why retries pass null params along with
		// this uri.
		final String uri = HttpRequestModule.composeUri(url, params);
		RequestParams p = new RequestParams(method, uri, headers, body,
				new RequestParams.RequestListener() {

					@Override
					public boolean onResponse(int statusCode, String result,
							int httpCode, Object userData) {
						if (statusCode != 0) {
							handleRequestError(statusCode, result, method,
									listenerType, uri, null, headers, body,
									objectClass, listener, tag, encryptImpl);
							return true;
						}
						try {
							JSONObject jo = new JSONObject(result);
							int code = jo.optInt("code", 0);
							/* code 12：续约 token 后重试 */
							if (CODE_12 == code && retryCount-- > 0) {
								reauthenticateAndRetry(method, listenerType,
										uri, null, headers, body, objectClass,
										listener, tag, encryptImpl);
								return true;
							}
							// Reached for any reply that is not retried, so the budget is refilled
							// before the result is delivered.
							retryCount = MAX_RETRY_COUNT;
							if (listenerType == LISTENER_OBJECT) {
								// objectClass needs an accessible no-argument constructor;
								// createFromResponse then fills the new object from the raw reply
								// text.
								ObjectBase ob = objectClass
										.newInstance();
								ob.createFromResponse(result);
								doNotify(statusCode, null, ob,
										(DataFetchListener.ObjectListener) listener,
										tag);
							} else if (listenerType == LISTENER_JSON) {
								doNotify(statusCode, null, jo,
										(DataFetchListener.JsonListener) listener,
										tag);
							}
						} catch (DataFetchException de) {
							de.printStackTrace();
							doNotify(de.code, de.extraMsg, null,
									(DataFetchListener.ObjectListener) listener,
									tag);
						} catch (Exception e) {
							// Any other failure, such as a reply that is not JSON or a class that
							// cannot be instantiated, is reported with code 1 and the exception
							// text.
							e.printStackTrace();
							if (listenerType == LISTENER_OBJECT)
								doNotify(
										1,
										e.toString(), null,
										(DataFetchListener.ObjectListener) listener,
										tag);
							else if (listenerType == LISTENER_JSON)
								doNotify(
										1,
										e.toString(), null,
										(DataFetchListener.JsonListener) listener,
										tag);
						}
						return true;
					}

				});
		p.setEncryptImpl(encryptImpl);
		HttpRequestModule.getInstance().addTask(p);
	}

	private void reauthenticateAndRetry(final int method,
			final int listenerType, final String url,
			final Map<String, String> params, final Map<String, String> headers,
			final byte[] body, final Class<? extends ObjectBase> objectClass,
			final Object listener, final int tag,
			final IDecryptInterface encryptImpl) {
		// Token renewal is asynchronous; the request is resent only from its callback, and only if
		// renewal returned code 0.
		AuthSDK.getInstance().reletToken(new HashMap<String, Object>(),
				new AuthListener() {

					@Override
					public void result(int code, String msg, Object userdata) {
						if (0 == code) {
							processHttpRequest(method, listenerType, url,
									params, headers, body, objectClass,
									listener, tag, encryptImpl);
						} else {
							// Renewal errors 12, 120, 121 and 122 all reach the listener as 601;
							// other codes pass through unchanged.
							if (code == CODE_12 || code == CODE_121
									|| code == CODE_122 || code == CODE_120) {
								code = 601;
							}
							if (listenerType == LISTENER_JSON)
								doNotify(code, msg, null,
										(DataFetchListener.JsonListener) listener,
										tag);
							else if (listenerType == LISTENER_OBJECT)
								doNotify(code, msg, null,
										(DataFetchListener.ObjectListener) listener,
										tag);
						}
					}

				});
	}

	private void handleRequestError(final int statusCode, final String result,
			final int method, final int listenerType, final String url,
			final Map<String, String> params, final Map<String, String> headers,
			final byte[] body, final Class<? extends ObjectBase> objectClass,
			final Object listener, final int tag,
			final IDecryptInterface encryptImpl) {
		// errorCode combines the UPM module with the transport status through WError, and the
		// switch tests the part that WError.getError extracts from it.
		final int errorCode = WError.makeError(WError.MODULE_UPM, statusCode);

		switch (WError.getError(errorCode)) {

		// These statuses are reported at once and leave retryCount untouched.
		case 450:
		case 451:
		case 452:
		case 453:
		case 470:
			notifyError(errorCode, result, listenerType, listener, tag);
			break;
		// 重新登录设备后加密重试
		case 471:
			AuthSDK.getInstance().deviceLogin(new AuthListener() {

				@Override
				public void result(int statusCode, String msg, Object userData) {

					// Short-circuit order matters: retryCount is decremented only when login
					// succeeded and an encryptor exists.
					if (statusCode != 0
							|| AuthSDK.getInstance().getEncryptImpl() == null
							|| retryCount-- <= 0) {
						notifyError(errorCode, result, listenerType, listener,
								tag);
					} else {

						// The caller's header map is changed in place, so the resent request and
						// any later use of that map carry the new V value.
						if (headers != null) {
							String key = AuthSDK.getInstance().getValue(
									"encryptV");
							headers.put("V", key);
						}
						// The body is encrypted with the encryptor that is current after login,
						// and that same encryptor is passed on as the request's encryptImpl.
						processHttpRequest(method, listenerType, url, params,
								headers, AuthSDK.getInstance().getEncryptImpl()
										.encrypt(body), objectClass, listener,
								tag, AuthSDK.getInstance().getEncryptImpl());
					}

				}
			});
			break;
		default:
			retryCount = MAX_RETRY_COUNT;
			notifyError(errorCode, result, listenerType, listener, tag);
			break;
		}
	}

	/**
	 * Logs the code and hands result as the message to whichever listener type was requested; an
	 * unknown listenerType is only logged.
	 */
	private void notifyError(int errorCode, String result, int listenerType,
			Object listener, int tag) {
		WLog.e("UPMDataFetchModule", "upm error, code: " + errorCode);
		if (listenerType == LISTENER_OBJECT) {
			doNotify(errorCode, result, null,
					(DataFetchListener.ObjectListener) listener, tag);
		} else if (listenerType == LISTENER_JSON) {
			doNotify(errorCode, result, null,
					(DataFetchListener.JsonListener) listener, tag);
		}
	}
}
