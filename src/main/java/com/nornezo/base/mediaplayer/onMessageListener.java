/*
 * Callback for player messages: onMessage receives the player, a MESSAGE_INFO code for
 * advertisement events, an extra int and an object.
 */
package com.nornezo.base.mediaplayer;

import android.media.MediaPlayer;

public interface onMessageListener
{
	/*
	 * 1. 插播广告开始的消息
	 * 2. 插播广告结束的消息
	 */
	public static final int MESSAGE_INFO_ADVERTISEMENT_BEGIN    = 1;
	public static final int MESSAGE_INFO_ADVERTISEMENT_END      = 2;
	public static final int MESSAGE_INFO_AD_SINGLE_PLAY_START   = 3;
	public static final int MESSAGE_INFO_AD_SINGLE_PLAY_END     = 4;
	
	boolean onMessage(MediaPlayer mp, int what, int extra, Object object);
}
