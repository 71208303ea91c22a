// Stand-in for the WindVane SDK's JS callback context, which no registry serves:
// fireEvent runs a WindVane event on the web view's page; success answers the page's call with its token.
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;
import android.text.TextUtils;

public class WVCallBackContext {
	private IWVWebView webview;
	private String token;

	public WVCallBackContext() {
	}

	public WVCallBackContext(IWVWebView webview, String token) {
		this.webview = webview;
		this.token = token;
	}

	public static void fireEvent(IWVWebView webview, String eventName, String eventParam) {
		if (webview == null) {
			return;
		}
		webview.evaluateJavascript("window.WindVane && window.WindVane.fireEvent('" + eventName + "', '" + escape(eventParam, "{}") + "', null);");
	}

	public void success(String result) {
		if (webview != null) {
			webview.evaluateJavascript("window.WindVane && window.WindVane.onSuccess(" + token + ", '" + escape(result, "") + "');");
		}
	}

	private static String escape(String param, String empty) {
		return TextUtils.isEmpty(param) ? empty : param.replace("\\", "\\\\").replace("'", "\\'");
	}
}
