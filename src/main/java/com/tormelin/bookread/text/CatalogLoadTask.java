package com.tormelin.bookread.text;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.payment.PaymentUtils;
import com.tormelin.zone.ZoneUrlUtil;

/**
 * Runs behind the reader's waiting dialog: fetches which chapters of the online book were bought,
 * then opens the chapter list on the UI thread.
 */
class CatalogLoadTask implements Runnable {
	final TextViewerActivity activity;

	CatalogLoadTask(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			PaymentUtils.fetchBoughtChapters(null, activity.onlineBookId,
					ZoneUrlUtil.parseUrl(activity.getIntent().getStringExtra("key_primeval_url")), false);
		} catch (Exception e) {
			Logger.e(e);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.openChapterList();
				}
			}
		});
	}
}
