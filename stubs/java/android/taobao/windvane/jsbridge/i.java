// Stand-in for the WindVane SDK's plugin registry (obfuscated WVPluginManager), which no registry serves:
// registers a plugin class under the name pages call it by.
package android.taobao.windvane.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class i {
	private static final Map<String, Class<? extends WVApiPlugin>> plugins = new HashMap<String, Class<? extends WVApiPlugin>>();

	public static void a(String name, Class<? extends WVApiPlugin> clazz, boolean isAlone) {
		synchronized (plugins) {
			plugins.put(name, clazz);
		}
	}
}
