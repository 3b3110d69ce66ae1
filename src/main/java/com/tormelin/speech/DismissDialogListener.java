/*
 * Negative button of the local-voice dialog built in SpeechPlayerListener.onEnd; clicking it only
 * dismisses the dialog.
 */
package com.tormelin.speech;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final SpeechPlayerListener listener;

	DismissDialogListener(SpeechPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
