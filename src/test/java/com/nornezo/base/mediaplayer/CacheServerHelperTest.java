/*
 * Starts a JDK HttpServer as the ad source and checks that AdXmlBuilder.getMultiSource, given the
 * cache server from CacheServerHelper, rewrites the ad's VerSRC to a URL on that cache server. It
 * also checks that PlayTime becomes 15.0, that the user id is added to TimeURL, and that the XML
 * is written to a file whose path follows ";advpath=" in the returned URL. Fetching through the
 * cache server must return the source's bytes after one request to the source, and an unknown path
 * gets 404.
 */
package com.nornezo.base.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.arcsoft.cacheserver.CacheServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheServerHelperTest {

	@Test
	public void adSourcesArePlayedThroughTheCacheServer() throws Exception {
		final List<String> asked = new ArrayList<String>();
		// Port 0 lets the OS pick a free port, which getAddress reports back.
		HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		source.createContext("/", ex -> {
			// Records each path asked for, to check below that the cache server requested the
			// source once, by its own path.
			asked.add(ex.getRequestURI().getPath());
			byte[] b = "AD-DATA".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		source.start();
		try {
			String src = "http://127.0.0.1:" + source.getAddress().getPort() + "/ads/v7.mp4";
			Context c = RuntimeEnvironment.getApplication();
			CacheServer cache = CacheServerHelper.getInstance(c).getCacheServer();
			assertTrue(cache.isInited());

			AdXmlBuilder builder = new AdXmlBuilder(c);
			builder.setAdContent("<root><AdList><Ad><StartTime>0</StartTime><VerID>v7</VerID><VerSRC>" + src
					+ "</VerSRC><PlayTime>15</PlayTime><TimeURL>t;/?</TimeURL></Ad></AdList></root>");
			builder.setPlayUrl("http://media.example/film.mp4", 0);
			String url = builder.getMultiSource("tv1", true, cache);
			// Adding 9 skips the nine characters of ";advpath=", leaving the file path.
			String xml = new String(Files.readAllBytes(new File(url.substring(url.indexOf(";advpath=") + 9)).toPath()), StandardCharsets.UTF_8);

			// The rewritten source uses the VerID as its path on the cache server; the captured
			// base URL is reused below.
			Matcher m = Pattern.compile("<VerSRC>(http://127\\.0\\.0\\.1:\\d+)/v7</VerSRC>").matcher(xml);
			assertTrue(xml, m.find());
			assertTrue(xml, xml.contains("<PlayTime>15.0</PlayTime>"));
			// userid=tv1; is placed after the first ';' of the TimeURL.
			assertTrue(xml, xml.contains("<TimeURL>t;userid=tv1;/?</TimeURL>"));

			HttpURLConnection conn = (HttpURLConnection) new URL(m.group(1) + "/v7").openConnection();
			InputStream in = conn.getInputStream();
			assertEquals("AD-DATA", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// Exactly one request reached the source, for its original path.
			assertEquals("[/ads/v7.mp4]", asked.toString());
			assertEquals(404, ((HttpURLConnection) new URL(m.group(1) + "/unknown").openConnection()).getResponseCode());
		} finally {
			// stop(0) shuts down without waiting for open exchanges.
			source.stop(0);
		}
	}
}
