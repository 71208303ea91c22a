// Stand-in for Alibaba UT's log sender (obfuscated com.ut.mini.core.c_2), which no registry serves. a(body, type)
// logs the record through WLog and keeps it (the last MAX_KEPT, as "type:body") so a run can read what would
// have been uploaded with sent(); nothing is sent anywhere.
package com.ut.mini.core;

import com.nornezo.module.log.WLog;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

	private static final int MAX_KEPT = 100;
	private static c_2 instance;

	private final List<String> records = new ArrayList<String>();

	public static synchronized c_2 a() {
		if (instance == null)
			instance = new c_2();
		return instance;
	}

	/** send(body, type) */
	public void a(String body, String type) {
		WLog.i("UTLogSender", "type=" + type + " body=" + body);
		synchronized (records) {
			records.add(type + ":" + body);
			if (records.size() > MAX_KEPT)
				records.remove(0);
		}
	}

	/** The records kept, oldest first (stand-in only). */
	public List<String> sent() {
		synchronized (records) {
			return new ArrayList<String>(records);
		}
	}
}
