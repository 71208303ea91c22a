// Stand-in for Alibaba UT's plugin base class, which no registry serves: a plugin names the message ids it wants
// and receives them.
package com.ut.mini.plugin;

public abstract class UTPlugin {

	public abstract int[] returnRequiredMsgIds();

	public abstract void onPluginMsgArrivedFromSDK(int what, Object arg);
}
