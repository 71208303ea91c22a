/*
 * Carries a numeric code; extraMsg also becomes the exception's message.
 */
package com.nornezo.module.datafetch;

public class DataFetchException extends Exception {
	public int    code;
	public String extraMsg;
	
	public DataFetchException(int code, String extraMsg) {
		super(extraMsg);
		this.code     = code;
		this.extraMsg = extraMsg;
	}
}
