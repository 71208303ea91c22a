/*
 * Mutable holder for one HTTP request that HttpRequestModule reads field by field. method selects
 * GET or POST. listener, userData and encryptImpl travel with the request to the response
 * callback.
 */
package com.nornezo.module.http;

import java.util.Map;

/**
 * 一次http请求的参数
 */
public class RequestParams {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	public interface RequestListener {
		/**
		 * @param statusCode 0 成功，否则为错误代码或http状态码
		 * @return true 已处理
		 */
		public boolean onResponse(int statusCode, String result, int httpCode, Object userData);
	}

	public int method;
	public String uri;
	public Map<String, String> headers;
	public byte[] body;
	public Object userData;
	public RequestListener listener;
	public IDecryptInterface encryptImpl;

	public RequestParams(int method, String uri, Map<String, String> headers, byte[] body, RequestListener l) {
		this.method = method;
		this.uri = uri;
		this.headers = headers;
		this.body = body;
		this.listener = l;
	}

	/**
	 * GET shortcut with no headers or body; userData comes back unchanged in onResponse.
	 */
	public RequestParams(String uri, Object userData, RequestListener l) {
		this(Method.GET, uri, null, null, l);
		this.userData = userData;
	}

	public void setEncryptImpl(IDecryptInterface encryptImpl) {
		this.encryptImpl = encryptImpl;
	}
}
