/*
 * Keeps a registry of handlers per message id and delivers posted messages through an Android
 * Handler. postMsg packs the request code, a payload type and the data into a Message.
 * dispatchMessage decodes the message and calls the registered handlers until one returns true.
 * Registrations hold only weak references, so a handler with no other strong reference is pruned.
 * The registry is guarded by the module's own lock.
 */
package com.nornezo.module.msgqueue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.nornezo.module.IModule;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class MsgQueueModule extends IModule {

	/**
	 * Stored in arg2 so dispatchMessage knows which Bundle keys to decode.
	 */
	private final static int TYPE_PLAIN = 0;
	private final static int TYPE_SERIALIZABLE = 1;
	private final static int TYPE_JSON = 2;

	private static MsgQueueModule instance = null;

	/**
	 * Weak references avoid keeping handlers alive; entries that have been cleared are removed by
	 * pruneHandlers.
	 */
	private SparseArray<Set<WeakReference<MsgHandler>>> handlers = new SparseArray<Set<WeakReference<MsgHandler>>>();

	private int msgIdCounter = MsgIdConstant.MSGID_UNIQUE_MIN;

	public static MsgQueueModule getInstance() {
		synchronized (MsgQueueModule.class) {
			if (instance == null) {
				instance = new MsgQueueModule();
			}
			return instance;
		}
	}

	public void init(Context ctx) {
		this.setInited(true);
	}

	@Override
	public void unInit() {
		super.unInit();

		// Clearing the static field makes the next getInstance build a fresh module with an empty
		// registry.
		instance = null;
	}

	public void removeAllMsg() {
		synchronized (this) {
			for (int i = 0; i < handlers.size(); i++) {
				handler.removeMessages(handlers.keyAt(i));
			}
			handlers.clear();
		}
	}

	public void removeMsgId(int id) {
		synchronized (this) {
			handler.removeMessages(id);
			handlers.remove(id);
		}
	}

	/**
	 * Removing and then breaking at once avoids iterating a set that has just been modified.
	 */
	public void removeMsg(MsgHandler h) {
		synchronized (this) {
			for (int i = 0; i < handlers.size(); i++) {
				Set<WeakReference<MsgHandler>> hs = handlers.valueAt(i);
				for (WeakReference<MsgHandler> wh : hs) {
					if (wh.get() == h) {
						hs.remove(wh);
						break;
					}
				}
			}
			pruneHandlers();
		}
	}

	/**
	 * WeakReference compares by identity, so a manual scan detects a duplicate registration;
	 * re-adding the same handler returns without change.
	 */
	public void addMsgHandler(int id, MsgHandler h) {
		synchronized (this) {
			pruneHandlers();
			// Add handler
			Set<WeakReference<MsgHandler>> hs = handlers.get(id);
			if (hs != null) {
				for (WeakReference<MsgHandler> wh : hs) {
					if (wh.get() == h) {
						return;
					}
				}
				hs.add(new WeakReference<MsgHandler>(h));
			} else {
				hs = new HashSet<WeakReference<MsgHandler>>();
				hs.add(new WeakReference<MsgHandler>(h));
				handlers.append(id, hs);
			}
		}
	}

	/**
	 * Starts at 1000, so the first call returns 1001. After 1999 the counter reaches 2000 and
	 * wraps, so that call returns 1000.
	 */
	public synchronized int GenerateUniqueMsgId() {
		msgIdCounter++;
		if (msgIdCounter >= MsgIdConstant.MSGID_UNIQUE_MAX) {
			msgIdCounter = MsgIdConstant.MSGID_UNIQUE_MIN;
		}
		return msgIdCounter;
	}

	public void postMsg(int id, int request, String strdata) {
		handler.sendMessage(buildMessage(id, request, strdata));
	}

	public void postMsg(int id, int request, String strdata, Serializable data) {
		handler.sendMessage(buildSerializableMessage(id, request, strdata, data));
	}

	public void postMsg(int id, int request, String strdata, JSONObject data) {
		handler.sendMessage(buildJsonMessage(id, request, strdata, data));
	}

	protected MsgQueueModule() {

	}

	private Message buildSerializableMessage(int id, int request,
			String strdata, Serializable data) {
		Message msg = handler.obtainMessage(id);
		msg.arg1 = request;
		msg.arg2 = MsgQueueModule.TYPE_SERIALIZABLE;
		Bundle b = new Bundle();
		b.putString("strdata", strdata);
		b.putSerializable("data", data);
		msg.setData(b);
		return msg;
	}

	private Message buildJsonMessage(int id, int request, String strdata,
			JSONObject data) {
		Message msg = handler.obtainMessage(id);
		msg.arg1 = request;
		msg.arg2 = MsgQueueModule.TYPE_JSON;
		Bundle b = new Bundle();
		b.putString("strdata", strdata);
		// Bundle stores the JSON as text; when data is null the key is absent and handlers receive
		// null data.
		if (data != null) {
			b.putString("json", data.toString());
		}

		msg.setData(b);
		return msg;
	}

	private Message buildMessage(int id, int request, String strdata) {
		Message msg = handler.obtainMessage(id);
		msg.arg1 = request;
		msg.arg2 = TYPE_PLAIN;
		Bundle b = new Bundle();
		b.putString("strdata", strdata);
		msg.setData(b);

		return msg;
	}

	/**
	 * Cleared references and empty ids are collected first and removed afterwards, so neither the
	 * set nor the SparseArray indexes change during iteration.
	 */
	private void pruneHandlers() {
		ArrayList<Integer> clearIds = new ArrayList<Integer>();
		ArrayList<WeakReference<MsgHandler>> clearHandlers = new ArrayList<WeakReference<MsgHandler>>();
		for (int i = 0; i < handlers.size(); i++) {
			Set<WeakReference<MsgHandler>> hs = handlers.valueAt(i);
			for (WeakReference<MsgHandler> wh : hs) {
				if (wh.get() == null) {
					clearHandlers.add(wh);
				}
			}

			for (WeakReference<MsgHandler> wh : clearHandlers) {
				hs.remove(wh);
			}
			clearHandlers.clear();

			if (hs.size() <= 0) {
				clearIds.add(handlers.keyAt(i));
			}
		}

		for (Integer i : clearIds) {
			handlers.remove(i);
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the module, so
	 * handlers run on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			String strdata = null;
			Object data = null;

			Bundle b = msg.getData();
			if (b != null) {
				strdata = b.getString("strdata");
				if (msg.arg2 == MsgQueueModule.TYPE_SERIALIZABLE) {
					data = b.getSerializable("data");
				} else if (msg.arg2 == MsgQueueModule.TYPE_JSON) {
					String json = b.getString("json");
					if (json != null) {
						try {
							// Unparseable JSON leaves data null.
							data = new JSONObject(json);
						} catch (Exception e) {

						}
					}
				}
			}

			Set<WeakReference<MsgHandler>> hs;
			synchronized (MsgQueueModule.this) {
				// 遍历副本：处理者可在 handleMsg 中增删处理者
				hs = handlers.get(msg.what);
				hs = hs == null ? null : new HashSet<WeakReference<MsgHandler>>(hs);
			}
			if (hs != null) {
				for (WeakReference<MsgHandler> wh : hs) {
					// HashSet order is unspecified, so which handlers run before one returns true
					// is not fixed.
					if (wh.get() != null && wh.get().handleMsg(msg.what, msg.arg1, strdata, data)) {
						break;
					}
				}
			}

		}
	};

}
