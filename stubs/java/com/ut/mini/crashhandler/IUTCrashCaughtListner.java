// Stand-in for Alibaba UT's crash listener interface, which no registry serves.
package com.ut.mini.crashhandler;

import java.util.Map;

public interface IUTCrashCaughtListner {

	/** extra fields to put in the crash report */
	Map<String, String> onCrashCaught(Thread thread, Throwable throwable);
}
