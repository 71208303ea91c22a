// Stand-in for the WindVane SDK's plugin registry, which no registry serves:
// registers a plugin class under the name pages call it by.
package android.taobao.windvane.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class WVPluginManager {
	private static final Map<String, Class<? extends WVApiPlugin>> plugins = new HashMap<String, Class<? extends WVApiPlugin>>();

	public static void registerPlugin(String name, Class<? extends WVApiPlugin> clazz, boolean isAlone) {
		synchronized (plugins) {
			plugins.put(name, clazz);
		}
	}
}
