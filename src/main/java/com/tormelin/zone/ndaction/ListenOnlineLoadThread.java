/*
 * Loads one chapter for listenonline off the UI thread through OnlineChapterOpener and reports the
 * outcome to the action's loadHandler. On success it stores the book, chapter index, chapter info
 * and chapter loader in the action's fields before posting the Intent. Every path ends with
 * exactly one message to loadHandler.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.os.Message;

import com.tormelin.bookread.book.Book;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;

/**
 * 在后台加载要听的在线章节，结果交给 loadHandler：0 成功（obj 为Intent），1 失败，2 需要购买（obj 为购买地址），
 * 3 网络错误
 */
class ListenOnlineLoadThread extends Thread {
	private final ListenOnlineNdAction action;
	private final Book book;
	private final int chapterIndex;
	private final ActionParams params;
	private final BookmarkRecord mark;

	ListenOnlineLoadThread(ListenOnlineNdAction action, Book book, int chapterIndex, ActionParams params,
			BookmarkRecord mark) {
		this.action = action;
		this.book = book;
		this.chapterIndex = chapterIndex;
		this.params = params;
		this.mark = mark;
	}

	@Override
	public void run() {
		OnlineChapterOpener opener = new OnlineChapterOpener(action.getActivity(), params);
		LoadResult result = opener.load(chapterIndex);
		Message msg;
		// A null result counts as a failure, the same as TYPE_FAILED and TYPE_NO_MORE. load
		// returns null when the book id is empty.
		if (result == null || result.getResultType() == LoadResult.TYPE_FAILED
				|| result.getResultType() == LoadResult.TYPE_NO_MORE) {
			msg = action.loadHandler.obtainMessage(1);
		} else if (result.getResultType() == LoadResult.TYPE_NEED_PAY) {
			msg = action.loadHandler.obtainMessage(2, result.getChargeUrl());
		} else if (result.getResultType() == LoadResult.TYPE_NETWORK_ERROR) {
			msg = action.loadHandler.obtainMessage(3);
		} else {
			// The action's fields are written before message 0 is sent, so code that handles that
			// message finds them set.
			Intent intent = opener.createIntent(result, chapterIndex, mark);
			// A listen started from a web page turns auto-scroll off and sets the
			// play-from-bookshop flag to 1.
			if (action.startedFromWebView) {
				intent.putExtra("key_auto_scroll", false);
				intent.putExtra("key_auto_playbook_from_bookshop", 1);
			}
			action.book = book;
			action.chapterIndex = chapterIndex;
			action.chapterInfo = result.getChapter();
			action.chapterLoader = result.getChapterLoader();
			msg = action.loadHandler.obtainMessage(0, intent);
		}
		action.loadHandler.sendMessage(msg);
	}
}
