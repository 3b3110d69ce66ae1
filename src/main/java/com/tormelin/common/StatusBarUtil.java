package com.tormelin.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.WindowManager;

import com.tormelin.ApplicationInit;

/**
 * Height of the system status bar.
 */
public final class StatusBarUtil {

	private StatusBarUtil() {
	}

	/**
	 * 0 when the activity is full screen; otherwise the visible top of its window, or the
	 * system's status bar height before the window is laid out.
	 */
	public static int getStatusBarHeight(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return getStatusBarHeight();
		}
		if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			return 0;
		}
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top > 0 ? frame.top : getStatusBarHeight();
	}

	/** The system's status bar height. */
	public static int getStatusBarHeight() {
		Resources res = ApplicationInit.appContext != null ? ApplicationInit.appContext.getResources()
				: Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
