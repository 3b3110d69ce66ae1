/*
 * Forces a new layout and redraw of a window's decor view; a null window is ignored.
 */
package com.tormelin.common;

import android.view.View;
import android.view.Window;

/**
 * 窗口工具
 */
public class WindowUtils {

	/**
	 * 切换页面后重新布局并重绘窗口内容
	 */
	public static void refresh(Window window) {
		if (window == null) {
			return;
		}
		View decor = window.getDecorView();
		if (decor != null) {
			decor.requestLayout();
			decor.invalidate();
		}
	}
}
