/*
 * Singleton that loads images from URLs into ImageViews. attachImage records the request as the
 * view's latest in pending and posts cancel/added callbacks to the main thread. It then serves a
 * cached bitmap or downloads on a three-thread pool. Both paths end in finish, which posts to the
 * main thread. There only the view's latest request sets the bitmap and fires completed or failed;
 * superseded requests are dropped without further callbacks. pending is guarded by its own lock
 * because worker and main threads both touch it.
 */
package com.nornezo.module.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.nornezo.module.IModule;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载模块：后台线程下载，内存缓存，主线程设置图片并回调
 */
public class ImageFetcherModule extends IModule {
	private static ImageFetcherModule instance = null;

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// 缓存上限为可用内存的1/8，单位KB
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Reports size in KB to match the limit's unit. A 4,000,000-byte bitmap counts as
			// 3906; a 256 MB heap gives a 32768 KB limit.
			return value.getByteCount() / 1024;
		}
	};
	// 每个ImageView最近一次未完成的请求
	private final Map<ImageView, Request> pending = new WeakHashMap<ImageView, Request>();

	/**
	 * Compared by reference in finish, so each attachImage call gets its own instance, even for
	 * the same URL.
	 */
	private static class Request {
		String url;
		ImageFetchListener listener;
	}

	private ImageFetcherModule() {
	}

	public static ImageFetcherModule getInstance() {
		synchronized (ImageFetcherModule.class) {
			if (instance == null) {
				instance = new ImageFetcherModule();
			}
			return instance;
		}
	}

	public void init(Context ctx) {
		if (isInited())
			return;
		setContext(ctx);
		setInited(true);
	}

	public void attachImage(String url, ImageView imageView) {
		attachImage(url, imageView, null);
	}

	public void attachImage(final String url, final ImageView imageView, final ImageFetchListener listener) {
		final Request req = new Request();
		req.url = url;
		req.listener = listener;
		final Request old;
		synchronized (pending) {
			// put returns the view's previous unfinished request, which is reported as cancelled
			// below.
			old = pending.put(imageView, req);
		}
		// Posted before any finish for this request, so on the same main handler onFetchAdded
		// always precedes completion or failure.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (old != null && old.listener != null)
					old.listener.onFetchCancelled(imageView, old.url);
				if (listener != null)
					listener.onFetchAdded(imageView, url);
			}
		});

		// 调用方可能已回收缓存中的图片，此时重新下载
		Bitmap cached = url == null ? null : cache.get(url);
		// A cache hit still goes through finish, so the bitmap is applied on the main thread and
		// only if this request is still the latest.
		if (cached != null && !cached.isRecycled()) {
			finish(imageView, req, cached, null);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = download(url);
					// Cached before finish, so a repeat request for the same URL can hit the cache
					// even if this one has been superseded.
					cache.put(url, bitmap);
					finish(imageView, req, bitmap, null);
				} catch (Exception e) {
					finish(imageView, req, null, e);
				}
			}
		});
	}

	/**
	 * Uses a 10 s connect and 15 s read timeout. A non-200 status or undecodable body becomes an
	 * IOException, which the caller turns into onFetchFailed.
	 */
	private Bitmap download(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + ": " + url);
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null)
				throw new IOException("not an image: " + url);
			return bitmap;
		} finally {
			con.disconnect();
		}
	}

	// 主线程中：仅当该请求仍是此ImageView最近的请求时才设置图片并回调
	private void finish(final ImageView imageView, final Request req, final Bitmap bitmap, final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					if (pending.get(imageView) != req)
						return;
					// Removed before the callbacks so the finished view holds no stale entry and a
					// later attachImage reports no cancel.
					pending.remove(imageView);
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					if (req.listener != null)
						req.listener.onFetchCompleted(imageView, req.url, bitmap);
				} else if (req.listener != null) {
					req.listener.onFetchFailed(imageView, req.url, e);
				}
			}
		});
	}
}
