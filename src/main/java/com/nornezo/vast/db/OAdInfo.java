/*
 * Holds one ad's play statistics. It keeps counts for the current period and running totals, plus
 * the period start and expiry date as numeric strings that are read as epoch-millisecond longs,
 * and the period length in days. The counters are raised in pairs by incReqCount and incViewCount.
 * resetPeriod starts a new period without touching the totals. getAllContent writes all eight
 * fields for local storage, and getPamams writes a seven-field report line with formatted dates.
 */
package com.nornezo.vast.db;

import com.nornezo.vast.util.TimeUtil;

import java.io.Serializable;

/**
 * 数据库表操作类
 */
public class OAdInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String adId; //每个广告ID
	private int periodReqCount;//每个周期的播放次数
	private int periodViewCount;//每个周期的曝光次数
	private String periodStartDate;//当前周期的开始日期
	private int totalReqCount; //总共的播放次数
	private int totalViewCount;//总共的曝光次数
	private String expireDate;//结束日期
	/**
	 * Period length in days; VastDatabaseHelp.checkPeriod multiplies it by 24*3600*1000 and adds
	 * it to the period start to find when the period ends.
	 */
	private int peridCount;
	
	public int getPeridCount() {
		return peridCount;
	}
	
	public void setPeridCount(int peridCount) {
		this.peridCount = peridCount;
	}
	
	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public int getPeriodReqCount() {
		return periodReqCount;
	}
	public void setPeriodReqCount(int periodReqCount) {
		this.periodReqCount = periodReqCount;
	}
	public int getPeriodViewCount() {
		return periodViewCount;
	}
	public void setPeriodViewCount(int periodViewCount) {
		this.periodViewCount = periodViewCount;
	}
	public String getPeriodStartDate() {
		return periodStartDate;
	}
	public void setPeriodStartDate(String periodStartDate) {
		this.periodStartDate = periodStartDate;
	}
	public int getTotalReqCount() {
		return totalReqCount;
	}
	public void setTotalReqCount(int totalReqCount) {
		this.totalReqCount = totalReqCount;
	}
	public int getTotalViewCount() {
		return totalViewCount;
	}
	public void setTotalViewCount(int totalViewCount) {
		this.totalViewCount = totalViewCount;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	/**
	 * Raises the period count and the total together, so the total is never behind the period
	 * count.
	 */
	public void incReqCount()
	{
		this.periodReqCount ++;
		this.totalReqCount ++;
	}
	public void incViewCount()
	{
		this.periodViewCount ++;
		this.totalViewCount ++;
	}
	/**
	 * Only the period counters and start move; totals, expiry and period length stay as they are.
	 */
	public void resetPeriod(String date)
	{
		this.periodStartDate = date;
		this.periodReqCount = 0;
		this.periodViewCount = 0;
	}
	/**
	 * Zeroes the four counters but leaves id, dates and period length alone, so those must be set
	 * separately.
	 */
	public void initAllValue()
	{
		this.periodReqCount = 0;
		this.periodViewCount = 0;
		this.totalReqCount = 0;
		this.totalViewCount = 0;
	}
	public void incTotalViewCount()
	{
		this.totalViewCount ++;
	}
	public void incTotalReqCount()
	{
		this.totalReqCount ++;
	}
	/**
	 * Long.parseLong throws NumberFormatException when periodStartDate or expireDate is null or
	 * not numeric. Each date is formatted with TimeUtil and has its dashes removed, or becomes a
	 * single space if formatting gives null. The period length is not included, so this string has
	 * seven fields.
	 */
	public String getPamams()
	{
		return new StringBuilder(adId).append(":")
				.append(periodReqCount).append(":")
				.append(periodViewCount).append(":")
				.append(TimeUtil.getStringDate(Long.parseLong(periodStartDate)) == null ? " " : TimeUtil.getStringDate(Long.parseLong(periodStartDate)).replaceAll("-", "")).append(":")
				.append(totalReqCount).append(":")
				.append(totalViewCount).append(":")
				.append(TimeUtil.getStringDate(Long.parseLong(expireDate)) == null ? " " :TimeUtil.getStringDate(Long.parseLong(expireDate)).replaceAll("-", "")).toString();
	}
	/**
	 * Eight colon-separated fields in exactly the order VastDatabaseHelp.getAllAdInfoFromFile
	 * reads them back, so an adId holding ':' or '_' would not survive a reload.
	 */
	public String getAllContent() {
		return new StringBuilder(adId).append(":")
				.append(periodReqCount).append(":")
				.append(periodViewCount).append(":")
				.append(periodStartDate).append(":")
				.append(totalReqCount).append(":")
				.append(totalViewCount).append(":")
				.append(expireDate).append(":")
				.append(peridCount).toString();
	}
}
