/*
 * Log output sink with five level methods and a setter for the log path.
 */
package com.nornezo.module.log;

/**
 * 日志输出接口，WLog 通过它写日志
 */
public interface ILogger {
	void v(String tag, String msg);

	void d(String tag, String msg);

	void i(String tag, String msg);

	void w(String tag, String msg);

	void e(String tag, String msg);

	void setPath(String path);
}
