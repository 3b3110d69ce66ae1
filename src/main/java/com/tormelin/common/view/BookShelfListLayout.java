/*
 * A ListView that acts as its own scroll listener: it forwards scroll-state changes to the
 * OnLoadListener and asks it for more rows once the last item is visible. Three flags gate that
 * request. loading is set when onLoadMore is called and cleared by finishLoading, onLoadFinished
 * or onLoadReset; the other two are allLoaded and editState. Click listeners are wrapped so that
 * header rows are hidden from callers.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 书架的列表模式：带表头（搜索栏）的列表，滚到底部时分批加载更多
 */
public class BookShelfListLayout extends ListView implements AbsListView.OnScrollListener {

	/** 列表事件 */
	public interface OnLoadListener {
		void onRefresh();

		void onScroll(int state);

		void onLoadMore();
	}

	private OnLoadListener loadListener;
	private View header;
	private boolean loading = false;
	private boolean allLoaded = false;
	private boolean editState = false;

	public BookShelfListLayout(Context context) {
		super(context);
		// Registers this view as its own scroll listener; a later setOnScrollListener call would
		// replace it and stop load-more.
		super.setOnScrollListener(this);
	}

	public BookShelfListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/**
	 * 加入表头，须在 setAdapter 之前调用
	 */
	public void addHeader(View view) {
		header = view;
		addHeaderView(view);
	}

	/** 表头不算行：点击与长按给出的是行数据（适配器）中的位置 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the header are dropped. For example, with one header, list position 3
				// reaches the listener as 2.
				if (position >= getHeaderViewsCount()) {
					listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
				}
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long presses on the header return false, so they are not consumed.
				return position >= getHeaderViewsCount()
						&& listener.onItemLongClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void showHeader() {
		if (header != null) {
			header.setVisibility(View.VISIBLE);
		}
		// Scrolls to the top so that the header is in view.
		setSelection(0);
	}

	public void showList() {
		setVisibility(View.VISIBLE);
	}

	public void resetScroll() {
		setSelection(0);
	}

	/**
	 * 重新绘制各行
	 */
	public void refresh() {
		invalidateViews();
		if (loadListener != null) {
			loadListener.onRefresh();
		}
	}

	/** 编辑状态下不再自动加载 */
	public void enterEditState() {
		editState = true;
	}

	public void exitEditMode() {
		editState = false;
	}

	/** 本批加载结束 */
	public void finishLoading() {
		loading = false;
	}

	/** 已全部加载 */
	public void onLoadFinished() {
		allLoaded = true;
		loading = false;
	}

	/** 重新开始分批加载 */
	public void onLoadReset() {
		allLoaded = false;
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (loadListener != null) {
			loadListener.onScroll(scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loadListener != null && !loading && !allLoaded && !editState && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before calling out, so further scroll callbacks during the load do not request
			// more rows again.
			loading = true;
			loadListener.onLoadMore();
		}
	}
}
