/*
 * Shared by readonline and listenonline to open one chapter of an online book. The constructor
 * merges the url's query into the params, works out the book id, book key and site id, and
 * registers the index url. Callers then call resolveChapterIndex, run load on a background thread,
 * and call createIntent only for a result that is not a failure, a purchase or a network error.
 * resolveChapterIndex may store a history bookmark in the params, and callers read it afterwards.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.StringUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.novelzone.ChapterListLoader;
import com.tormelin.zone.novelzone.ChapterLoader;

/**
 * readonline / listenonline 共用：按链接加载在线书籍的一章，得到打开阅读界面的Intent
 */
final class OnlineChapterOpener {

	private final Activity activity;
	private final ActionParams params;
	private final String bookId;
	private final String siteId;
	private final String bookKey;

	OnlineChapterOpener(Activity activity, ActionParams params) {
		this.activity = activity;
		this.params = params;
		// The query must be merged before getBookId runs, so bookid, id and siteid from the url
		// are found.
		NdActionHelper.parseUrlParams(params, params.getUrl());
		String id = params.getBookId();
		String key = params.getParameter("id");
		// Each of the two values falls back on the other. id "12" with key "55" gives book 12 and
		// key 55. An empty id with key "55" gives 55 for both, and when both are empty, load
		// returns null.
		this.bookId = TextUtils.isEmpty(id) ? key : id;
		this.bookKey = TextUtils.isEmpty(key) ? this.bookId : key;
		this.siteId = params.getParameter("siteid");
		// Runs on every construction, for readonline and listenonline alike.
		ChapterListLoader.registerIndexUrl(this.bookId, params.getUrl());
	}

	String getBookId() {
		return bookId;
	}

	/**
	 * 要打开的章节：链接中的章节号，其次书签，其次阅读记录中上次阅读的章节（从其位置读起），否则第一章
	 */
	int resolveChapterIndex() {
		String chapter = params.getChapterIndex();
		if (StringUtils.isNumeric(chapter)) {
			// A numeric argument wins, and a negative value is clamped to 0; "12" opens chapter
			// 12. A non-numeric argument such as "dir" falls through to the bookmarks.
			return Math.max(0, Integer.parseInt(chapter));
		}
		// The file mark set by openBookmark takes precedence over the bookmark.
		BookmarkRecord mark = params.getFileMark() != null ? params.getFileMark() : params.getBookmark();
		if (mark != null) {
			return Math.max(0, mark.getChapterIndex());
		}
		mark = BookDataManager.getHistoryStore().findBookmark(bookId);
		// Stored so that callers reading getBookmark after this call get the history record, which
		// may be null.
		params.setBookmark(mark);
		return mark != null ? Math.max(0, mark.getChapterIndex()) : 0;
	}

	/**
	 * 同步加载章节，须在后台线程调用；未购买的收费章节为 TYPE_NEED_PAY
	 */
	LoadResult load(int chapterIndex) {
		if (TextUtils.isEmpty(bookId)) {
			// Without a book id nothing is loaded, and callers treat null as a failure.
			return null;
		}
		ChapterLoader loader = ChapterLoader.create(activity, bookId, siteId, siteId, bookKey);
		LoadResult result = loader.loadChapterSync(activity, chapterIndex, false, 0, true, null, true, false, true, false, null);
		// 从链接打开时不购买：加载方的询问（结果 1）在这里也是拒绝
		if (result != null && result.getResultType() == LoadResult.TYPE_ASK_PAY) {
			// After this mapping, callers only need to handle TYPE_NEED_PAY.
			result.setResultType(LoadResult.TYPE_NEED_PAY);
		}
		return result;
	}

	/**
	 * 打开已加载章节的Intent
	 */
	Intent createIntent(LoadResult result, int chapterIndex, BookmarkRecord mark) {
		String filePath = result.getFilePath();
		Intent intent;
		// A file path ending in ".gif", in any case, opens the image viewer instead of the text
		// reader.
		if (filePath != null && filePath.toLowerCase().endsWith(".gif")) {
			intent = new Intent(activity, VipImage.class);
		} else {
			intent = new Intent(activity, TextViewerActivity.class);
		}
		intent.putExtra("absolutePath", filePath);
		intent.putExtra("chapterIndex", chapterIndex);
		intent.putExtra("bookID", bookId);
		intent.putExtra("siteID", siteId);
		intent.putExtra("siteFlag", 1);
		intent.putExtra("ro", true);
		intent.putExtra("from", "online");
		// Carries the trimmed original link from ActionParams.toString.
		intent.putExtra("key_primeval_url", params.toString());
		// The saved position is passed only when the mark is on the opened chapter. For example, a
		// mark on chapter 5 while chapter 7 opens starts chapter 7 from its top.
		if (mark != null && mark.getChapterIndex() == chapterIndex) {
			intent.putExtra("location", mark.getLocation());
			intent.putExtra("sectOffset", mark.getSectOffset());
			intent.putExtra("actualOffset", mark.getActualOffset());
		}
		return intent;
	}
}
