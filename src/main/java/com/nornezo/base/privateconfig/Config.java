/*
 * Holds build-time constants: switches for URL decryption, the ARC player and video ads, the SDK
 * version, and a five-minute free preview limit.
 */
package com.nornezo.base.privateconfig;

public final class Config {


    public static final boolean UrlDecryptByJar = true;

    //media player
    public static final boolean useArcMediaPlayer = false; //是否在播放时使用ARC player

    public static final boolean adVideo = true;

    public static final String SDK_VERSION = "1.11.0";     //Player SDK的版本号

    /**
     * 每个剧集免费试播分钟数(单位：分钟)
     */
    public static final int MAX_PREVIEW_MINUTES = 5;


}
