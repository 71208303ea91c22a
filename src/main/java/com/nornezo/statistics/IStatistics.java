/*
 * Contract for a statistics sink. It records paired Begin/End phases for registration, loading,
 * playback, seeking, preparing, buffering and traffic. It also takes one-shot events for
 * collection, detail and recommendation views, clicks, searches, consumption and log uploads. Page
 * state can be attached as elements, and arbitrary string values are stored by key.
 */
package com.nornezo.statistics;

import java.util.Map;

/**
 * @ClassName: IStatistics
 * @Description: 统计接口：注册、加载、播放过程、页面元素和推荐/搜索等事件
 */
public interface IStatistics {

	public void registBegin();

	public void registEnd(String result);

	public void loadBegin();

	public void loadEnd(String result);

	public void playBegin(PlayInfo info, String enter);

	public void onPause();

	public void onResume();

	/**
	 * Receives the playback position and total duration when play ends.
	 */
	public void playEnd(int currentposition, int duration);

	public void seekBegin();

	public void seekEnd();

	public void prepareBegin();

	public void prepareEnd();

	public void bufferBegin();

	public void bufferEnd();

	public void onStateChanged();

	/**
	 * Page elements come either as a raw string map or as a PageInfo, which PlayInfo extends.
	 */
	public void addPageElem(Map<String, String> map);

	public void addPageElem(PageInfo pageinfo);

	public void trafficInfosBegin();

	public void trafficInfosEnd();

	public void collect(String itemID, String traceID);

	public void detailView(String itemID, String traceID);

	public void recommendListView(String itemID, String traceID, String[] itemIDs, String[] itemTraceIDs);

	public void recommendItemClick(String itemID, String traceID, String[] itemIDs, String[] itemTraceIDs, String index);

	public void commonItemClick(String itemID);

	public void view(String itemID);

	public void consume(String itemID, String traceID, String playtime, String price, String begintime, String endtime);

	public void search(String query, String[] itemIDs);

	public void searchClick(String query, String itemID, String index, String[] itemIDs);

	public void uploadLog(String type, String tvid, String log);

	public void homeItemClick(int pagenum, String pagetype, String position, String itemid, String itemname);

	/**
	 * setValue and getValue expose a string key-value store kept by the implementation.
	 */
	public void setValue(String key, String value);

	public String getValue(String key);
}
