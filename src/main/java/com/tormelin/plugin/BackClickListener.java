/*
 * Closes the plugin center screen when its back button is clicked. If a waiting indicator is
 * showing, it is dismissed first.
 */
package com.tormelin.plugin;

import android.view.View;

import com.fenlevel.swreader.R;

/**
 * 点击按钮事件
 *
 */
class BackClickListener implements View.OnClickListener {
	final PlugInCenterActivity activity;
	
	BackClickListener(PlugInCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			if (activity.isWaiting()) {
				activity.hideWaiting();
			}
			activity.finish();				
			break;
		}
	}
}
