// Stand-in for the WindVane SDK's JS API plugin base class, which no registry serves:
// a plugin answers the actions the page calls on it.
package android.taobao.windvane.jsbridge;

public abstract class WVApiPlugin {
	public abstract boolean execute(String action, String params, WVCallBackContext callbackContext);
}
