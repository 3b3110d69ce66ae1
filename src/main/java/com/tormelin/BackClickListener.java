/*
 * Keeps the AboutActivity it was built with and calls that activity's finish on any click of the
 * view it is attached to.
 */
package com.tormelin;

import android.view.View;

/**
 * 关于页返回按钮
 */
class BackClickListener implements View.OnClickListener {
	final AboutActivity activity;

	BackClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
