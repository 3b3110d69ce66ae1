/*
 * readonline action: overrides ReadMetaNdAction's onPrepareRead. After the parent's preparation
 * and a free-space check, it picks the chapter and bookmark on the calling thread, tells the page
 * that the action started and shows a waiting dialog. It then loads the chapter on a new thread.
 * readHandler first gets 0, then 1 on failure, or 2 or 3 with the reader Intent; purchase and
 * network results only show a toast.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.common.ToastUtil;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.fenlevel.swreader.R;

/**
 * ndaction:readonline(目录链接,章节)：在线阅读书城的书籍。
 * 章节在后台加载，收费章节没有购买时不打开，只提示购买。
 */
public class ReadOnlineNdAction extends ReadMetaNdAction {

	/**
	 * One handler per action instance; it is created together with the action and receives every
	 * load result.
	 */
	final ReadOnlineHandler readHandler = new ReadOnlineHandler(this);

	@Override
	public String getActionName() {
		return "readonline";
	}

	@Override
	protected void onPrepareRead(final ActionParams params, final NdActionHandler handler, boolean fromWebView) {
		super.onPrepareRead(params, handler, fromWebView);
		// When the space check fails, the method returns before anything is posted, so no waiting
		// dialog appears and no start message is sent.
		if (!ClickGuard.checkAvailableSpace(1024L, R.string.availale_not_enough_shelf)) {
			return;
		}
		final Activity activity = getActivity();
		final OnlineChapterOpener opener = new OnlineChapterOpener(activity, params);
		// Must run before the mark is read on the next line, because it may store the history
		// bookmark in params.
		final int chapterIndex = opener.resolveChapterIndex();
		final BookmarkRecord mark = params.getFileMark() != null ? params.getFileMark() : params.getBookmark();
		if (handler != null) {
			// Sent before loading starts, so the page can stop waiting on its own side.
			handler.sendEmptyMessage(NdActionHandler.MSG_ACTION_STARTED);
		}
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(false, 1, true);
		}
		new Thread() {
			@Override
			public void run() {
				LoadResult result = opener.load(chapterIndex);
				// 0 is sent first for every outcome, before the result is examined.
				readHandler.sendEmptyMessage(0);
				if (result == null || result.getResultType() == LoadResult.TYPE_FAILED
						|| result.getResultType() == LoadResult.TYPE_NO_MORE) {
					readHandler.sendEmptyMessage(1);
				} else if (result.getResultType() == LoadResult.TYPE_NEED_PAY) {
					ToastUtil.show(R.string.purchase_tip);
				} else if (result.getResultType() == LoadResult.TYPE_NETWORK_ERROR) {
					ToastUtil.show(R.string.network_error);
				} else {
					// the book's link on the shelf, under its name (no link when the index names none)
					if (result.getChapterLoader() != null) {
						// Adds the book to the shelf under the chapter loader's book name, with a
						// readonline link rebuilt from the url.
						BookFormatUtil.onOpenBook(false, opener.getBookId(), result.getChapterLoader().getBookName(), 0,
								"ndaction:readonline(" + params.getUrl() + ")");
					}
					Intent intent = opener.createIntent(result, chapterIndex, mark);
					// Sends 3 when a ROChapterActivity was started for a result
					// (getCallingActivity is not null); otherwise sends 2.
					Message msg = readHandler.obtainMessage(activity instanceof ROChapterActivity && activity.getCallingActivity() != null ? 3 : 2, intent);
					readHandler.sendMessage(msg);
				}
			}
		}.start();
	}
}
