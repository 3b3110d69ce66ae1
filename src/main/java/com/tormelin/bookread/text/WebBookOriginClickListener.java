/*
 * Looks up the web chapter stored for the reader's current file path and, if there is one, opens
 * the web book screen with its URL, site, book and chapter identifiers and this path.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.content.Intent;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.webbook.WebViewBookActivity;
import com.tormelin.webbook.pojo.DbWebChapter;

/**
 * Opens the web page of a web book chapter (WebViewBookActivity), whose 优化阅读 returns to this reader.
 */
class WebBookOriginClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	WebBookOriginClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		DbWebChapter chapter = BookDataManager.getInstance().getWebChapter(activity.absolutePath);
		// A path with no stored web chapter makes the click do nothing.
		if (chapter == null) {
			return;
		}
		Intent intent = new Intent(activity, WebViewBookActivity.class);
		intent.putExtra("url", chapter.webChp.getUrl());
		intent.putExtra("siteId", activity.webSiteId);
		intent.putExtra("bookId", activity.webBookId);
		intent.putExtra("chapterId", chapter.webChp.getId());
		intent.putExtra("chapterIndex", chapter.webChp.getSeri_number());
		// The main chapter id is passed as a long, with 0 given as the fallback.
		intent.putExtra("mainchapterid", ClickGuard.parseLong(chapter.webChp.getMainchapterid(), 0L));
		intent.putExtra("chapterPath", activity.absolutePath);
		// Marks the launch as coming from this text reader.
		intent.putExtra("from_text_view", true);
		activity.startActivity(intent);
	}
}
