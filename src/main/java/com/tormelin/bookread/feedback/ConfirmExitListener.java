/*
 * Positive-button handler for the discard-edits dialog: it dismisses the dialog, hides the soft
 * keyboard from the form's EditText when one exists, then finishes the activity, dropping the
 * typed feedback.
 */
package com.tormelin.bookread.feedback;

import android.content.DialogInterface;

import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.form.WinEditFormView;

class ConfirmExitListener implements DialogInterface.OnClickListener
{
	private final WinEditFormView formView;
	final ReadFeedbackActivity activity;
	
	ConfirmExitListener(ReadFeedbackActivity activity,WinEditFormView formView)
	{
		this.activity = activity;
		this.formView = formView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (formView.getEditText() != null)
		{
			ClickGuard.hideSoftInput(formView.getEditText());
		}
		activity.finish();
	}
}
