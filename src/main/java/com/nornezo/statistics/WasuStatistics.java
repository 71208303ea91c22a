/*
 * Forwards statistics and logging events to one Alistatistic back end, chosen when init runs, and
 * drops them when no back end exists. Callers reach it through getInstance and must call init
 * first. Until init has built an Alistatistic, every event method does nothing and getValue
 * returns null. A later init call that does not build a new back end keeps the previous one. The
 * last three setters are outside the IStatistics overrides, so callers need the concrete
 * WasuStatistics type to reach them.
 */
package com.nornezo.statistics;

import android.app.Application;
import android.text.TextUtils;

import com.nornezo.module.log.WLog;

import java.util.Map;

public class WasuStatistics implements IStatistics {

	private final String TAG = "WasuStatistics";
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static WasuStatistics instance;
	/**
	 * Assigned only in init. While it is null, every forwarding method below returns without
	 * effect.
	 */
	private Alistatistic aliInstance;
	Application app;

	/**
	 * Bit flags for init's flg argument, combined with OR; for example ALI_OPEN | ZX_OPEN gives 1
	 * | 4 = 5.
	 */
	public static int NONE = 0;
	public static int ALI_OPEN = 1;
	public static int ALNONIA_OPEN = 1 << 1;
	public static int ZX_OPEN = 1 << 2;
	/**
	 * Level names for the level argument, which uploadLog passes through unchanged.
	 */
	public static final String ERROR = "error";
	public static final String WARN = "warn";
	public static final String DEBUG = "debug";
	public static final String INFO = "info";
	public static final String VERBOSE = "verbose";

	/**
	 * Created on the first call and returned again on later calls.
	 */
	public static WasuStatistics getInstance() {

		if (instance == null) {

			instance = new WasuStatistics();
		}

		return instance;
	}

	/**
	 * Stores app and builds the back end only when flg has the ALI bit set and both token and
	 * tokenTime are non-empty.
	 */
	public void init(Application app, String token, String tokenTime,
			String channel, String version, int flg) {

		this.app = app;
		WLog.i(TAG, "init flg=" + flg);
		// Example: flg = 5 gives 5 & 1 = 1, so this branch is taken if token and tokenTime are
		// non-empty. Otherwise the else-if chain tests the other bits; in the shown code those
		// branches leave aliInstance unchanged.
		if ((flg & ALI_OPEN) == ALI_OPEN && !TextUtils.isEmpty(token)
				&& !TextUtils.isEmpty(tokenTime)) {

			aliInstance = new Alistatistic(app, token, tokenTime, channel,
					version);
		} else if ((flg & ALNONIA_OPEN) == ALNONIA_OPEN) {
		} else if ((flg & ZX_OPEN) == ZX_OPEN) {
		}
	}

	/**
	 * Each override below has the same guard, so events sent before a successful init are silently
	 * dropped.
	 */
	@Override
	public void registBegin() {

		if (aliInstance != null)

			aliInstance.registBegin();
	}

	@Override
	public void registEnd(String ret) {

		if (aliInstance != null)

			aliInstance.registEnd(ret);
	}

	@Override
	public void loadBegin() {

		if (aliInstance != null)

			aliInstance.loadBegin();
	}

	@Override
	public void loadEnd(String ret) {

		if (aliInstance != null)

			aliInstance.loadEnd(ret);
	}

	@Override
	public void playBegin(PlayInfo playInfo, String playid) {

		if (aliInstance != null)

			aliInstance.playBegin(playInfo, playid);

	}

	@Override
	public void onPause() {

		if (aliInstance != null)

			aliInstance.onPause();
	}

	@Override
	public void onResume() {

		if (aliInstance != null)

			aliInstance.onResume();
	}

	/**
	 * alltime and stayTime are passed through as given; no unit conversion happens here.
	 */
	@Override
	public void playEnd(int alltime, int stayTime) {

		if (aliInstance != null)

			aliInstance.playEnd(alltime, stayTime);
	}

	@Override
	public void seekBegin() {

		if (aliInstance != null)
			aliInstance.seekBegin();
	}

	@Override
	public void seekEnd() {

		if (aliInstance != null)

			aliInstance.seekEnd();
	}

