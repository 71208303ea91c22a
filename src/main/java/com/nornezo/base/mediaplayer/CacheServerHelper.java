/*
 * Creates one CacheServer on first use, registers itself for its messages and starts it. The
 * server is rooted at a .adcache folder under the first writable location among external storage,
 * the app files directory and the app cache directory. When none of those is writable no server is
 * made, so start and stop do nothing and getCacheServer returns null.
 */
package com.nornezo.base.mediaplayer;

import android.content.Context;
import android.os.Environment;

import com.arcsoft.cacheserver.CacheServer;
import com.nornezo.module.log.WLog;

import java.io.File;

public class CacheServerHelper implements CacheServer.CacheServerMessageListener {
    private static final String tag = CacheServerHelper.class.getSimpleName();
    private CacheServer cacheServer;

    private static CacheServerHelper instance;

    /**
     * Not synchronized; only the Context of the first call is used, and later ones are ignored.
     */
    public static CacheServerHelper getInstance(Context context) {
        if (null == instance)
            instance = new CacheServerHelper(context);
        return instance;
    }

    private CacheServerHelper(Context context) {
        String CACHE_DIR = getCachePath(context);
        WLog.i(tag, "cachePath: " + CACHE_DIR);
        if (null != CACHE_DIR) {
            // The second argument is 50 * 1024 * 1024, which is 52428800.
            cacheServer = new CacheServer(CACHE_DIR, 50 * 1024 * 1024);
            cacheServer.setCacheServerMessageListener(this);
            start();
        }
    }

    public String getCachePath(Context context) {
        String path = null;
        File external = Environment.getExternalStorageDirectory();
        if (external.canWrite()) {
            path = external.getAbsolutePath();
        } else {
            external = context.getFilesDir();
            if (external.canWrite()) {
                path = external.getAbsolutePath();
            } else {
                external = context.getCacheDir();
                if (external.canWrite()) {
                    path = external.getAbsolutePath();
                }

            }
        }
        if (null != path) {
            path += "/.adcache/";
        }
        return path;
    }

    public void start() {
        if (null != cacheServer)
            cacheServer.start();
    }

    public void stop() {
        if (null != cacheServer)
            cacheServer.stop();
    }

    public CacheServer getCacheServer() {
        return cacheServer;
    }

    @Override
    public void onCacheServerMessage(int what, int arg1, String arg2) {
        // Messages are only logged.
        WLog.i(tag, "cache msg: " + what + ", " + arg1 + ", " + arg2);
    }
}
