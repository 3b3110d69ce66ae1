/*
 * Runs the detail screen's UI updates on the thread that created it, handling the MSG_ codes that
 * the loader, download and install threads post. Progress and result messages hide the install
 * buttons, update the bar and toast the outcome. They then post MSG_REFRESH_STATE so refreshState
 * redraws the buttons.
 */
package com.tormelin.plugin;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class DetailHandler extends Handler {
	final PlugInDetailActivity activity;
	
	DetailHandler(PlugInDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PlugInDetailActivity.MSG_SHOW_WAITING:
			activity.showWaiting(false, 1);
			break;
		case PlugInDetailActivity.MSG_HIDE_WAITING:
			activity.hideWaiting();
			break;
		case PlugInDetailActivity.MSG_SHOW_ERROR:
			activity.showErrorPanel();
			break;
		case PlugInDetailActivity.MSG_DATA_READY:
			activity.showPluginInfo();
			break;
		// arg1 is set on the bar as is; DownloadProgressChecker puts a record's stored progress
		// there.
		case PlugInDetailActivity.MSG_PROGRESS:
			activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_install).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
			((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress(msg.arg1);
			break;
		// obj must be a ResultMessage. Code 0 means success; any other code, such as the -90 from
		// PlugInUnzipThread, shows the failure toast.
		case PlugInDetailActivity.MSG_INSTALL_RESULT:
			ResultMessage resultMessage = (ResultMessage) msg.obj;
			if (resultMessage.getCode() == 0) {
				ToastUtil.show(R.string.plugin_install_success, activity.pluginData.getName());
			} else {
				ToastUtil.show(R.string.plugin_install_fail, activity.pluginData.getName());
			}
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_REFRESH_STATE);
			break;
		case PlugInDetailActivity.MSG_LIB_COPIED:
			((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress(100);
			// Refreshes the state after the bar is filled, so the buttons match the new library
			// file.
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_REFRESH_STATE);
			break;
		case PlugInDetailActivity.MSG_REFRESH_STATE:
			activity.refreshState();
			break;
		// Simulates a tap, so the install goes through DetailClickListener just like a user click.
		case PlugInDetailActivity.MSG_START_INSTALL:
			activity.findViewById(R.id.btn_install).performClick();
			break;
		}
	}
}