	@Override
	public void prepareBegin() {

		if (aliInstance != null)

			aliInstance.prepareBegin();

	}

	@Override
	public void prepareEnd() {

		if (aliInstance != null)

			aliInstance.prepareEnd();

	}

	@Override
	public void bufferBegin() {

		if (aliInstance != null)

			aliInstance.bufferBegin();

	}

	@Override
	public void bufferEnd() {

		if (aliInstance != null)
			aliInstance.bufferEnd();
	}

	@Override
	public void onStateChanged() {

		if (aliInstance != null)

			aliInstance.onStateChanged();
	}

	@Override
	public void addPageElem(Map<String, String> elem) {

		if (aliInstance != null)

			aliInstance.addPageElem(elem);
	}

	@Override
	public void addPageElem(PageInfo pageInfo) {

		if (aliInstance != null)

			aliInstance.addPageElem(pageInfo);
	}

	/**
	 * Both trafficInfos methods are empty, so they do nothing even when a back end exists.
	 */
	@Override
	public void trafficInfosBegin() {
	}

	@Override
	public void trafficInfosEnd() {
	}

	@Override
	public void collect(String tag, String value) {

		if (aliInstance != null)
			
			aliInstance.collect(tag, value);
	}

	@Override
	public void detailView(String fromPageName, String fromPageExt) {

		if (aliInstance != null)

			aliInstance.detailView(fromPageName, fromPageExt);
	}

	@Override
	public void recommendListView(String fromPageName, String fromPageExt,
			String[] elemName, String[] elemids) {

		if (aliInstance != null)

			aliInstance.recommendListView(fromPageName, fromPageExt, elemName,
					elemids);
	}

	@Override
	public void recommendItemClick(String fromPageName, String fromPageExt,
			String[] elemName, String[] elemids, String tag) {

		if (aliInstance != null)

			aliInstance.recommendItemClick(fromPageName, fromPageExt, elemName,
					elemids, tag);
	}

	@Override
	public void commonItemClick(String tag) {

		if (aliInstance != null)

			aliInstance.commonItemClick(tag);
	}

	@Override
	public void view(String pageName) {

		if (aliInstance != null)

			aliInstance.view(pageName);
	}

	@Override
	public void consume(String params, String pageName, String elemName,
			String id, String fromPageName, String fromPageId) {

		if (aliInstance != null)

			aliInstance.consume(params, pageName, elemName, id, fromPageName,
					fromPageId);
	}

	@Override
	public void search(String pageName, String[] elemNames) {

		if (aliInstance != null)

			aliInstance.search(pageName, elemNames);
	}

	@Override
	public void searchClick(String fromPagename, String fromPageExt,
			String elemName, String[] elemNames) {

		if (aliInstance != null)

			aliInstance.searchClick(fromPagename, fromPageExt, elemName,
					elemNames);
	}

	@Override
	public void uploadLog(String level, String TAG, String msg) {

		if (aliInstance != null)

			aliInstance.uploadLog(level, TAG, msg);

	}

	@Override
	public void homeItemClick(int position, String id, String col, String name,
			String homeTag) {

		// The arguments go to the back end in the order position, homeTag, col, id, name, which
		// differs from this method's parameter order.
		if (aliInstance != null)

			aliInstance
					.homeItemClick(position, homeTag, col, id, name);
	}

	@Override
	public void setValue(String key, String value) {

		if (aliInstance != null)

			aliInstance.setValue(key, value);
	}

	@Override
	public String getValue(String key) {

		// Returns null when there is no back end, so callers cannot tell a missing key from an
		// uninitialised instance.
		if (aliInstance != null)

			return aliInstance.getValue(key);
		else
			
			return null;
	}

	/**
	 * Not part of the interface overrides. It is guarded the same way, so a callback set before
	 * init is not kept.
	 */
	public void setP2PCallBack(Alistatistic.StreamDataCallback callback){
		
		if(aliInstance != null)
			
			aliInstance.setP2PCallback(callback);
	}
	
	public void setPlayinfo(PlayInfo info, String playId){
		
		if(aliInstance != null){
			
			aliInstance.setPlayinfo(info, playId);
		}
	}

	public void setP2pDataSend(boolean b){
		
		if(aliInstance != null){
			
			aliInstance.setP2pDataSend(b);
		}
	}
}
