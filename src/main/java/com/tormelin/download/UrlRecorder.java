/*
 * Keeps the 50 most recently recorded URLs in order, dropping the oldest on overflow; both methods
 * lock the class, and recent returns a copy.
 */
package com.tormelin.download;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 记下最近请求过的地址（最多 50 个），供排查问题。
 */
final class UrlRecorder {

	private static final int MAX = 50;
	private static final LinkedList<String> urls = new LinkedList<String>();

	static synchronized void record(String url) {
		urls.addLast(url);
		if (urls.size() > MAX) {
			urls.removeFirst();
		}
	}

	static synchronized List<String> recent() {
		return new ArrayList<String>(urls);
	}
}
