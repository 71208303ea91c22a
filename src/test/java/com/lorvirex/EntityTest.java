/*
 * A Robolectric test of PageVisit.invoke. It checks that invoke encodes the public fields as a GET
 * query and sends it to StandInServer. It then checks that the listener is given the same URL and
 * the HTTP status.
 */
package com.lorvirex;

import static org.junit.Assert.*;

import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lorvirex.util.Conf;
import com.lorvirex.util.OnHttpOverListener;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {

	/** invoke: 公共字段（含基类的 source/SDKv）编码为 GET 查询，发往 stats.example/<接口名>，状态码交给监听 */
	@Test
	public void invokeSendsPublicFieldsAsGet() throws Exception {
		StandInServer.start();
		// The listener is called asynchronously, so this latch, with a 10 s limit, waits for it.
		final CountDownLatch done = new CountDownLatch(1);
		final int[] code = { 0 };
		final String[] heard = { null };
		PageVisit pv = new PageVisit(RuntimeEnvironment.getApplication(), new OnHttpOverListener() {
			@Override
			public void OnHttpOver(Entity entity, String url, int result) {
				heard[0] = url;
				code[0] = result;
				done.countDown();
			}
		});
		pv.tvid = "tv 01&x";
		pv.ppvPath = "m1:2:栏目";
		String url = pv.invoke();

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(200, code[0]);
		assertEquals(url, heard[0]);
		assertTrue(url.startsWith("http://stats.example/pagevisit?"));
		String query = url.substring(url.indexOf('?') + 1);
		// Form encoding turns the space into + and the & into %26, so a value cannot split the
		// query.
		assertTrue(query.contains("tvid=tv+01%26x&"));
		// A field that was never set is still sent, with an empty value.
		assertTrue(query.contains("userKey=&"));
		assertTrue(URLDecoder.decode(query, "UTF-8").contains("ppvPath=m1:2:栏目"));
		assertTrue(query.contains("source=1"));
		assertTrue(query.contains("SDKv=" + Conf.version));
		// time is sent in units of ten seconds: epoch milliseconds / 1000 / 10.
		assertTrue(query.contains("time=" + System.currentTimeMillis() / 1000 / 10));
		assertEquals(18, query.split("&").length); // 16 个自身字段加 source、SDKv
		// StandInServer logs each request as "GET host path" followed by a newline.
		assertTrue(StandInServer.requests("stats.example").contains("GET stats.example /pagevisit?" + query + "\n"));
	}
}
