/*
 * Callback that receives a result code, a message and an optional payload.
 */
package com.nornezo.authsdk;

public interface AuthListener {
	public void result(int code, String msg, Object data);
}
