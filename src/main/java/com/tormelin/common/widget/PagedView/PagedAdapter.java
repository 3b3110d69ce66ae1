package com.tormelin.common.widget.PagedView;

import android.widget.BaseAdapter;

/**
 * The pages of a PagedView: one view per page.
 */
public abstract class PagedAdapter extends BaseAdapter {

	/**
	 * Tells the PagedView that the pages changed.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}
}
