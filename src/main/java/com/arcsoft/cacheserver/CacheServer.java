/*
 * Wraps a native cache server loaded as the cacheserver library: the constructor gets an int
 * handle from native setup, and the other methods pass that handle to the matching native call.
 * isInited is true only when the handle is nonzero and, if the cache path is an existing
 * directory, that directory is readable and writable. addSource registers a remote URL with its
 * local cache file and returns a proxy URL built from the server URL, which is fetched from native
 * once and kept until stop. Native events arrive through Native_MessageCallback and are posted to
 * a Handler, so the listener runs on that Handler's thread. The expected order is construct,
 * start, addSource, stop, then release.
 */
package com.arcsoft.cacheserver;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

public class CacheServer implements BuildRequestSource {
	
	private final String TAG = "CacheServer";
	
	/**
	 * Native handle: 0 means setup failed or release has run, and addSource and getServerUrl then
	 * return null.
	 */
	private int mCacheServerHandle = 0;
	/**
	 * Base URL kept between calls. It starts as null and stop resets it, so the next addSource
	 * asks native for the URL again.
	 */
	private String mStrServerUrl = null;
	
	private boolean mbInited = false;
	
	/**
	 * Config id that getMediaDuration passes to getConfig.
	 */
	static private final int CFG_MEDIA_DURATION	= 83886304;
	
	static {
		// Loading in a static block binds the native methods before any instance exists. If the
		// library is missing, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("cacheserver");
	}
	
	public interface CacheServerMessageListener {
		void onCacheServerMessage(int nType, int nMsgId, String strMessage);
	}
	
	/**
	 * create cacheServer instance
	 * @param strCacheDir -- local cache path
	 * @param nCacheSize -- local cache size
	 */
	public CacheServer(String strCacheDir, int nCacheSize) {
		mCacheServerHandle = _setup(strCacheDir, nCacheSize);
		
		mbInited = (mCacheServerHandle != 0);
		
		// The do/while(false) lets break leave early. A path that is missing or is a plain file
		// skips the permission check and keeps the result of the handle test.
		do 
		{
			File hDirTest = new File(strCacheDir);
			
			if(hDirTest.isDirectory())
			{
				if(!hDirTest.canRead() || !hDirTest.canWrite())
				{
					mbInited = false;
					break;
				}
			}
			
			
		}while(false);
		
	}
	
	/**
	 * is CacheServer object create success
	 */
	@Override
	public boolean isInited()
	{
		return mbInited;
	}
		
	/**
	 * start CacheServer
	 */
	public int start() {
		return _start(mCacheServerHandle);
	}

	/**
	 * stop CacheServer
	 */
	public void stop() {
		_stop(mCacheServerHandle);
		mStrServerUrl = null;
	}
	
	/**
	 * CacheServer release
	 * release all resource
	 */
	public void release() {
		_release(mCacheServerHandle);
		// With the handle zeroed, later addSource and getServerUrl calls return null.
		mCacheServerHandle = 0;
		mbInited = false;
	}
	
	/**
	 * add request 
	 * @param strUrl -- request url
	 * @param strLocalFile -- cache url
	 * @param nFormatId -- request source format Id
	 */
	public String addSource(String strUrl, String strLocalFile, int nFormatId) {
		if (mCacheServerHandle == 0) {
			return null;
		}
		
		// The native return value is not used. For example, server URL S and strUrl a/b.mp4 give
		// S/a/b.mp4, whatever strLocalFile or nFormatId are.
		_addSource(mCacheServerHandle, strUrl, strLocalFile, nFormatId);
		
		return buildRequestUrl(strUrl, strLocalFile);
	}
	
	/**
	 * build request source 
	 */
	@Override
	public String buildRequestSource(String strUrl, String strLocalFile, int nFormatId)
	{
		return addSource(strUrl, strLocalFile, nFormatId);
	}
	
	/**
	 * clean all cache data
	 */
	public void cleanCache() {
		_cleanCache(mCacheServerHandle);
	}
	
	/**
	 * get request media duration 
	 */
	@Override
	public int getMediaDuration(String strUrl) {
		// A one-element array acts as an out-parameter filled by native. The status from getConfig
		// is discarded, so 0 comes back if native writes nothing.
		int[] duration = new int[1];
		getConfig(CFG_MEDIA_DURATION, strUrl, duration);
		return duration[0];
	}
	
	/* do not change these values */ 
	native private int _setup(String strCacheDir, int nCacheSize);
	native private int _start(int nServerHandle);
	native private void _stop(int nServerHandle);
	native private void _cleanCache(int nServerHandle);
	native private void _release(int nServerHandle);
	native private String _getServerUrl(int nServerHandle);
	native private int _addSource(int nServerHandle, String strUrl, String strLocalFile, int nFormatId);
	native private void _setConfig(int nServerHandle, int nConfigId, String strParam, int nValue);
	native private int _getConfig(int nServerHandle, int nConfigId, String strParam, int[] nValue);

	private String getServerUrl() {
		if (mCacheServerHandle == 0) {
			return null;
		}
		
		if (mStrServerUrl == null) {
			mStrServerUrl = _getServerUrl(mCacheServerHandle);
		}
		return mStrServerUrl;
	}

	/**
	 * The first check fetches the URL lazily. The second check returns null when native supplies
	 * no URL, so the caller gets null instead of "null/...".
	 */
	private String buildRequestUrl(String strUrl, String strLocalFile) {
		if (mStrServerUrl == null) {
			mStrServerUrl = getServerUrl();
		}

		if (mStrServerUrl == null) {
			return null;
		}
		return (mStrServerUrl + "/" + strUrl);
	}

	private CacheServerMessageListener m_hMessageListener = null;
	
	public void setCacheServerMessageListener(CacheServerMessageListener listener)
	{
		m_hMessageListener = listener;
	}
	
	@SuppressWarnings("unused")
	private void Native_MessageCallback(int nType, int nMsgId, String strMessage)
	{
		// Called from native code, which is why it is marked unused. Type goes into what, id into
		// arg1 and text into obj, and the Handler delivers them to the listener on its own thread.
		Message msg = new Message();
		msg.what = nType;
		msg.arg1 = nMsgId;
		msg.obj = strMessage;
		m_MessageHandler.sendMessage(msg);
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs
	 * CacheServer, so that thread must have one.
	 */
	private Handler m_MessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "---m_MessageHandler type: " + msg.what);
			
			int nType = msg.what;
			int nMsgId = msg.arg1;
			String strMsg = (String) msg.obj;
			// With no listener set, messages are only logged and then dropped.
			if (m_hMessageListener != null)
			{
				m_hMessageListener.onCacheServerMessage(nType, nMsgId, strMsg);
			}
		}

	};

	/**
	 * set config 
	 * @param nConfigId
	 * @param strParam
	 * @param nValue
	 */
	public void setConfig(int nConfigId, String strParam, int nValue) {
		 _setConfig(mCacheServerHandle, nConfigId, strParam, nValue);
	}

	/**
	 * get config 
	 * @param nConfigId
	 * @param strParam
	 * @param nValue
	 */
	public int getConfig(int nConfigId, String strParam, int[] nValue) {
		return _getConfig(mCacheServerHandle, nConfigId, strParam, nValue);
	}

}
