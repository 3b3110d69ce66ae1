package com.tormelin.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A page shown inside a host activity (a tab or pager item). The host sets the activity, calls
 * onCreate once and then passes on its life cycle; getView is what it shows. While busy, a
 * progress indicator covers the page (showLoading/hideLoading).
 */
public abstract class BasePage {
	/** Loading kinds for showLoading: 0 the whole page is covered, 1 the indicator only. */
	public static final int LOADING_FULL = 0;
	public static final int LOADING_SMALL = 1;

	public Activity activity;
	private boolean visible;
	private boolean resumed;
	private boolean busy;
	private ProgressBar loadingView;

	public void attach(Activity activity, Bundle bundle) {
		this.activity = activity;
		onCreate(bundle);
	}

	protected void onCreate(Bundle bundle) {
	}

	public Activity getActivity() {
		return activity;
	}

	/** Loads the page content again. */
	public void refresh() {
	}

	public void onVisibleChanged(boolean isVisibleToUser) {
		visible = isVisibleToUser;
	}

	public boolean isVisible() {
		return visible;
	}

	public void onResume() {
		resumed = true;
	}

	/** Runs after onResume once the page is visible again; pages add their own work. */
	protected void afterResume() {
	}

	public void onPause() {
		resumed = false;
	}

	public boolean isResumed() {
		return resumed;
	}

	public void onDestroy() {
		hideLoading();
		activity = null;
	}

	/** True when the page handled the result; false passes it on. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public abstract View getView();

	public boolean isBusy() {
		return busy;
	}

	/** Marks the page busy and shows a progress indicator over it (cancelable is kept for the host). */
	public void showLoading(boolean cancelable, int kind) {
		busy = true;
		View view = getView();
		if (activity == null || !(view instanceof ViewGroup)) {
			return;
		}
		if (loadingView == null) {
			loadingView = new ProgressBar(activity);
			loadingView.setIndeterminate(true);
		}
		if (loadingView.getParent() == null) {
			int size = kind == LOADING_FULL ? FrameLayout.LayoutParams.MATCH_PARENT
					: FrameLayout.LayoutParams.WRAP_CONTENT;
			((ViewGroup) view).addView(loadingView, new ViewGroup.LayoutParams(size, size));
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		busy = false;
		if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
			((ViewGroup) loadingView.getParent()).removeView(loadingView);
		}
	}
}
