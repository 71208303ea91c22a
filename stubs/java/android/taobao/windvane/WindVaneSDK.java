// Stand-in for the WindVane SDK's start-up class, which no registry serves:
// only what Alistatistic calls: set the environment, and init, which keeps the application context.
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;

public class WindVaneSDK {
	private static EnvEnum env = EnvEnum.ONLINE;
	private static Context context;
	private static boolean inited = false;

	public static void setEnvMode(EnvEnum envMode) {
		env = envMode;
	}

	public static void init(Context ctx, String cacheDir, int mode, Object params) {
		context = ctx.getApplicationContext();
		inited = true;
	}
}
