package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the app's modified copy of the support library's ViewPager (package
 * changdu.android.support.v4.view). It extends the real android.support.v4.view.ViewPager
 * (support-v4 r7) and adds the few extras the fork had: paging can be switched off
 * (setNoScroll), the edge damping can be switched off (setDampingSupport) and a
 * ShowTopListener is told when the user starts dragging and when a page has settled.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	/**
	 * Told about page drags: when a drag starts and canScrollPrevious() holds,
	 * restoreScrollPosition() is called; when the pager comes to rest,
	 * onPageSettled(current item) is called.
	 */
	public interface ShowTopListener {
		boolean canScrollPrevious();

		boolean restoreScrollPosition();

		boolean onPageSettled(int currentPage);

		boolean scrollPageToBottom(int currentPage);
	}

	private boolean noScroll = false;
	private ShowTopListener showTopListener;
	private OnPageChangeListener userListener;

	public ViewPager(Context context) {
		super(context);
		init();
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (userListener != null) {
					userListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (userListener != null) {
					userListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (showTopListener != null) {
					if (state == SCROLL_STATE_DRAGGING) {
						if (showTopListener.canScrollPrevious()) {
							showTopListener.restoreScrollPosition();
						}
					} else if (state == SCROLL_STATE_IDLE) {
						showTopListener.onPageSettled(getCurrentItem());
					}
				}
				if (userListener != null) {
					userListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		userListener = listener;
	}

	public void setShowTopListener(ShowTopListener listener) {
		showTopListener = listener;
	}

	/**
	 * true: the pages cannot be swiped (setCurrentItem still works).
	 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/**
	 * false: no overscroll effect at the first and last page.
	 */
	public void setDampingSupport(boolean support) {
		setOverScrollMode(support ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !noScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !noScroll && super.onTouchEvent(event);
	}
}
