package com.nornezo.ue;

/**
 * UE广告解析结果监听接口
 * 
 */
public interface UEParserListener {

	/**
	 * 解析成功后回调
	 * 
	 * @param result
	 *            解析得到的广告数据
	 */
	void onComplete(UEModel result);

	/**
	 * Alternative outcomes to onComplete. Neither carries a result.
	 */
	void onCancelled();

	void onError();
}
