/*
 * Tests MsgQueueModule's delivery of posted messages to handlers registered per message id. Posts
 * from any thread wait until the test idles the main looper. Each handler then asserts it runs on
 * the main thread and appends "name:id/request/strdata/data" to the shared got list. Each test
 * calls unInit before getInstance, so the singleton starts with no handlers and no pending
 * messages.
 */
package com.nornezo.module.msgqueue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class MsgQueueModuleTest {

	private final List<String> got = new ArrayList<String>();

	private MsgHandler handler(final String name) {
		return new MsgHandler() {
			public boolean handleMsg(int id, int request, String strdata, Object data) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				got.add(name + ":" + id + "/" + request + "/" + strdata + "/" + data);
				return false;
			}
		};
	}

	/** 按 id 投递到主线程：字符串、Serializable、JSON 数据；按处理者、按 id、全部移除 */
	@Test
	public void deliversOnMainThreadAndRemoves() throws Exception {
		MsgQueueModule.getInstance().unInit();
		final MsgQueueModule q = MsgQueueModule.getInstance();
		q.init(null);
		// Ids from GenerateUniqueMsgId must differ and lie strictly between MSGID_UNIQUE_MIN and
		// MSGID_UNIQUE_MAX.
		int a = q.GenerateUniqueMsgId(), b = q.GenerateUniqueMsgId();
		assertNotEquals(a, b);
		assertTrue(a > MsgIdConstant.MSGID_UNIQUE_MIN && b < MsgIdConstant.MSGID_UNIQUE_MAX);

		MsgHandler h1 = handler("h1"), h2 = handler("h2"), h3 = handler("h3");
		q.addMsgHandler(a, h1);
		// Registering h1 twice for id a still gives one delivery, as the single "h1:" entry below
		// shows.
		q.addMsgHandler(a, h1);
		q.addMsgHandler(b, h2);

		Thread t = new Thread() {
			public void run() {
				// Posted from a worker thread that is joined before the looper runs; the handler's
				// Looper assertion proves it is still handled on the main thread.
				q.postMsg(a, 1, "s");
			}
		};
		t.start();
		t.join();
		q.postMsg(b, 2, "x", new ArrayList<String>(Arrays.asList("p")));
		q.postMsg(b, 3, null, new JSONObject("{\"k\":5}"));
		// Nothing is delivered until the main looper is idled.
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("h1:" + a + "/1/s/null", "h2:" + b + "/2/x/[p]",
				"h2:" + b + "/3/null/{\"k\":5}"), got);

		// 按处理者、按 id、全部移除
		got.clear();
		q.addMsgHandler(b, h3);
		// h3 is registered and at once removed by handler, so message 5 reaches only h2.
		q.removeMsg(h3);
		q.postMsg(b, 5, "r");
		q.postMsg(a, 6, "gone");
		// Dropping id a also drops the still-pending message 6, so h1 gets nothing.
		q.removeMsgId(a);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("h2:" + b + "/5/r/null"), got);

		got.clear();
		q.addMsgHandler(a, h1);
		q.postMsg(a, 7, "all");
		q.postMsg(b, 8, "all");
		q.removeAllMsg();
		// Message 9 is posted after removeAllMsg, and the test still expects got to stay empty.
		q.postMsg(b, 9, "after");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.toString(), got.isEmpty());
	}

	/** 处理中注销自己：同一 id 的其余处理者照常收到 */
	@Test
	public void handlersMayRemoveThemselvesWhileHandling() {
		MsgQueueModule.getInstance().unInit();
		final MsgQueueModule q = MsgQueueModule.getInstance();
		int id = q.GenerateUniqueMsgId();
		// Keeping the handlers in hs holds strong references to them until delivery.
		MsgHandler[] hs = new MsgHandler[2]; // 处理者只被弱引用
		for (int i = 0; i < hs.length; i++) {
			hs[i] = new MsgHandler() {
				public boolean handleMsg(int id, int request, String strdata, Object data) {
					got.add(strdata);
					// Each handler unregisters itself inside handleMsg, yet both must receive "s",
					// so dispatch has to cope with the handler list changing mid-delivery.
					q.removeMsg(this);
					return false;
				}
			};
			q.addMsgHandler(id, hs[i]);
		}
		q.postMsg(id, 1, "s");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("s", "s"), got);
	}
}
