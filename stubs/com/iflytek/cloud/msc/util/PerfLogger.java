// Stand-in for the speech SDK's timing log (com.iflytek.cloud.msc.util.PerfLogger): collects
// timed lines of a session and writes them to the debug log on save.
package com.iflytek.cloud.msc.util;

import android.content.Context;

import java.util.ArrayList;

public class PerfLogger {
	private static final ArrayList<String> lines = new ArrayList<String>();
	private static long start = System.currentTimeMillis();

	public static synchronized void clear() {
		lines.clear();
		start = System.currentTimeMillis();
	}

	public static synchronized void appendInfo(String info, boolean withTime) {
		lines.add(withTime ? info + " @" + (System.currentTimeMillis() - start) + "ms" : info);
	}

	public static synchronized void appendInfo(String info, String detail) {
		lines.add(info + " " + detail + " @" + (System.currentTimeMillis() - start) + "ms");
	}

	public static synchronized void save(Context context, String prefix) {
		for (String line : lines) {
			DebugLog.log(prefix + line);
		}
		lines.clear();
	}
}
