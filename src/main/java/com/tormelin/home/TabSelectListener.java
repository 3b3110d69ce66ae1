/*
 * Handles taps on the bottom tabs. The shelf tab returns to the shelf page or rebuilds it. The
 * store tab consumes a target left pending on the host, steps back one page, or reloads the store
 * at its root. Tab 2 is re-selected so that a later tap can open its list again. Store-tab
 * behaviour depends on host.pendingFlag, host.pendingUrl and the group's back history.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.style.StyleActivity;

/**
 * 标签选择监听器
 */
class TabSelectListener implements com.tormelin.common.view.TabGroup.OnTabClickListener {
	final Changdu host;

	TabSelectListener(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void onTabClicked(com.tormelin.common.view.TabGroup group, int checkedId) {
		switch (checkedId) {
			case Changdu.TAB_SHELF:
				final Activity pageOnShelfTab;
				pageOnShelfTab = host.getCurrentActivity();
				// If the shelf is already current, it is told the user returned; otherwise the
				// shelf page is brought forward, or created if absent.
				if (pageOnShelfTab != null && pageOnShelfTab instanceof BookShelfActivity) {
					((BookShelfActivity) pageOnShelfTab).onPageReturn();
				} else {
					// 重建
					host.showActivity(BookShelfActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				break;

			case Changdu.TAB_STORE:
				Activity pageOnStoreTab;
				com.tormelin.util.ClickGuard.hideKeyboard(host);
				pageOnStoreTab = host.getCurrentActivity();
				// A pending target is used only once, because the flag is cleared first. An empty
				// pendingUrl, or any value other than BOOK_SHOP, opens StyleActivity with that
				// URL. BOOK_SHOP returns the tab to the store home instead.
				if (host.pendingFlag) {
					host.pendingFlag = false;
					if (android.text.TextUtils.isEmpty(host.pendingUrl)
							|| !host.pendingUrl.equals("BOOK_SHOP")) {
						android.os.Bundle args = new android.os.Bundle();
						args.putString("code_visit_url", host.pendingUrl);
						args.putBoolean("from_book_shop", true);
						host.showActivity(StyleActivity.class, args, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					} else {
						// A search page on top is closed first and the current page read again. A
						// style page beneath is then replaced by the store page and marked for
						// destroy. If the store page is already current, it only reloads its
						// state.
						if (pageOnStoreTab instanceof SearchActivity) {
							AbstractActivityGroup.ActivityGroupHelper.goBackFrom(pageOnStoreTab, true);
							pageOnStoreTab = host.getCurrentActivity();
						}
						if (pageOnStoreTab instanceof StyleActivity) {
							host.showActivity(BookStoreActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							AbstractActivityGroup.ActivityGroupHelper.markForDestroy(pageOnStoreTab);
						} else if (pageOnStoreTab instanceof BookStoreActivity) {
							((BookStoreActivity) pageOnStoreTab).loadState();
						}
					}
				} else if (host.canGoBack()) {
					// With nothing pending, a tap steps back one page while the group has history;
					// only at the root does it reload the store.
					host.goBack();
				} else {
					if (pageOnStoreTab instanceof BookStoreActivity) {
						((BookStoreActivity) pageOnStoreTab).loadState();
					}
				}
				break;

			case 2:
				// 上次 stays the current tab after its list closes: a tap on it opens the list again.
				group.setCurrentTab(checkedId);
				break;
		}
	}
}
