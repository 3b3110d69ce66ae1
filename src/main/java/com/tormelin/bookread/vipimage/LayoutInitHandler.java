/*
 * On any message, hands the activity's rows, source bitmap and three-buffer pool to its page view
 * and renders the first three pages. It then builds the screen: the page view as content, with a
 * toolbar and two hint bars inflated and added on top. Order matters: the view's data must be set
 * before preloadPages, and menuLayout must exist before it is hidden and before initMenu runs.
 */
package com.tormelin.bookread.vipimage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenlevel.swreader.R;

class LayoutInitHandler extends Handler {

	final VipImage activity;

	LayoutInitHandler(VipImage activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		activity.pageView.setList(activity.pageRects);
		activity.pageView.setBitmap(activity.currentBitmap);
		activity.pageView.setTempBitmap(activity.bitmapPool);
		activity.pageView.preloadPages();

		activity.setContentView(activity.pageView);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		activity.menuLayout = ((RelativeLayout) inflater.inflate(
				R.layout.vipimage_toolbar, null));
		activity.preJumpView = inflater.inflate(R.layout.hintbar_head, null);
		activity.nextJumpView = inflater.inflate(R.layout.hintbar_end, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		activity.needReload = false;
		activity.addContentView(activity.menuLayout, params);
		activity.addContentView(activity.preJumpView, params);
		activity.addContentView(activity.nextJumpView, params);
		// The toolbar starts hidden.
		activity.menuLayout.setVisibility(View.INVISIBLE);
		activity.initMenu();
	}
}
