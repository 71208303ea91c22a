// Stand-in for the WindVane SDK's JS callback context, which no registry serves:
// fireEvent runs a WindVane event on the web view's page.
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;
import android.text.TextUtils;

public class WVCallBackContext {
	public static void fireEvent(IWVWebView webview, String eventName, String eventParam) {
		if (webview == null) {
			return;
		}
		String param = TextUtils.isEmpty(eventParam) ? "{}" : eventParam.replace("\\", "\\\\").replace("'", "\\'");
		webview.evaluateJavascript("window.WindVane && window.WindVane.fireEvent('" + eventName + "', '" + param + "', null);");
	}
}
