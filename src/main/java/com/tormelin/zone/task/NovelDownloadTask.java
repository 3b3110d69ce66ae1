/*
 * Runs in the background and downloads the chapters of the current catalog page that may be read
 * and are not yet stored locally, after an optional purchase through a URL. Callers set the book,
 * chapters and options through the setters before the ZoneTask thread calls execute, which wraps
 * download in an optional waiting indicator. Under the ZoneTask contract, null means every
 * attempted download succeeded, and any string, even an empty one, reports failure.
 */
package com.tormelin.zone.task;

import android.app.Activity;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.common.ResultMessage;
import com.tormelin.content.loader.ChapterContentLoader;
import com.tormelin.payment.PaymentUtils;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterLoader;

import java.util.Set;

/**
 * 在线小说的批量购买下载：有购买链接（批量购买项的href）时先购买，再从服务器取已购章节，
 * 把当前页目录中从当前章起免费或已购买、本地还没有的章节下载到 /download/书籍key的摘要/ 下
 * （与章节加载的位置相同，阅读时直接打开）。
 */
public class NovelDownloadTask extends ZoneTask {

	private final String bookId;
	private final String bookUrl;
	private Activity activity;
	private boolean showProgress;
	private String href;
	private String sourceUrl;
	private String siteId;
	private String sid;
	private int chapterPosition;
	private int pageIndex;
	private int pageCount;
	private int totalChapters;
	private ChapterItem[] chapters;
	private String catalogSource;

	/** 下载类型（3为阅读中批量购买的章节） */
	public int downloadType;

	public NovelDownloadTask(String bookId, String bookUrl) {
		this.bookId = bookId;
		this.bookUrl = bookUrl;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 执行时是否在界面上显示等待框
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	/**
	 * 批量购买的链接
	 */
	public void setHref(String href) {
		this.href = href;
	}

	public void setSource(String url, String siteId, String sid) {
		this.sourceUrl = url;
		this.siteId = siteId;
		this.sid = sid;
	}

	/**
	 * @param position 当前章在目录页中的位置（从0起）
	 * @param pageIndex 目录页（从1起）
	 * @param pageCount 目录页数
	 * @param totalChapters 章节总数
	 */
	public void setChapterRange(int position, int pageIndex, int pageCount, int totalChapters) {
		this.chapterPosition = position;
		this.pageIndex = pageIndex;
		this.pageCount = pageCount;
		this.totalChapters = totalChapters;
	}

	/**
	 * @param chapters 当前页目录
	 * @param catalogSource 目录地址
	 */
	public void setChapters(ChapterItem[] chapters, String catalogSource) {
		this.chapters = chapters;
		this.catalogSource = catalogSource;
	}

	@Override
	protected String execute() throws Exception {
		// The waiting indicator is shown only when progress was requested and the activity is a
		// BaseActivity. finally hides it even when download throws.
		BaseActivity host = showProgress && activity instanceof BaseActivity ? (BaseActivity) activity : null;
		if (host != null) {
			host.showWaiting(BaseActivity.WAITING_STYLE_NORMAL);
		}
		try {
			return download();
		} finally {
			if (host != null) {
				host.hideWaiting();
			}
		}
	}

	private String download() throws Exception {
		// Without a chapter array or a book id, nothing is done and the empty string reports
		// failure.
		if (chapters == null || TextUtils.isEmpty(bookId)) {
			return "";
		}
		if (!TextUtils.isEmpty(href)) {
			// The purchase link is used first. Any result code other than 10000 ends the task with
			// the result's message, or with an empty one.
			ResultMessage result = PaymentUtils.buyByUrl(href, true);
			if (result.getCode() != 10000) {
				return result.getMessage() == null ? "" : result.getMessage();
			}
		}
		// 购买后从服务器重新取已购章节
		Set<String> bought = PaymentUtils.fetchBoughtChapters(null, bookId, chapterPosition, true);
		int failed = 0;
		// The loop starts at the current chapter's position, raised to 0 if negative, and runs to
		// the end of the page. Example: with 10 chapters and position 4 it checks chapters 4 to 9.
		// A chargeable chapter whose id and name are both missing from the bought set is skipped
		// and not counted as a failure.
		for (int i = Math.max(chapterPosition, 0); i < chapters.length; i++) {
			ChapterItem item = chapters[i];
			if (item == null || TextUtils.isEmpty(item.getChapterUrl())) {
				continue;
			}
			if (item.isChargeable() && !bought.contains(item.getChapterId()) && !bought.contains(item.getChapterName())) {
				continue;
			}
			// Chapters that already have a local file are skipped, so running the task again only
			// fetches what is still missing.
			if (ChapterLoader.getLocalPath(item) != null) {
				continue;
			}
			if (ChapterContentLoader.download(item, item.getChapterUrl()) == null) {
				failed++;
			}
		}
		// Example: two failed downloads out of five return the empty string; with no failures the
		// result is null.
		return failed == 0 ? null : "";
	}
}
