/*
 * Builds one tab view per page of a pager's adapter and keeps the selected tab and the shown page
 * in step. setViewPager makes this view the pager's page listener, builds the tabs and selects the
 * starting one. A tab click goes through setSelectedTabIndex, which marks the tab and moves the
 * pager, and the pager's onPageSelected callback marks the tab again and passes the event on.
 * Scroll and state events are only forwarded to the listener given by setOnPageChangeListener.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * ViewPager 上方的一排标签：标签来自页面适配器（实现 TabProvider 时用它的 Tab，否则用页标题），
 * 点标签翻到对应页，翻页时选中对应标签，并把翻页事件转给 setOnPageChangeListener 给出的监听。
 */
public class PagerTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	/** 一个标签：文字或图标；type 与 url 供适配器建立页面 */
	public static class Tab {
		private final String title;
		private final int iconResId;
		private int type;
		private String url;

		public Tab(String title) {
			this(title, 0);
		}

		public Tab(String title, int iconResId) {
			this.title = title;
			this.iconResId = iconResId;
		}

		public String getTitle() {
			return title;
		}

		public int getIconResId() {
			return iconResId;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/** 提供标签的页面适配器 */
	public interface TabProvider {
		Tab getTab(int position);
	}

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;
	/**
	 * Read only inside setViewPager, so it must be set before that call to take effect.
	 */
	private int lastTabIndex;

	public PagerTabIndicator(Context context) {
		this(context, null);
	}

	public PagerTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** setViewPager 时先选中的标签 */
	public void setLastTabIndex(int index) {
		lastTabIndex = index;
	}

	public int getSelectedTabIndex() {
		return selectedIndex;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// Replaces whatever page listener the pager had; code that needs page events goes through
		// setOnPageChangeListener instead.
		pager.setOnPageChangeListener(this);
		buildTabs();
		int count = getChildCount();
		// An index outside the built tabs falls back to 0: lastTabIndex 5 with 3 tabs selects tab
		// 0.
		int index = lastTabIndex >= 0 && lastTabIndex < count ? lastTabIndex : 0;
		setSelectedTabIndex(index);
	}

	private void buildTabs() {
		removeAllViews();
		PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			Tab tab = adapter instanceof TabProvider ? ((TabProvider) adapter).getTab(i) : null;
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			view.setTextSize(17);
			// A color state list, so the text color follows the selected flag set in
			// setSelectedTabIndex and onPageSelected.
			view.setTextColor(getResources().getColorStateList(R.color.uniform_black_red_selector));
			LinearLayout.LayoutParams params;
			// A tab is icon-only when it has an icon and an empty title; it then gets a fixed
			// square size instead of an equal share of the width.
			if (tab != null && tab.getIconResId() != 0 && TextUtils.isEmpty(tab.getTitle())) {
				view.setBackgroundResource(tab.getIconResId());
				int size = ClickGuard.dipToPx(36f);
				params = new LinearLayout.LayoutParams(size, size);
				params.leftMargin = params.rightMargin = ClickGuard.dipToPx(6f);
			} else {
				// Without a TabProvider adapter the text comes from getPageTitle.
				CharSequence title = tab != null ? tab.getTitle() : adapter.getPageTitle(i);
				view.setText(title);
				params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			}
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setSelectedTabIndex(index);
				}
			});
			addView(view, params);
		}
	}

	/** 选中第 index 个标签并翻到该页 */
	public void setSelectedTabIndex(int index) {
		selectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		// The pager is moved only for a valid index that differs from its current item;
		// re-selecting the shown page fires no page callback and so does not reach the listener.
		if (viewPager != null && viewPager.getAdapter() != null && index >= 0
				&& index < viewPager.getAdapter().getCount() && viewPager.getCurrentItem() != index) {
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps selectedIndex right for swipes, which change the page without going through
		// setSelectedTabIndex.
		selectedIndex = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
