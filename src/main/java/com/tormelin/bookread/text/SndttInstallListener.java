package com.tormelin.bookread.text;

import android.content.DialogInterface;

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
		activity.installSpeechEngine(true);
	}
}
