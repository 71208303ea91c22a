// Stand-in for the WindVane SDK's built-in API set-up (obfuscated WVAPI), which no registry serves:
// registers the API plugins kept in the tree with the plugin registry.
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.jsbridge.i;
import android.taobao.windvane.standardmodal.WVNotificationBridgePlugin;
import android.taobao.windvane.standardmodal.WVNotificationPlugin;
import android.taobao.windvane.standardmodal.WVSessionPlugin;

public class b {
	public static void a() {
		i.a("WVNotificationPlugin", WVNotificationPlugin.class, true);
		i.a("WVNotificationBridgePlugin", WVNotificationBridgePlugin.class, true);
		i.a("WVSessionPlugin", WVSessionPlugin.class, true);
	}
}
