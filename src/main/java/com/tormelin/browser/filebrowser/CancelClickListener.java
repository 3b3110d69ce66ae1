/*
 * Dialog button listener that cancels its dialog; cancel, unlike dismiss, also runs any cancel
 * listener set on the dialog.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**点击后取消对话框*/
class CancelClickListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;

	CancelClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
