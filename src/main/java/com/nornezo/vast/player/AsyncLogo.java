/*
 * Downloads one image URL on an AsyncTask and reads the whole body into memory. It hands the
 * listener a ByteArrayInputStream on the UI thread, so the consumer never reads from the network.
 */
package com.nornezo.vast.player;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载logo图片，下载完成后以完整缓存的InputStream回调
 */
@SuppressWarnings("rawtypes")
public class AsyncLogo extends AsyncTask {
	private AsyncLogoListener listener;

	public AsyncLogo(AsyncLogoListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		HttpURLConnection con = null;
		try {
			URL url = new URL(params[0].toString());
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() == 200) {
				InputStream input = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = input.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				input.close();
				// Only a 200 response yields a stream. Any other status, a timeout (10 s connect
				// and read) or an exception falls through to null.
				return new ByteArrayInputStream(out.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) con.disconnect();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result != null) {
			// A null result always means failure, so exactly one of ImageLoaded or onImageFailed
			// fires per completed task.
			listener.ImageLoaded((InputStream) result);
		} else {
			listener.onImageFailed();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Fires on the UI thread before doInBackground starts.
		listener.onImageStart();
	}

	protected void onCancelled() {
		super.onCancelled();
		// AsyncTask runs this instead of onPostExecute when the task is cancelled, so cancellation
		// reaches the listener only through here.
		listener.onImageCancelled();
	}
}
