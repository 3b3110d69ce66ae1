/*
 * Process-wide cache of bought chapter ids per book id, held in static state. Each entry keeps its
 * set for four hours from creation. Every call first compares the remembered session with
 * SessionManager's current one by reference and drops all entries when they differ, so one
 * account's purchases are not served to another.
 */
package com.tormelin.payment;

import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 添加缓存机制
 * 
 */
public class PaymentCache {
	public static class CacheEntry {

		/**
		 * 创建时间
		 */
		public long createdTime;

		public Set<String> values;

		public CacheEntry(Set<String> values) {
			createdTime = System.currentTimeMillis();
			this.values = values;
		}

		public Set<String> getValues() {
			return values;
		}

		public boolean isValid() {
			// 4 * 60 * 60 * 1000 = 14,400,000 ms, so an entry made at time t stays valid through t
			// + 4 h inclusive.
			return (System.currentTimeMillis() - createdTime) <= 4 * 60 * 60 * 1000;
		}
	}

	/**
	 * cache active session
	 */
	private static SessionCallback session = SessionManager.getSession();

	/**
	 * cache maps, maps book id to cache entry
	 */
	private static HashMap<String, CacheEntry> cache = new HashMap<String, CacheEntry>(0);

	public static Set<String> getCachedSet(String bookid) {

		if ((session == null && SessionManager.getSession() != null) || (session != null && session != SessionManager.getSession())) {
			cache.clear();
			session = SessionManager.getSession();
		}

		CacheEntry entry = cache.get(bookid);
		if (entry != null && entry.isValid()) {
			// Returns the stored set itself, so callers that add to it change the cached contents.
			return entry.getValues();
		}

		return null;
	}

	public static void putCachedSet(String bookid, Set<String> values, boolean force) {
		if (!force && (session == null && SessionManager.getSession() != null) || (session != null && session != SessionManager.getSession())) {
			cache.clear();
			session = SessionManager.getSession();
		}

		CacheEntry entry = new CacheEntry(values);
		cache.put(bookid, entry);
	}

	public static boolean isCached(String bookId) {
		if ((session == null && SessionManager.getSession() != null) || (session != null && session != SessionManager.getSession())) {
			cache.clear();
			session = SessionManager.getSession();
		}

		CacheEntry entry = cache.get(bookId);
		if (entry != null) {
			return entry.isValid();
		} else {
			// A miss stores an empty entry stamped now. For the next four hours isCached then
			// returns true for this book, and getCachedSet yields that empty set unless
			// putCachedSet replaces it.
			Set<String> emptySet = new HashSet<String>();
			entry = new CacheEntry(emptySet);
			cache.put(bookId, entry);
		}
		return false;
	}
}
