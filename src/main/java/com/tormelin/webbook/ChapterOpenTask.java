/*
 * Opens a web book at a chosen chapter once its text file is in place. In the background it looks
 * the chapter up among the stored chapters and, if the file is missing but a URL is known,
 * downloads it synchronously; it returns 0, -1 when no chapters are stored, or -2 for an unknown
 * chapter or a missing file with no URL. On the UI thread the status either opens the reader and
 * finishes the activity or shows an error toast.
 */
package com.tormelin.webbook;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.common.ToastUtil;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.List;

class ChapterOpenTask extends AsyncTask<Integer, Void, Integer> {

	private final String bookId;

	private final String siteId;

	private final long chapterId;

	private final Activity activity;

	final WebViewBookActivity webActivity;

	ChapterOpenTask(WebViewBookActivity webActivity, String bookId,
			String siteId, long chapterId, Activity activity) {
		this.webActivity = webActivity;
		this.bookId = bookId;
		this.siteId = siteId;
		this.chapterId = chapterId;
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		return prepareChapter(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onChapterPrepared(result);
	}

	protected Integer prepareChapter(Integer... params) {
		webActivity.showWaiting(R.string.hint_loading, true);

		List<DbWebChapter> chapterList = BookDataManager.getInstance()
				.getWebChapters(bookId, siteId);

		int count = chapterList.size();
		if (count == 0) {
			return -1;
		}
		DbWebChapter chapter = null;
		// Each miss resets chapter to null, so a null after the loop means no stored chapter had
		// the requested id.
		for (int i = 0; i < count; i++) {
			chapter = chapterList.get(i);
			if (chapter != null && chapterId == chapter.webChp.getId()) {
				break;
			} else {
				chapter = null;
			}
		}
		if (chapter == null) {
			return -2;
		}
		File chpFile = new File(chapter.filePath);
		if (!chpFile.isFile()) {
			if (TextUtils.isEmpty(chapter.webChp.getUrl()))
				return -2;
			else {
				// Status 0 follows whether or not this download yields a file.
				WebBookDownloadManager.INSTANCE.downloadChapter(siteId,
						bookId, chapter.webChp,
						chapter.webChp.getSeri_number());
			}
		}

		return 0;
	}

	protected void onChapterPrepared(Integer status) {
		super.onPostExecute(status);
		webActivity.hideWaiting();
		if (status == 0) {
			FileBrowserHelper.openWebBook(activity, siteId, bookId,
					WebViewBookActivity.bookTitle, chapterId);
			activity.finish();
		}

		if (status == -1) {
			ToastUtil.show(R.string.webbook_load_chapter);
		}
		if (status == -2) {
			ToastUtil.show(R.string.read_identity_chapter_fail);
		}
	}

}
