package com.tormelin.zone.purchase;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.novelzone.ChapterListLoader;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.style.ZoneStyleManager;

/**
 * The chapter a purchase prompt is about. Its link opens the batch purchase page of the book
 * (the zone config's multi-chapter URL) in the info browser.
 */
public class PurchaseManager {
	private final Activity activity;
	private final String bookId;
	private final String chapterId;
	/** -1 while the chapter's place in the list is not known. */
	private int chapterIndex = -1;

	public PurchaseManager(Activity activity, String bookId, int bookType, String chapterId,
			ChapterListLoader chapterLoader, NetRequest request) {
		this.activity = activity;
		this.bookId = bookId;
		this.chapterId = chapterId;
	}

	public String getBookId() {
		return bookId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	/** The prompt's link was used: opens the batch purchase page for this book and chapter. */
	public void onViewStateChanged(View view, ROChapterActivity.PayCallback callback) {
		String url = ZoneStyleManager.getMulityWMLAutoUrl();
		if (TextUtils.isEmpty(url) || activity == null) {
			return;
		}
		NetWriter writer = new NetWriter(url);
		writer.append("BookId", bookId);
		writer.append("ChapterId", chapterId);
		Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
		intent.putExtra("code_visit_url", writer.url());
		activity.startActivity(intent);
	}
}
