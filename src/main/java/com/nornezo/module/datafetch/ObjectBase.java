/*
 * Serializable base whose subclasses fill themselves from a response string or throw
 * DataFetchException.
 */
package com.nornezo.module.datafetch;

import java.io.Serializable;

public abstract class ObjectBase implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public abstract void createFromResponse(String response) throws DataFetchException;
	
}
