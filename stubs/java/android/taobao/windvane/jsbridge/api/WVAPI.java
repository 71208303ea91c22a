// Stand-in for the WindVane SDK's built-in API set-up, which no registry serves:
// registers the API plugins kept in the tree with the plugin registry.
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.standardmodal.WVNotificationBridgePlugin;
import android.taobao.windvane.standardmodal.WVNotificationPlugin;
import android.taobao.windvane.standardmodal.WVSessionPlugin;

public class WVAPI {
	public static void setup() {
		WVPluginManager.registerPlugin("WVNotificationPlugin", WVNotificationPlugin.class, true);
		WVPluginManager.registerPlugin("WVNotificationBridgePlugin", WVNotificationBridgePlugin.class, true);
		WVPluginManager.registerPlugin("WVSessionPlugin", WVSessionPlugin.class, true);
	}
}
