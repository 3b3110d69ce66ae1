package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.shelfcache.BookDataManager;

import java.util.ArrayList;

/**
 * Addresses of the book server's recommendations: books like the ones read lately ("guess you
 * like", action ACT_GUESS) and the recommended books of the sign-in page (ACT_RECOMMEND). Both
 * answer with a GuessYouLikeResponse.
 */
public final class RecommendUrlBuilder {
	public static final int ACT_GUESS = 1008;
	public static final int ACT_RECOMMEND = 1009;
	/** How many recent books the guess is based on. */
	static final int HISTORY_COUNT = 10;

	private RecommendUrlBuilder() {
	}

	/** The ids of the online books read lately, newest first, joined by commas. */
	public static String getHistoryIds() {
		StringBuilder ids = new StringBuilder();
		try {
			ArrayList<BookmarkRecord> records = BookDataManager.getHistoryStore().queryRecent(HISTORY_COUNT);
			for (BookmarkRecord record : records) {
				String id = record.getBookId();
				if (!TextUtils.isEmpty(id)) {
					if (ids.length() > 0) {
						ids.append(',');
					}
					ids.append(id);
				}
			}
		} catch (Exception e) {
			// no history yet
		}
		return ids.toString();
	}

	/** Page (from 0) of count books like the books with the given ids. */
	public static String buildGuessUrl(int page, int count, String ids) {
		NetWriter writer = new NetWriter();
		writer.append("pageindex", page);
		writer.append("pagesize", count);
		writer.append("bookids", ids == null ? "" : ids);
		return writer.url(ACT_GUESS);
	}

	/** Page (from 1) of count books recommended on the sign-in page. */
	public static String buildRecommendUrl(int page, int count) {
		NetWriter writer = new NetWriter();
		writer.append("pageindex", page);
		writer.append("pagesize", count);
		return writer.url(ACT_RECOMMEND);
	}
}
