/*
 * Shows one adapter view at a time as its only child. showPage asks the adapter for a page's view,
 * passing the current child for reuse, and swaps it in if a different view comes back; snapToPage
 * clamps the page and tells the page-change listener. A data-set observer re-snaps to the current
 * page whenever the adapter reports a change, and horizontal swipes are intercepted from the
 * children and turned into nextPage or prevPage on release.
 */
package com.tormelin.common.widget.PagedView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows one page of a PagedAdapter at a time; a horizontal swipe or nextPage/prevPage moves to
 * the page beside it.
 */
public class PagedView extends FrameLayout {

	/**
	 * Told when the shown page changes.
	 */
	public interface OnPageChangeListener {
		void onPageChanged(PagedView view, int oldPage, int newPage);
	}

	/**
	 * Told how far a paged piece of work is: page done out of count.
	 */
	public interface OnPageListener {
		void onPage(int page, int count);
	}

	private PagedAdapter adapter;
	private int currentPage = 0;
	private OnPageChangeListener pageChangeListener;
	private float downX;
	private float downY;
	private final int touchSlop;
	/**
	 * Clamps the current page again, so if that page no longer exists the view moves to the new
	 * last page and reports the change.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			snapToPage(currentPage);
		}
	};

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagedAdapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(PagedAdapter adapter, int page) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Reset to -1 so that snapToPage always sees a change and reports the first page shown as
		// moved from -1.
		currentPage = -1;
		snapToPage(page);
	}

	public PagedAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public int getCurrentPage() {
		// Hides the -1 used for no page, so an empty view reports page 0.
		return Math.max(0, currentPage);
	}

	public int getPageCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	/**
	 * Shows page, kept within the pages there are.
	 */
	public void snapToPage(int page) {
		int count = getPageCount();
		if (count == 0) {
			removeAllViews();
			// With no pages the child is removed, and -1 marks that nothing is shown.
			currentPage = -1;
			return;
		}
		// Clamps into range: page 9 with 4 pages shows page 3, and page -2 shows page 0.
		page = Math.max(0, Math.min(page, count - 1));
		int old = currentPage;
		showPage(page);
		if (old != page && pageChangeListener != null) {
			pageChangeListener.onPageChanged(this, old, page);
		}
	}

	private void showPage(int page) {
		if (adapter == null || page < 0 || page >= adapter.getCount()) {
			return;
		}
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		View view = adapter.getView(page, old, this);
		if (view != old) {
			removeAllViews();
			// Detaches a view still held by another parent, since addView throws for a view that
			// already has one.
			if (view.getParent() instanceof android.view.ViewGroup) {
				((android.view.ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		currentPage = page;
	}

	public void nextPage() {
		if (currentPage + 1 < getPageCount()) {
			snapToPage(currentPage + 1);
		}
	}

	public void prevPage() {
		if (currentPage > 0) {
			snapToPage(currentPage - 1);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Takes the gesture only once it moves farther than the touch slop and more sideways
			// than up or down; taps and vertical scrolls stay with the child.
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// A leftward swipe goes to the next page: with slop 16, down at x 200 and up at x 150,
			// dx is -50, so nextPage runs.
			if (Math.abs(dx) > touchSlop) {
				if (dx < 0) {
					nextPage();
				} else {
					prevPage();
				}
			}
			return true;
		default:
			// Returning true for every action keeps the events coming until ACTION_UP.
			return true;
		}
	}
}
