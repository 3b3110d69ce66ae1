package com.tormelin.bookread.text;

import android.content.DialogInterface;

/**
 * Starts auto-scroll with the style picked: by pixels, lines or pages (in page mode only by pages).
 */
class ScrollStyleConfirmListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ScrollStyleConfirmListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.startAutoScroll(activity.scrollStyleChoice);
	}
}
