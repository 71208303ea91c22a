package com.nornezo.statistics;

/**
 * @ClassName: PageInfo
 * @Description: 页面信息，addPageElem 时作为页面属性上报
 */
public class PageInfo {

}
