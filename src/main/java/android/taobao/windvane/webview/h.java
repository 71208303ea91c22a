/*
 * An unchecked Error subclass whose four constructors pass any message and cause unchanged to the
 * matching Error constructors.
 */
package android.taobao.windvane.webview;

public class h extends Error{
	
	private static final long a = 8736004749630607428L;

	public h() {
		super();
	}

	public h(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public h(String detailMessage) {
		super(detailMessage);
	}

	public h(Throwable throwable) {
		super(throwable);
	}

}
