/*
 * Decides what a fling-exit or back event does inside the Changdu activity group. Store, style and
 * search pages handle it through their own onFlingExitExcute. For any other page, the current
 * child is finished if the group can go back. Returning false reports the event as unhandled.
 */
package com.tormelin.home;

import com.tormelin.BaseActivity;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.style.StyleActivity;

/**
 * 后退事件处理器
 */
class FlingExitHandler implements com.tormelin.util.BackPressDispatcher.BackPressListener {
	final Changdu host;

	FlingExitHandler(Changdu activity) {
		host = activity;
	}

	@Override
	public boolean onFlingExit() {
		boolean consumed;
		if (host.getCurrentActivity() instanceof BookStoreActivity) {
			consumed = ((BaseActivity) host.getCurrentActivity()).onFlingExitExcute();
		} else if (host.getCurrentActivity() instanceof StyleActivity) {
			consumed = ((StyleActivity) host.getCurrentActivity()).onFlingExitExcute();
		} else if (host.getCurrentActivity() instanceof SearchActivity) {
			consumed = ((SearchActivity) host.getCurrentActivity()).onFlingExitExcute();
		} else if (host.canGoBack()) {
			consumed = true;
			host.getCurrentActivity().finish();
		} else {
			consumed = false;
		}
		return consumed;
	}
}
