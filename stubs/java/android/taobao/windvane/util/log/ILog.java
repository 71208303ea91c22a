// Stand-in for the WindVane SDK's ILog interface, which no registry serves:
// only the methods AndroidLog overrides.
package android.taobao.windvane.util.log;

public interface ILog {
	void d(String nameSpace, String content);

	void d(String nameSpace, String content, Throwable throwable);

	void e(String nameSpace, String content);

	void e(String nameSpace, String content, Throwable throwable);

	void i(String nameSpace, String content);

	void i(String nameSpace, String content, Throwable throwable);

	void v(String nameSpace, String content);

	void v(String nameSpace, String content, Throwable throwable);

	void w(String nameSpace, String content);

	void w(String nameSpace, String content, Throwable throwable);
}
