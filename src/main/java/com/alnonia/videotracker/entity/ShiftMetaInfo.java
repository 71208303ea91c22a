package com.alnonia.videotracker.entity;

/**
 * 时移元信息
 */
public class ShiftMetaInfo extends MetaInfo {
}
