/*
 * Callbacks for an asynchronous request: before it starts, progress updates, result, cancellation.
 */
package com.nornezo.vast.util;

public interface AsyncRequestListener {

	public abstract void onCancelled();

	public abstract void onPostExecute(Object result);

	public abstract void onProgressUpdate(Integer progress);

	public abstract void onPreExecute();
	
}
