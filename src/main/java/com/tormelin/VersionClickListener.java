/*
 * On each tap, shows a toast of the app's version name followed by its version code in
 * parentheses, both read from ApplicationInit.
 */
package com.tormelin;

import android.view.View;

import com.tormelin.common.ToastUtil;

/**
 * 关于页版本栏：显示版本名与版本号
 */
class VersionClickListener implements View.OnClickListener {
	final AboutActivity activity;

	VersionClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ToastUtil.show(ApplicationInit.versionName + " (" + ApplicationInit.appVersionCode + ")");
	}
}
