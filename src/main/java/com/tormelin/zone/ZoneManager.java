package com.tormelin.zone;

import android.view.View;
import android.view.ViewGroup;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

/**
 * Reloads the book store pages that are open, e.g. after a purchase changed what they show.
 */
public class ZoneManager {
	private static final ZoneManager INSTANCE = new ZoneManager();

	public static ZoneManager getInstance() {
		return INSTANCE;
	}

	/** Reloads every book store page of the open book store screens. */
	public void refresh(boolean isRefresh) {
		ActivityStack stack = ActivityStack.getInstance();
		for (int i = 0; i < stack.size(); i++) {
			BaseActivity activity = stack.getActivity(i);
			// 在页面组中时书城的页面不在它自己的窗口里，从它的 ViewPager 找
			if (activity instanceof BookStoreActivity) {
				reload(((BookStoreActivity) activity).viewPager, isRefresh);
			}
		}
	}

	private void reload(View view, boolean isRefresh) {
		if (view instanceof BookStoreLayout) {
			((BookStoreLayout) view).reloadData(isRefresh, true);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				reload(group.getChildAt(i), isRefresh);
			}
		}
	}
}
