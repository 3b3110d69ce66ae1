package com.tormelin.zone.style;

import com.fenlevel.swreader.R;

/**
 * Background of a top-bar button that shows a download in progress (the web-book "save all"
 * button while chapters are saved): the progress-bar drawable while under 100, the plain button
 * background once done.
 */
public class ProgressBackground {

	public static int forProgress(int progress) {
		return progress < 100 ? R.drawable.progress_bar_progress : R.drawable.btn_topbar_edge_selector;
	}
}
