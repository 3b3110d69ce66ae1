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
		case 1100:
			activity.showWaiting(false, 1);
			break;
		case 1200:
			activity.hideWaiting();
			break;
		case 2100:
			activity.showErrorPanel();
			break;
		case 2000:
			activity.showPluginInfo();
			break;
		case 3000:
			activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_install).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
			((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress(msg.arg1);
			break;
		case 1000:
			ResultMessage resultMessage = (ResultMessage) msg.obj;
			if (resultMessage.getCode() == 0) {
				ToastUtil.show(R.string.plugin_install_success, activity.pluginData.getName());
			} else {
				ToastUtil.show(R.string.plugin_install_fail, activity.pluginData.getName());
			}
			activity.handler.sendEmptyMessage(1300);
			break;
		case 3100:
			((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress(100);
			activity.handler.sendEmptyMessage(1300);
			break;
		case 1300:
			activity.refreshState();
			break;
		case 1400:
			activity.findViewById(R.id.btn_install).performClick();
			break;
		}
	}
}
