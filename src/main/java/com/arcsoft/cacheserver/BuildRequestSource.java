/*
 * A callback that ADXMLBuilder uses to rewrite each ad's source and to look up its server
 * duration.
 */
package com.arcsoft.cacheserver;

/**
 * 构建url并生成url对应的真正可播放url
 *
 */
public interface BuildRequestSource {

    public boolean isInited();

    public String buildRequestSource(String id, String resource, int duration);
    
    public int getMediaDuration(String id);

}
