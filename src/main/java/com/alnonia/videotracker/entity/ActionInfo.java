/*
 * Value object for one tracked event. Name, category, label and value are fixed at construction,
 * while type, duration, count and date are set afterwards. A new action starts as an instant event
 * counted once with zero duration.
 */
package com.alnonia.videotracker.entity;

import java.util.Date;

/**
 * 一个事件：名称、类别、标签、值，类型（1 即时事件，2 计时事件）、时长（毫秒）与次数
 */
public class ActionInfo {

	public static final int TYPE_TRACE = 1;

	public static final int TYPE_TIMED = 2;

	private String _actionName;
	private String _category;
	private String _label;
	private int _value;
	private int _type = TYPE_TRACE;
	/**
	 * Set from the time passed to GeneralStatistics.endEvent.
	 */
	private double _duration = 0;
	/**
	 * addEvent increments this for each repeat.
	 */
	private int _times = 1;
	private Date _date = null;

	public ActionInfo(String actionName, String category, String label, int value) {
		_actionName = actionName;
		_category = category;
		_label = label;
		_value = value;
	}

	public String getActionName() {
		return _actionName;
	}

	public String getCategory() {
		return _category;
	}

	public String getLabel() {
		return _label;
	}

	public int getValue() {
		return _value;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public double getDuration() {
		return _duration;
	}

	public void setDuration(double duration) {
		_duration = duration;
	}

	public int getTimes() {
		return _times;
	}

	public void setTimes(int times) {
		_times = times;
	}

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		_date = date;
	}
}
