package com.tormelin.bookread.text;

import android.content.DialogInterface;

import com.tormelin.speech.PlaySettings;

/**
 * Installs the sndtt speech plug-in offered by the listen install dialog.
 */
class SndttInstallListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	SndttInstallListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PlaySettings.setSelectType(0);
		PlaySettings.markFirstSetSelected();
		activity.installSpeechEngine(true);
	}
}
