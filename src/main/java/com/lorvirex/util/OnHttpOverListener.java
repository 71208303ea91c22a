package com.lorvirex.util;

import com.lorvirex.Entity;

/**
 * 
 * HTTP监听回调
 *
 */
public interface OnHttpOverListener {
	/**
	 * HTTP发送事件传回的代码
	 * @param entity 请求实体类
	 * @param url 请求URL
	 * @param result HTTP状态码
	 */
	public void OnHttpOver(Entity entity, String url, int result);
}
