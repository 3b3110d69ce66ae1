/*
 * Limits the jump-percent field to numbers no greater than 100 and at most 5 characters, and keeps
 * the caret at the end.
 */
package com.tormelin.bookread.text;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

import com.tormelin.changdulib.util.Logger;

class PercentTextWatcher
    implements TextWatcher
{

	PercentTextWatcher(TextViewerActivity textviewer)
	{
		super();
		activity = textviewer;
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		if(editable.toString() != null && editable.length() != 0)
		{
			float percent = 0.0F;
			try
			{
				// Text that does not parse, such as "1.2.3", is logged and left as typed.
				percent = Float.valueOf(editable.toString()).floatValue();
			}
			catch(Exception exception)
			{
				Logger.error(exception);
				return;
			}
			// Only the last character is removed per pass, e.g. "100.5" becomes "100."; the edit
			// calls afterTextChanged again, which repeats until the text fits.
			if(percent > 100F || editable.length() > 5)
				editable.delete(editable.length() - 1, editable.length());
			if(activity.jumpEditText.getText() instanceof Spannable)
			{
				Spannable spannable = (Spannable)activity.jumpEditText.getText();
				Selection.setSelection(spannable, activity.jumpEditText.getText().toString().length());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	final TextViewerActivity activity;
}
