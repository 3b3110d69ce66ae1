/*
 * Rests the shelf's vertical scroll at scrollDistance, or at searchDistance when pull search is on
 * and the bar was pulled more than halfway. Each touch release samples the scroll position into
 * lastScrollY and schedules message 100 on ScrollCheckHandler after 200 ms, dropping any earlier
 * one. checkScrollSettled chooses the rest position into pendingScrollY and posts
 * ScrollToPanelRunnable. With pull search off, disablePullSearch and onScrollChanged keep the
 * position at or below scrollDistance; while the edit window is shown no touch is intercepted or
 * handled.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 书架页的纵向滚动容器。平时停在 scrollDistance（顶部的搜索栏藏在上方）；
 * 允许下拉搜索时，松手后停在搜索栏显示（searchDistance）或收起的位置。编辑模式下不滚动。
 */
public class BookShelfScrollView extends ScrollView {
	/** ScrollToPanelRunnable 要滚动到的位置 */
	int pendingScrollY;
	/** ScrollCheckHandler 上次取样的位置 */
	int lastScrollY;
	/**
	 * The handler keeps a reference to this view for the delayed settle check.
	 */
	final Handler handler = new ScrollCheckHandler(this);

	private int searchDistance;
	private int scrollDistance;
	private boolean pullSearchEnabled = true;
	private boolean editWindowShow = false;
	private BookShelfTableLayout.ScrollCallback showTopListener;

	public BookShelfScrollView(Context context) {
		super(context);
	}

	public BookShelfScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowTopListener(BookShelfTableLayout.ScrollCallback listener) {
		showTopListener = listener;
	}

	public void setSearchDistance(int distance) {
		searchDistance = distance;
	}

	public void setScrollDistance(int distance) {
		scrollDistance = distance;
	}

	public void enablePullSearch() {
		pullSearchEnabled = true;
	}

	public void disablePullSearch() {
		pullSearchEnabled = false;
		if (getScrollY() < scrollDistance) {
			scrollTo(0, scrollDistance);
		}
	}

	/**
	 * 编辑窗口显示时不响应滚动
	 */
	public void setEditWindowShow(boolean show) {
		editWindowShow = show;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false during edit lets child views keep the whole gesture.
		return !editWindowShow && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (editWindowShow) {
			// The touch is neither handled nor consumed, so the shelf does not scroll in edit
			// mode.
			return false;
		}
		boolean result = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastScrollY = getScrollY();
			// Removing first means several quick releases lead to one check, 200 ms after the
			// last.
			handler.removeMessages(100);
			handler.sendMessageDelayed(handler.obtainMessage(100, this), 200);
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 不能下拉搜索时不露出搜索栏
		if (!pullSearchEnabled && t < scrollDistance) {
			// Scrolls straight back, so the search bar cannot show even during a fling.
			scrollTo(0, scrollDistance);
		}
	}

	/**
	 * 滚动停止后：露出一部分搜索栏时，过半则完整显示，否则收起
	 */
	void checkScrollSettled(View view) {
		int y = view.getScrollY();
		// Positions at or below scrollDistance are left alone; only a partly shown search bar is
		// snapped.
		if (y < scrollDistance) {
			// Example: searchDistance 0 and scrollDistance 100 put the midpoint at 50, so y 0 to
			// 50 snaps to 0 and y 51 to 99 snaps to 100.
			if (pullSearchEnabled && y <= (searchDistance + scrollDistance) / 2) {
				pendingScrollY = searchDistance;
			} else {
				pendingScrollY = scrollDistance;
			}
			// No runnable is posted when the view already rests on the target.
			if (pendingScrollY != y) {
				post(new ScrollToPanelRunnable(this));
			}
		}
	}
}
