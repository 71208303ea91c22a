/*
 * Scheduling data for one ad: day, start and end as numeric strings, and the period length in
 * days.
 */
package com.nornezo.vast.model;

import java.io.Serializable;

public class AdExtension implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String currentDay;
	public String startDate;
	public String endDate;
	public int frequentDay; //周期天数
}
