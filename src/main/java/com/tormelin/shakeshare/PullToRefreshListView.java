/*
 * Pull-to-refresh layout whose content is a ListView built from the same attributes and given the
 * android.R.id.list id. The base constructor calls createRefreshableView, so initView runs before
 * this class's constructors finish.
 */
package com.tormelin.shakeshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase {
	@Override
	protected AdapterView createRefreshableView(Context context,
			AttributeSet attributeSet) {
		return initView(context, attributeSet);
	}

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	protected final ListView initView(Context context,
			AttributeSet attributeSet) {
		ListView listView = new ListView(context, attributeSet);
		listView.setId(android.R.id.list);
		return listView;
	}
}
