/*
 * Applies a tab switch in the Changdu bottom bar. onPrepare records the index in host.currentTab
 * ahead of the change. onTabChanged then hides the keyboard, sets the sliding mode, shows the
 * tab's page and refreshes the window. Tab 2 opens a popup over the current page instead of
 * switching pages, and leaves the sliding mode unchanged.
 */
package com.tormelin.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.tormelin.BaseActivity;
import com.tormelin.StatEvents;
import com.tormelin.bookshelf.BookShelfActivity;

/**
 * 标签页面变更监听器
 */
class TabChangeListener extends com.tormelin.common.view.TabGroup.OnTabChangeListener {
	final Changdu host;

	TabChangeListener(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void onPrepare(int index) {
		host.currentTab = index;
	}

	@Override
	@SuppressLint("NewApi")
	public void onTabChanged(com.tormelin.common.view.TabGroup group, int tab) {
		com.tormelin.util.ClickGuard.hideKeyboard(this.host);
		if (tab != 2) {
			this.host.setSlidingMode(tab);
		}
		switch (tab) {
			case Changdu.TAB_SHELF:
				this.host.showActivity(BookShelfActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Books added while the shelf was behind (read online, saved whole) show at once.
				Activity shelf = this.host.getCurrentActivity();
				if (shelf instanceof BookShelfActivity) {
					((BookShelfActivity) shelf).requestSwitch();
				}
				// The shelf and popup cases make the window pan for the soft keyboard and start
				// with the keyboard hidden; the store case leaves the input mode as it was.
				setSoftInputAdjust();
				break;

			case Changdu.TAB_STORE:
				// Which store page appears is decided by host.openPendingTarget, not here.
				this.host.openPendingTarget();
				break;
			case 2:
				// 10013,书架_按钮_上次
				StatEvents.onEventWithLabel(this.host, "10013", StatEvents.labelShelfButtonLastRead);
				Activity currentActivity = this.host.getCurrentActivity();
				com.tormelin.common.PopupLauncher popup;
				// The popup is attached to the current child page when it is a BaseActivity.
				// Otherwise, including when no page is current, it is attached to Changdu itself.
				if (currentActivity != null && currentActivity instanceof BaseActivity) {
					popup = new com.tormelin.common.PopupLauncher(currentActivity, null);
				} else {
					popup = new com.tormelin.common.PopupLauncher(this.host,
							null);
				}
				popup.show();
				setSoftInputAdjust();
				break;
		}
		// Runs for every tab index, including ones no case matches.
		com.tormelin.common.WindowUtils.refresh(this.host.getWindow());
	}

	private void setSoftInputAdjust() {
		this.host.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
