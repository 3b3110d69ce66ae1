/*
 * Wraps a pager and a row of page dots in one frame. The constructor adds the pager and then the
 * dot row, hooks the pager's page-selected callback to repaint the dots and tell
 * pagerChangedListener, and lays both out for the current indicator style. setAdapter,
 * setCurrentItem, setStyleType and page selection all lead into updateIndicator, while
 * setIndicatorStyle and setFloatBottomMargin lead into applyIndicatorLayout. Automatic paging is a
 * Runnable that posts itself again on a main-thread Handler, guarded by the paging flag; a
 * touch-down and detaching from the window both end it.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.util.ClickGuard;

import changdu.android.support.v4.view.ViewPager;

/**
 * A ViewPager with page dots: below the pages (IndicatorStyle.NORMAL) or floating over them
 * (FLOAT, setFloatBottomMargin). startPaging turns the pages by itself every few seconds until
 * stopPaging or a touch.
 */
public class PagerLayout extends FrameLayout {

	public enum IndicatorStyle {
		NORMAL, FLOAT
	}

	public enum StyleType {
		NORMAL, ADVANCED
	}

	/** Told when another page is shown */
	public interface OnPagerChangedListener {
		void onPagerChanged(int position);
	}

	/** Told about every touch on the pages */
	public interface OnSingleTouchListener {
		void onSingleTouch(MotionEvent event);
	}

	private static final long PAGING_INTERVAL_MS = 5000;

	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private IndicatorStyle indicatorStyle = IndicatorStyle.NORMAL;
	private StyleType styleType = StyleType.NORMAL;
	private int floatBottomMargin;
	private OnPagerChangedListener pagerChangedListener;
	private OnSingleTouchListener singleTouchListener;
	/**
	 * Bound to the main looper so the paging task runs on the UI thread, where the pager may be
	 * changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True between startPaging and stopPaging; pagingTask checks it first, so a run already queued
	 * does nothing once paging ends.
	 */
	private boolean paging;
	private final Runnable pagingTask = new Runnable() {
		public void run() {
			PagerAdapter adapter = viewPager.getAdapter();
			if (!paging) {
				return;
			}
			// With no adapter or a single page there is nothing to turn to, but the task keeps
			// polling every interval, so turning starts once pages arrive.
			if (adapter == null || adapter.getCount() < 2) {
				handler.postDelayed(this, PAGING_INTERVAL_MS);
				return;
			}
			// Moves one page forward and wraps around: with 3 pages, page 2 goes to (2 + 1) % 3 =
			// 0.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
			handler.postDelayed(this, PAGING_INTERVAL_MS);
		}
	};

	public PagerLayout(Context context) {
		this(context, null);
	}

	public PagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setGravity(Gravity.CENTER);
		// Added after the pager, so the dots draw on top of it at the bottom edge.
		addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				updateIndicator();
				if (pagerChangedListener != null) {
					pagerChangedListener.onPagerChanged(position);
				}
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		// Runs after both addView calls, because applyIndicatorLayout reads and casts the layout
		// params they set.
		applyIndicatorLayout();
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
		updateIndicator();
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		updateIndicator();
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public void setDampingSupport(boolean support) {
		viewPager.setDampingSupport(support);
	}

	public void setOnPagerChangedListener(OnPagerChangedListener listener) {
		pagerChangedListener = listener;
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		singleTouchListener = listener;
	}

	public void setIndicatorStyle(IndicatorStyle style) {
		indicatorStyle = style;
		applyIndicatorLayout();
	}

	public void setStyleType(StyleType type) {
		styleType = type;
		updateIndicator();
	}

	public void setFloatBottomMargin(int margin) {
		floatBottomMargin = margin;
		applyIndicatorLayout();
	}

	/**
	 * Calling it again while paging is on posts nothing, so only one task chain runs at a time.
	 */
	public void startPaging() {
		if (!paging) {
			paging = true;
			handler.postDelayed(pagingTask, PAGING_INTERVAL_MS);
		}
	}

	public void stopPaging() {
		paging = false;
		handler.removeCallbacks(pagingTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (singleTouchListener != null) {
			singleTouchListener.onSingleTouch(ev);
		}
		// Any new touch ends automatic paging; nothing here starts it again.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			stopPaging();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the queued task so the Handler does not keep posting turns for a detached view.
		stopPaging();
		super.onDetachedFromWindow();
	}

	private void applyIndicatorLayout() {
		LayoutParams params = (LayoutParams) indicator.getLayoutParams();
		LayoutParams pagerParams = (LayoutParams) viewPager.getLayoutParams();
		int dotsHeight = ClickGuard.dipToPx(20f);
		// FLOAT lets the pages fill the frame and lifts the dots over them by floatBottomMargin;
		// NORMAL gives the pages a bottom margin equal to the dot row height, so the dots sit in
		// the space below.
		if (indicatorStyle == IndicatorStyle.FLOAT) {
			params.bottomMargin = floatBottomMargin;
			pagerParams.bottomMargin = 0;
		} else {
			params.bottomMargin = 0;
			pagerParams.bottomMargin = dotsHeight;
		}
		params.height = dotsHeight;
		indicator.setLayoutParams(params);
		viewPager.setLayoutParams(pagerParams);
	}

	private void updateIndicator() {
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;
		// Dots are rebuilt only when their count differs from the page count, so dots already
		// built keep the size they had when setStyleType is called later.
		if (indicator.getChildCount() != count) {
			indicator.removeAllViews();
			int size = ClickGuard.dipToPx(styleType == StyleType.ADVANCED ? 7f : 6f);
			for (int i = 0; i < count; i++) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				// Half the dot size goes on each side, by integer division: a size of 7 gives 3 on
				// each side.
				lp.leftMargin = lp.rightMargin = size / 2;
				indicator.addView(dot, lp);
			}
		}
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			// Only the dot at the pager's current item takes the first color; every other dot
			// takes the second.
			indicator.getChildAt(i).setBackgroundColor(i == current ? 0xffcd3c3a : 0xffcccccc);
		}
		// INVISIBLE rather than GONE, so with zero or one page the row still keeps its space.
		indicator.setVisibility(count > 1 ? VISIBLE : INVISIBLE);
	}
}
