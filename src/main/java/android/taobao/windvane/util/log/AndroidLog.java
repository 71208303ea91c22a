/*
 * Passes each log call to android.util.Log at the matching level, so one object can serve as both
 * ILog and ILogger. Every method drops the message silently when the namespace or the content is
 * null. The overloads that take a Throwable also drop the whole message when the throwable is
 * null; they do not log the text without it. setPath is empty, so a path given to this logger has
 * no effect.
 */
package android.taobao.windvane.util.log;

import android.util.Log;
import com.nornezo.module.log.ILogger;

public class AndroidLog implements ILog, ILogger {

	@Override
	public void setPath(String path) {
	}

	@Override
	public void d(String nameSpace, String content) {
		if (nameSpace != null && content != null) {
			Log.d(nameSpace, content);
		}
	}

	@Override
	public void d(String nameSpace, String content, Throwable throwable) {
		// A null throwable suppresses the message as well. A caller with no exception must use the
		// two-argument overload to get output.
		if (nameSpace != null && content != null && throwable != null) {
			Log.d(nameSpace, content, throwable);
		}

	}

	@Override
	public void e(String nameSpace, String content) {
		if (nameSpace != null && content != null) {
			Log.e(nameSpace, content);
		}
	}

	@Override
	public void e(String nameSpace, String content, Throwable throwable) {
		if (nameSpace != null && content != null && throwable != null) {
			Log.e(nameSpace, content, throwable);
		}

	}

	@Override
	public void i(String nameSpace, String content) {
		if (nameSpace != null && content != null) {
			Log.i(nameSpace, content);
		}

	}

	@Override
	public void i(String nameSpace, String content, Throwable throwable) {
		if (nameSpace != null && content != null && throwable != null) {
			Log.i(nameSpace, content, throwable);
		}

	}

	@Override
	public void v(String nameSpace, String content) {
		if (nameSpace != null && content != null) {
			Log.v(nameSpace, content);
		}
	}

	@Override
	public void v(String nameSpace, String content, Throwable throwable) {
		if (nameSpace != null && content != null && throwable != null) {
			Log.v(nameSpace, content, throwable);
		}

	}

	@Override
	public void w(String nameSpace, String content) {
		if (nameSpace != null && content != null) {
			Log.w(nameSpace, content);
		}
	}

	@Override
	public void w(String nameSpace, String content, Throwable throwable) {
		if (nameSpace != null && content != null && throwable != null) {
			Log.w(nameSpace, content, throwable);
		}

	}
}
