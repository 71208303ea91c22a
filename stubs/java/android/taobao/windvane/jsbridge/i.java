// Stand-in for the WindVane SDK's plugin registry (obfuscated WVPluginManager), which no registry serves:
// registers a plugin class under the name pages call it by, and creates the plugin for that name.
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

	public static WVApiPlugin a(String name) {
		Class<? extends WVApiPlugin> clazz;
		synchronized (plugins) {
			clazz = plugins.get(name);
		}
		try {
			return clazz == null ? null : clazz.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
}
