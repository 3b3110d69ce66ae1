/*
 * Routes clicks on the plugin detail screen to the activity. Back finishes the activity, uninstall
 * calls uninstallPlugin, and install goes to installPlugin.
 */
package com.tormelin.plugin;

import android.view.View;

import com.fenlevel.swreader.R;

class DetailClickListener implements View.OnClickListener {
	final PlugInDetailActivity activity;
	
	DetailClickListener(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			activity.finish();				
			break;
		// Tapping the progress bar during an install also reaches installPlugin, the same as the
		// install button.
		case R.id.btn_install:
		case R.id.pgb_installing:
			activity.installPlugin();
			break;
		case R.id.btn_uninstall:
			activity.uninstallPlugin();
			break;
		}
	}
}
