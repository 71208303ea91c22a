/*
 * Tests UrlUtils' query-string helpers and its suffix-based URL type checks. These cover
 * fragments, valueless keys, existing keys, combo "??" URLs, extensionless paths and scheme case.
 */
package android.taobao.windvane.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

	@Test
	public void queryParamsAreReadAddedAndMerged() {
		Map<String, String> q = UrlUtils.parseQueryParams("http://m.example/p.html?a=1&flag&b=x#c=3");
		// The fragment "#c=3" is not part of the query, so only three keys are parsed.
		assertEquals(3, q.size());
		assertEquals("1", q.get("a"));
		assertEquals("", q.get("flag"));
		assertEquals("x", q.get("b"));
		assertTrue(UrlUtils.parseQueryParams("http://m.example/p.html").isEmpty());
		// No query gives an empty map, but an empty URL gives null.
		assertNull(UrlUtils.parseQueryParams(""));

		assertEquals("2", UrlUtils.getQueryParam("http://m.example/?id=2", "id"));
		assertEquals("http://m.example/?id=2&from=tv", UrlUtils.addQueryParam("http://m.example/?id=2", "from", "tv"));
		// Adding an existing key leaves the URL unchanged instead of overwriting the value.
		assertEquals("http://m.example/?id=2", UrlUtils.addQueryParam("http://m.example/?id=2", "id", "9"));

		assertEquals("http://m.example/a.htm", UrlUtils.stripQueryAndFragment("http://m.example/a.htm?x=1#top"));
		// A combo URL's "??" is not treated as a query, so nothing is stripped.
		assertEquals("http://m.example/??a.js,b.js", UrlUtils.stripQueryAndFragment("http://m.example/??a.js,b.js"));
		// The target's own query comes first, then the source's parameters; a target with no query
		// gains "?" before them.
		assertEquals("http://m.example/b?k=1&x=1&y=2", UrlUtils.mergeQuery("http://a.example/?x=1&y=2", "http://m.example/b?k=1"));
		assertEquals("http://m.example/b?x=1", UrlUtils.mergeQuery("http://a.example/?x=1", "http://m.example/b"));
	}

	@Test
	public void urlsAreTypedBySuffix() {
		assertTrue(UrlUtils.isImage("http://img.example/a/b.png?w=100"));
		assertTrue(UrlUtils.isImage("http://img.example/b.jpg"));
		assertFalse(UrlUtils.isImage("http://img.example/b.js"));
		assertTrue(UrlUtils.isJsOrCss("http://m.example/s/app.js"));
		assertTrue(UrlUtils.isJsOrCss("http://m.example/s/app.css"));
		assertFalse(UrlUtils.isJsOrCss("http://m.example/s/app.html"));
		assertEquals("text/css", UrlUtils.getMimeTypeOfPath("http://m.example/??a.css"));
		// An unrecognised extension yields an empty string rather than null.
		assertEquals("", UrlUtils.getMimeType("http://m.example/file.bin"));

		assertTrue(UrlUtils.isHtmlPage("http://m.example/index.htm?x=1"));
		assertTrue(UrlUtils.isHtmlPage("http://m.example/"));
		// A bare host or trailing slash counts as an HTML page, but a combo of .html files does
		// not.
		assertTrue(UrlUtils.isHtmlPage("http://m.example"));
		assertFalse(UrlUtils.isHtmlPage("http://m.example/app.js"));
		assertFalse(UrlUtils.isHtmlPage("http://m.example/??a.html,b.html"));

		assertTrue(UrlUtils.isHttpUrl("HTTPS://m.example/"));
		assertFalse(UrlUtils.isHttpUrl("file:///sdcard/a.html"));
	}
}
