package com.tormelin.common;

import android.view.View;

import com.tormelin.util.ClickGuard;

/**
 * 包装点击监听：同一视图一秒内只响应一次点击
 */
public class ClickListenerWrapper<T extends View.OnClickListener> {
	private static final int INTERVAL_MS = 1000;

	public View.OnClickListener wrap(final T listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && ClickGuard.isClickAllowed(v.hashCode(), INTERVAL_MS)) {
					listener.onClick(v);
				}
			}
		};
	}
}
