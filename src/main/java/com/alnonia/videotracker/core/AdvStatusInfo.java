/*
 * Pairs a child ad play ID with whether that ad has finished.
 */
package com.alnonia.videotracker.core;

/**
 * 一个播放中的广告（子播放）及其是否播完
 */
public class AdvStatusInfo {

	public String advPlayID = null;

	public Boolean isFinished = false;
}
