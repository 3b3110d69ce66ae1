/*
 * Negative-button handler for the discard-edits dialog: it only dismisses the dialog, so the
 * activity and typed text stay.
 */
package com.tormelin.bookread.feedback;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
	final ReadFeedbackActivity activity;
	
	CancelListener(ReadFeedbackActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
