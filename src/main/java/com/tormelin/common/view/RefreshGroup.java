/*
 * Stacks a spinner and an error text in one frame and shows at most one of them, chosen by the
 * mode; in MODE_NONE the whole group is GONE. The constructor applies the mode, so the group
 * starts hidden.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表上方的状态条：模式 0 不显示，1 显示加载中，2 显示错误信息
 */
public class RefreshGroup extends FrameLayout {
	public static final int MODE_NONE = 0;
	public static final int MODE_LOADING = 1;
	public static final int MODE_ERROR = 2;

	private final ProgressBar loadingView;
	private final TextView errorView;
	private int mode = MODE_NONE;

	public RefreshGroup(Context context) {
		this(context, null);
	}

	public RefreshGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingView = new ProgressBar(context);
		loadingView.setIndeterminate(true);
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		errorView = new TextView(context);
		errorView.setGravity(Gravity.CENTER);
		// 12 scaled by screen density and truncated to whole pixels: at density 1.5 this is 18.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		errorView.setPadding(pad, pad, pad, pad);
		addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		applyMode();
	}

	/**
	 * Only stores the mode; nothing changes on screen until applyMode runs, which showLoading and
	 * showErrorView call.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 按当前模式显示
	 */
	public void applyMode() {
		loadingView.setVisibility(mode == MODE_LOADING ? View.VISIBLE : View.GONE);
		errorView.setVisibility(mode == MODE_ERROR ? View.VISIBLE : View.GONE);
		setVisibility(mode == MODE_NONE ? View.GONE : View.VISIBLE);
	}

	public void showLoading() {
		setMode(MODE_LOADING);
		applyMode();
	}

	/**
	 * Only sets the text; showErrorView is still needed to make it visible.
	 */
	public void setErrorMessage(CharSequence message) {
		errorView.setText(message);
	}

	public void showErrorView() {
		setMode(MODE_ERROR);
		applyMode();
	}
}
