package com.alnonia.videotracker.entity;

/**
 * 直播元信息
 */
public class LiveMetaInfo extends MetaInfo {
}
