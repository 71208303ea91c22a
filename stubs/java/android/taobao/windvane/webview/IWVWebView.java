// Stand-in for the WindVane SDK's web view interface, which no registry serves:
// the web view a WindVane event or callback runs its script on.
package android.taobao.windvane.webview;

public interface IWVWebView {
	void evaluateJavascript(String script);
}
