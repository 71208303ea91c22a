// Stand-in for the WindVane SDK's environment enum, which no registry serves: only the entry Alistatistic uses.
package android.taobao.windvane.config;

public enum EnvEnum {
	ONLINE
}
