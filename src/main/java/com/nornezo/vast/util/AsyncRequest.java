/*
 * Downloads a URL with one GET on an AsyncTask and hands the result to an AsyncRequestListener.
 * doInBackground buffers the whole body, gunzipping it when the server reports gzip. It returns
 * the body as a UTF-8 String or, in INPUT_STREAM mode, as a ByteArrayInputStream. Any non-200
 * status or exception returns null. The remaining AsyncTask hooks forward to the listener on the
 * main thread.
 */
package com.nornezo.vast.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 异步GET请求：默认返回String，input_stream模式返回整个响应体的InputStream，失败返回null
 */
@SuppressWarnings("rawtypes")
public class AsyncRequest extends AsyncTask {

	private static final String TAG = "AsyncRequest";
	public static final String STRING = "string";
	public static final String INPUT_STREAM = "input_stream";

	private AsyncRequestListener listener;
	private String type = STRING;

	public AsyncRequest(AsyncRequestListener listener) {
		this.listener = listener;
	}

	public AsyncRequest(AsyncRequestListener listener, String type) {
		this.listener = listener;
		// A null type keeps the STRING default; any value other than INPUT_STREAM also yields a
		// String.
		if (type != null) {
			this.type = type;
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		HttpURLConnection con = null;
		try {
			// Only params[0] is used, and its toString becomes the URL.
			URL url = new URL(params[0].toString());
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Requesting gzip means the body may come back compressed, which the Content-Encoding
			// check below handles.
			con.setRequestProperty("Accept-Encoding", "gzip");
			// Only 200 passes; other success codes such as 204 return null just like errors.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "http " + con.getResponseCode() + " " + url);
				return null;
			}
			InputStream input = con.getInputStream();
			if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
				input = new GZIPInputStream(input);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = input.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			input.close();
			if (INPUT_STREAM.equals(type)) {
				return new ByteArrayInputStream(out.toByteArray());
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request error " + e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// Casts the first progress value to Integer.
		listener.onProgressUpdate((Integer) values[0]);
	}
}
