/*
 * Vertical layout that puts a header above a list-like content view and lets the user pull the
 * list down to ask for a refresh. Touches on the content view reach onTouch, which keeps a
 * three-sample Y history. Once the list is at its top and moving down, the layout scrolls by the
 * pull distance and switches between idle and release-to-refresh as that distance crosses the
 * header height. Lifting in release state shows the header, enters refreshing and calls
 * OnRefreshListener.onRefresh, and onRefreshComplete returns to idle. A Handler-driven
 * SmoothScroller animates each scroll.
 */
package com.tormelin.shakeshare;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlevel.swreader.R;

public abstract class PullToRefreshBase<T extends AdapterView<ListAdapter>>
		extends LinearLayout implements View.OnTouchListener {
	static final int STATE_IDLE = 0;
	static final int STATE_RELEASE_TO_REFRESH = 1;
	static final int STATE_REFRESHING = 2;
	static final int STATE_DONE = 3;
	private TextView headerText;
	private ProgressBar headerProgress;
	private ImageView headerArrow;
	private Animation flipAnimation;
	private Animation reverseFlipAnimation;
	private T contentView;
	private OnRefreshListener refreshListener;
	private int headerHeight;
	private SmoothScroller scroller;
	/**
	 * Holds the caller's listener, because setOnTouchListener is overridden to store it here
	 * instead of attaching it. handleTouch forwards events to it.
	 */
	private OnTouchListener userTouchListener;
	/**
	 * Holds the last three touch Y values in this layout's coordinates, oldest first. A zero marks
	 * an empty slot, which isMovingDown treats as no data.
	 */
	private final float[] touchHistory = new float[3];
	private final Handler handler = new Handler();
	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;
	/**
	 * Holds 0 for idle, 1 for release-to-refresh and 2 for refreshing.
	 */
	private int state = 0;
	private boolean pullEnabled = true;
	/**
	 * -1 means there is no pull anchor yet. Any other value is the Y at which the pull began.
	 */
	private float initialY = -1.0f;

	protected abstract T createRefreshableView(Context context,
			AttributeSet attrs);

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, attrs);
	}

	public final T getContentView() {
		return contentView;
	}

	public boolean isPullToRefreshEnabled() {
		return pullEnabled;
	}

	/**
	 * Until this is called after a refresh, state stays refreshing and onTouch swallows every
	 * event.
	 */
	public void onRefreshComplete() {
		this.resetState();
	}

	public void onPullStarted() {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullEnabled = enabled;
	}

	public void setReleaseLabel(String label) {
		releaseLabel = label;
	}

	public void setPullLabel(String label) {
		pullLabel = label;
	}

	public void setRefreshingLabel(String label) {
		refreshingLabel = label;
	}

	public void setHeaderProgress(ProgressBar progressBar) {
		headerProgress = progressBar;
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		userTouchListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (!pullEnabled) {
			return false;
		}
		// While refreshing, every touch on the content view is consumed, so the list can't scroll
		// or start another pull.
		if (state == 2) {
			return true;
		}
		return this.handleTouch(view, motionEvent);
	}

	/**
	 * Returns to idle, shows the arrow in place of the progress bar and slides the header back
	 * out. It sets the label from the resource, not from pullLabel.
	 */
	protected final void resetState() {
		state = 0;
		this.clearTouchHistory();
		initialY = -1.0f;
		headerArrow.setVisibility(0);
		headerProgress.setVisibility(8);
		headerText.setText(R.string.tag_scroll_down);
		this.smoothScrollTo(0);
	}

	/**
	 * Inflates and measures the header first, so headerHeight is known before the content view is
	 * added beneath it. The negative top padding at the end hides exactly that height.
	 */
	private void initView(Context context, AttributeSet attrs) {
		setOrientation(1);
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup headerView = (ViewGroup) inflater.inflate(
				R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_text);
		pullLabel = context.getString(R.string.tag_scroll_down);
		refreshingLabel = context.getString(R.string.tag_scroll_loading);
		releaseLabel = context.getString(R.string.tag_scroll_refresh);
		headerArrow = (ImageView) headerView
				.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView
				.findViewById(R.id.pull_to_refresh_progress);
		addView(headerView, -1, -2);
		measureHeader(headerView);
		headerHeight = headerView.getMeasuredHeight();
		contentView = this.createRefreshableView(context, attrs);
		contentView.setOnTouchListener(this);
		addView(contentView);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PullToRefreshIds);
		// Styled attribute indexes 2, 1 and 0 set the header text colour, this layout's background
		// and the content view's background.
		if (typedArray.hasValue(2)) {
			headerText.setTextColor(typedArray.getColor(2, -16777216));
		}
		if (typedArray.hasValue(1)) {
			int backgroundResId = typedArray.getResourceId(1, -1);
			setBackgroundResource(backgroundResId);
		}
		if (typedArray.hasValue(0)) {
			int contentBgResId = typedArray.getResourceId(0, -1);
			contentView.setBackgroundResource(contentBgResId);
		}
		typedArray.recycle();
		// Both rotations turn about the arrow's own centre over 250 ms. Fill-after keeps the arrow
		// turned between animations.
		flipAnimation = new RotateAnimation(0.0f, -180.0f, 1, 0.5f, 1, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250L);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180.0f, 0.0f, 1, 0.5f, 1,
				0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250L);
		reverseFlipAnimation.setFillAfter(true);
		// Hide the header above the top edge until the user pulls
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(),
				getPaddingBottom());
	}

	/**
	 * Measures the header before any layout pass. The width spec comes from the layout params with
	 * a zero parent size. The height is exact when a positive height is set, and unspecified
	 * otherwise, so the header takes its natural height.
	 */
	private void measureHeader(View headerView) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(-1, -2);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int height = lp.height;
		int heightSpec;
		if (height > 0) {
			heightSpec = View.MeasureSpec
					.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		} else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		headerView.measure(widthSpec, heightSpec);
	}

	/**
	 * On a move, the first sample that finds the list at its top and moving down only records
	 * initialY. Later moves with an anchor update the pull and consume the event. Other events
	 * fall through to the user's listener, whose result becomes the return value.
	 */
	private boolean handleTouch(View view, MotionEvent motionEvent) {
		boolean result = false;
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_MOVE:
			this.recordTouch(motionEvent);
			if (this.canStartPull() && initialY == -1.0f) {
				if (initialY == -1.0f) {
					initialY = motionEvent.getY();
				}
				// Returns false, so the content view still handles this first move.
				return result;
			}
			// Makes no pull update while the content view reports itself pressed.
			if (initialY != -1.0f && !contentView.isPressed()) {
				this.updatePull(motionEvent, initialY);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never refreshes; the header slides back out.
			headerArrow.clearAnimation();
			this.resetState();
			break;
		// Releasing while in state 1, past the header height, starts refreshing. Otherwise the
		// header slides back out.
		case MotionEvent.ACTION_UP:
			this.clearTouchHistory();
			initialY = -1.0f;
			if (state == 1) {
				this.smoothScrollToRefreshing();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else {
				this.smoothScrollTo(0);
			}
			break;
		}
		if (userTouchListener != null) {
			result = userTouchListener.onTouch(view, motionEvent);
		}
		return result;
	}

	/**
	 * The distance is the history average minus the anchor, clamped at zero. For example, history
	 * 120, 150, 180 with anchor 100 gives 150 - 100 = 50. The strict and non-strict checks against
	 * headerHeight make exactly one state fit any distance.
	 */
	private void updatePull(MotionEvent motionEvent, float startY) {
		int pullDistance = (int) Math.max(
				this.averageHistory(touchHistory) - startY, 0.0f);
		this.setScrollOffset(pullDistance);
		if (state == 0 && headerHeight < pullDistance) {
			state = 1;
			headerText.setText(releaseLabel);
			headerArrow.clearAnimation();
			headerArrow.startAnimation(flipAnimation);
		}
		if (state == 1 && headerHeight >= pullDistance) {
			state = 0;
			headerText.setText(pullLabel);
			headerArrow.clearAnimation();
			headerArrow.startAnimation(reverseFlipAnimation);
		}
	}

	/**
	 * Scrolling to a negative Y moves the content down, so a positive offset reveals the header.
	 */
	private void setScrollOffset(int offset) {
		scrollTo(0, -offset);
	}

	private int getPullOffset() {
		return -getScrollY();
	}

	/**
	 * Sets the refreshing state before scrolling, so onTouch blocks input during the animation.
	 * The target headerHeight leaves the whole header visible.
	 */
	private void smoothScrollToRefreshing() {
		state = 2;
		headerText.setText(refreshingLabel);
		headerArrow.clearAnimation();
		headerArrow.setVisibility(4);
		headerProgress.setVisibility(0);
		this.smoothScrollTo(headerHeight);
	}

	private float averageHistory(float[] history) {
		float sum = 0.0f;
		for (int i = 0; i < history.length; i++) {
			sum += history[i];
		}
		return sum / history.length;
	}

	private void clearTouchHistory() {
		for (int i = 0; i < touchHistory.length; i++) {
			touchHistory[i] = 0.0f;
		}
	}

	/**
	 * Shifts the history left and appends the new Y. Adding the content view's top converts the
	 * event from content coordinates into this layout's coordinates.
	 */
	private void recordTouch(MotionEvent motionEvent) {
		for (int i = 0; i < touchHistory.length - 1; i++) {
			touchHistory[i] = touchHistory[i + 1];
		}
		float eventY = motionEvent.getY();
		int contentViewY = contentView.getTop();
		touchHistory[touchHistory.length - 1] = eventY + contentViewY;
	}

	private boolean canStartPull() {
		return pullEnabled && state != 2 && this.hasPullMotion()
				&& this.isAtTop();
	}

	/**
	 * An empty list counts as at the top. Otherwise the first item must be visible and its top
	 * must not be above the content view's top.
	 */
	private boolean isAtTop() {
		boolean atTop = true;
		if (contentView.getCount() != 0) {
			if (contentView.getFirstVisiblePosition() == 0) {
				atTop = contentView.getChildAt(0).getTop() >= contentView
						.getTop();
			} else {
				atTop = false;
			}
		}
		return atTop;
	}

	private boolean hasPullMotion() {
		return this.isMovingDown(0, 2);
	}

	/**
	 * True when both samples are non-zero, differ by more than 10 and the later one is larger. For
	 * example, 100 then 115 passes, while 100 then 108 does not.
	 */
	private boolean isMovingDown(int start, int end) {
		return touchHistory[start] != 0.0f && touchHistory[end] != 0.0f
				&& Math.abs(touchHistory[start] - touchHistory[end]) > 10.0f
				&& touchHistory[start] < touchHistory[end];
	}

	/**
	 * Stops any running scroller first, so two animations never compete for the offset.
	 */
	private void smoothScrollTo(int targetOffset) {
		if (scroller != null) {
			scroller.stop();
		}
		scroller = new SmoothScroller(handler, this.getPullOffset(),
				targetOffset);
		handler.post(scroller);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The first run only stamps the start time. Each later run maps elapsed time onto 0..1000 over
	 * 190 ms, eases it and sets the offset, then reposts every 16 ms.
	 */
	private final class SmoothScroller implements Runnable {
		static final int DURATION_MS = 190;
		static final int FRAME_DELAY_MS = 16;
		private boolean running;
		private long startTime;
		private int lastOffset;
		private final Interpolator interpolator;
		private final Handler handler;
		private final int startOffset;
		private final int targetOffset;

		public SmoothScroller(Handler handler, int startOffset,
				int targetOffset) {
			running = true;
			startTime = -1L;
			lastOffset = -1;
			this.handler = handler;
			this.startOffset = startOffset;
			this.targetOffset = targetOffset;
			interpolator = new AccelerateDecelerateInterpolator();
		}

		@Override
		public void run() {
			if (startTime == -1L) {
				startTime = System.currentTimeMillis();
			} else {
				long normalizedTime = Math.max(
						Math.min(
								(System.currentTimeMillis() - startTime) * 1000L
										/ DURATION_MS, 1000L), 0L);
				// For example, with start 0 and target 120, at 95 ms the normalized time is 500
				// and the eased value is 0.5. That gives (0 - 120) * 0.5 = -60, so the offset is
				// 60.
				float interpolatedRatio = (startOffset - targetOffset)
						* interpolator.getInterpolation(normalizedTime / 1000.0f);
				int roundedOffset = Math.round(interpolatedRatio);
				lastOffset = startOffset - roundedOffset;
				PullToRefreshBase.this.setScrollOffset(lastOffset);
			}
			// Stops reposting once stop has cleared running or the last offset has reached the
			// target.
			if (!running || targetOffset == lastOffset) {
				return;
			}
			handler.postDelayed(this, FRAME_DELAY_MS);
		}

		public void stop() {
			running = false;
			handler.removeCallbacks(this);
		}
	}
}
