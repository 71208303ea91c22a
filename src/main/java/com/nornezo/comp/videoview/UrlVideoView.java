/*
 * Subclasses VideoView, adding only a constructor that passes the context up.
 */
package com.nornezo.comp.videoview;

import android.content.Context;

/**
 * 普通地址播放控件：不鉴权、不计费、不插广告，按 UrlProperty 选择播放器
 */
public class UrlVideoView extends VideoView {

	public UrlVideoView(Context context) {
		super(context);
	}
}
