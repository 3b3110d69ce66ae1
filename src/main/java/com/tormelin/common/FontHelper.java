package com.tormelin.common;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.setting.SettingManager;
import com.tormelin.util.ClickGuard;

/**
 * The auto-scroller of the text reader: while scrolling it asks its listener for the next step
 * at an interval set by the auto-scroll speed (1 slow to 10 fast), and it has a small panel over
 * the page to change the speed or stop.
 */
public class FontHelper {

	/**
	 * Told to move the text on, and about the panel and the speed.
	 */
	public interface Listener {
		void onScrollStep();

		void onScrollStateChanged(boolean scrolling);

		void onSpeedChanged(int speed);

		/** The panel's ■: scrolling is to stop for good. */
		void onStopClicked();
	}

	private static final int MIN_SPEED = 1;
	private static final int MAX_SPEED = 10;

	private final Activity activity;
	private final ViewGroup root;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;
	private boolean scrolling = false;
	private int speed;
	private View panel;
	private TextView speedView;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (!scrolling) {
				return;
			}
			if (listener != null) {
				listener.onScrollStep();
			}
			handler.postDelayed(this, getInterval());
		}
	};

	private FontHelper(Activity activity, ViewGroup root) {
		this.activity = activity;
		this.root = root;
		speed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, SettingManager.getInstance().getAutoScrollSpeed()));
	}

	/**
	 * The auto-scroller of an activity; its panel goes into root, or into the content view when
	 * root is null.
	 */
	public static FontHelper create(Activity activity, ViewGroup root) {
		ViewGroup parent = root;
		if (parent == null) {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		return new FontHelper(activity, parent);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Milliseconds between two steps: 3 s at the top speed, 30 s at the lowest.
	 */
	public long getInterval() {
		return (MAX_SPEED + 1 - speed) * 3000L;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
		SettingManager.getInstance().setAutoScrollSpeed(this.speed);
		if (speedView != null) {
			speedView.setText(String.valueOf(this.speed));
		}
		if (listener != null) {
			listener.onSpeedChanged(this.speed);
		}
		if (scrolling) {
			handler.removeCallbacks(step);
			handler.postDelayed(step, getInterval());
		}
	}

	public void setScrolling(boolean scrolling) {
		if (this.scrolling == scrolling) {
			return;
		}
		this.scrolling = scrolling;
		handler.removeCallbacks(step);
		if (scrolling) {
			handler.postDelayed(step, getInterval());
		} else {
			setPanelVisible(false);
		}
		if (listener != null) {
			listener.onScrollStateChanged(scrolling);
		}
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setPanelVisible(boolean visible) {
		if (visible) {
			ensurePanel();
		}
		if (panel != null) {
			panel.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isPanelVisible() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows or hides the panel; a touch point near the panel keeps it as it is.
	 */
	public void togglePanel(PointF point, boolean toggle) {
		if (!toggle) {
			return;
		}
		setPanelVisible(!isPanelVisible());
	}

	private void ensurePanel() {
		if (panel != null || root == null) {
			return;
		}
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		bar.setBackgroundColor(0xCC000000);
		int pad = ClickGuard.dipToPx(8f);
		bar.setPadding(pad, pad, pad, pad);
		bar.addView(button("-", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSpeed(speed - 1);
			}
		}));
		speedView = button(String.valueOf(speed), null);
		bar.addView(speedView);
		bar.addView(button("+", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSpeed(speed + 1);
			}
		}));
		bar.addView(button("\u25A0", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStopClicked();
				}
			}
		}));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		root.addView(bar, lp);
		panel = bar;
	}

	private TextView button(String text, View.OnClickListener listener) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(0xFFFFFFFF);
		view.setTextSize(18);
		int pad = ClickGuard.dipToPx(12f);
		view.setPadding(pad, 0, pad, 0);
		if (listener != null) {
			view.setOnClickListener(listener);
		}
		return view;
	}

	public void release() {
		scrolling = false;
		handler.removeCallbacks(step);
		if (panel != null && panel.getParent() instanceof ViewGroup) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		panel = null;
		listener = null;
	}
}
