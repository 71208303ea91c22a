/*
 * Singleton that starts every SDK component from one init call, in a fixed order: logging, message
 * queue, image fetching, HTTP requests, data fetching, auth, ad database, ad engine, then the
 * server time sync thread.
 */
package com.nornezo.module;

import android.content.Context;

import com.nornezo.authsdk.AuthConfig;
import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.ad.AdConfig;
import com.nornezo.comp.ad.WasuAdEngine;
import com.nornezo.decode.WatchDog;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.module.log.LogLevel;
import com.nornezo.module.log.WLog;
import com.nornezo.module.msgqueue.MsgQueueModule;
import com.nornezo.vast.db.VastDatabaseHelp;

/**
 * 该类为播放SDK初始化类，初始化SDK的所有功能及组件
 * 
 */
public final class WasuPlayerSDK extends IModule{
	/**
	 * 单例模块，创建SDK当前类的实例
	 */
	private static WasuPlayerSDK instance = null;

	/**
	 * 保存全局上下文变量信息，主要包括SDK中所使用的全局上下文数据
	 */
	private Context context;

	private WasuPlayerSDK() {
	}

	/**
	 * 单例模式
	 * 
	 * @return WasuPlayerSDK 实例化成功的SDK类实例
	 */
	public static WasuPlayerSDK getInstance() {
		// Double-checked locking, so only one instance is created even when several threads call
		// at once.
		if (instance == null) {
			synchronized (WasuPlayerSDK.class) {
				if (instance == null) {
					instance = new WasuPlayerSDK();
				}
			}
		}

		return instance;
	}

	/**
	 * 初始化SDK
	 * @param context
	 * 			上下文
	 * @param authConfig
	 * 			播控参数
	 * @param adconfig
	 * 			广告参数
	 */
	public void init(Context context, AuthConfig authConfig, AdConfig adconfig) {
		// Null arguments throw even when the SDK is already initialised, because this check comes
		// first.
		if (null == context || null == authConfig || null == adconfig) {
			throw new IllegalArgumentException("调用参数为空");
		}

		// A repeated call returns at once and does not start the components or the sync thread a
		// second time.
		if (isInited()) {
			return;
		}
		
		this.context = context;
				
		//WLog
		WLog.getInstance().init(WLog.TYPE_ANDROID, LogLevel.VERBOSE, null);
		
		//MsgQueueModule
		MsgQueueModule.getInstance().init(this.context);
		
		//ImageFetchModule
		ImageFetcherModule.getInstance().init(this.context);
		
		//HttpReqModule
		HttpRequestModule.getInstance().init(this.context);
		
		//DataFetchModule
		DataFetchModule.getInstance().init(this.context);
		
		//AuthSDK
		AuthSDK.getInstance().init(this.context, authConfig);
		
		//VastDb
		VastDatabaseHelp.getInstance().init(this.context);
		
		//WasuAdEngine
		WasuAdEngine.getInstance().init(this.context, adconfig);
		
		//WatchDog
		WatchDog.getInstance().runWatch(this.context.getApplicationContext());	
		
		// The flag is set only after every component has started; if one throws, it stays false
		// and a later call runs all of them again.
		setInited(true);
	}
}
