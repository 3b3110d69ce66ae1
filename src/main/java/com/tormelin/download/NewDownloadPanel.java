/*
 * Reuses the progress panel with an OK button that only closes it, so the download keeps running
 * in the service.
 */
package com.tormelin.download;

import com.fenlevel.swreader.R;

/**
 * 新样式的下载进度面板：按钮只关闭面板，下载在后台继续。
 */
public class NewDownloadPanel extends DownloadPanel {

	@Override
	protected int getButtonId() {
		return R.id.btn_right;
	}

	@Override
	protected void onButtonClick() {
		finish();
	}

	@Override
	protected void updateButton() {
		button.setText(android.R.string.ok);
	}
}
