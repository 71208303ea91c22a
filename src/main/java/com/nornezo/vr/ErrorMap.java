/*
 * Chooses the text shown for an error: the server message when given, otherwise a local string
 * resource picked by code.
 */
package com.nornezo.vr;

import android.content.Context;

public class ErrorMap {

	public static String mapError(Context context, int errorcode, String errorinfo){
		
		//优先使用服务器错误信息提示
		if(errorinfo != null && errorinfo.length() > 1){
			// A single-character or empty message falls through to the code lookup.
			return errorinfo;
		}
		
		//使用本地错误代码提示
		switch(errorcode){
		case 1:
			return context.getString(R.string.error_net);
		case 2:
			return context.getString(R.string.error_host);
		case 3:
			return context.getString(R.string.error_url);
		case 4:
			return context.getString(R.string.error_param);
		case 5:
			return context.getString(R.string.error_timeout);
		// Unknown codes fall back to the same network text as code 1.
		default:
			return context.getString(R.string.error_net);			
		}

	}
}
