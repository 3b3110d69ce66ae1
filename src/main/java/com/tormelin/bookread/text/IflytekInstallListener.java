package com.tormelin.bookread.text;

import android.content.DialogInterface;

import com.tormelin.speech.PlaySettings;

/**
 * Installs the iFlytek speech engine offered by the listen install dialog.
 */
class IflytekInstallListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	IflytekInstallListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PlaySettings.setSelectType(1);
		PlaySettings.markFirstSetSelected();
		activity.installSpeechEngine(false);
	}
}
