package com.tormelin.common;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows and hides the tool bars laid over a reading page (the top bar of the reader). While they
 * show, a full-screen reader lets the system status bar back; hiding them gives the screen back
 * to the page. The listener hears each change with the first tool bar view.
 */
public class ToolbarAutoHideHelper {
	public interface ToolbarVisibilityListener {
		void onShown(View tool);

		void onHidden(View tool);
	}

	private static final int ANIMATION_TIME = 200;

	private Activity activity;
	private View[] views;
	private ToolbarVisibilityListener listener;
	private boolean shown;

	private ToolbarAutoHideHelper(Activity activity) {
		this.activity = activity;
	}

	public static ToolbarAutoHideHelper create(Activity activity) {
		return new ToolbarAutoHideHelper(activity);
	}

	public void setListener(ToolbarVisibilityListener listener) {
		this.listener = listener;
	}

	public void setViews(View[] views) {
		this.views = views;
	}

	public boolean isShown() {
		return shown;
	}

	/** Shows the tool bars; a full-screen reader shows the system status bar with them. */
	public void show(boolean fullScreen) {
		shown = true;
		if (activity != null && fullScreen) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		View first = null;
		if (views != null) {
			for (View view : views) {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
					if (first == null) {
						first = view;
					}
				}
			}
		}
		if (listener != null) {
			listener.onShown(first);
		}
	}

	/**
	 * Hides the tool bars. With restoreFullScreen, a full-screen reader hides the system status
	 * bar again (kept when another panel still needs it).
	 */
	public void hide(boolean restoreFullScreen, boolean fullScreen, boolean animation) {
		shown = false;
		if (activity != null && fullScreen && restoreFullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		View first = null;
		if (views != null) {
			for (View view : views) {
				if (view != null) {
					if (animation && view.getVisibility() == View.VISIBLE) {
						Animation fade = new AlphaAnimation(1f, 0f);
						fade.setDuration(ANIMATION_TIME);
						view.startAnimation(fade);
					}
					view.setVisibility(View.GONE);
					if (first == null) {
						first = view;
					}
				}
			}
		}
		if (listener != null) {
			listener.onHidden(first);
		}
	}

	/** Lets go of the views and the listener; the helper can be given new ones. */
	public void release() {
		if (views != null) {
			for (View view : views) {
				if (view != null) {
					view.clearAnimation();
				}
			}
		}
		views = null;
		listener = null;
	}

	/** Releases the helper for good. */
	public void destroy() {
		release();
		activity = null;
	}
}
