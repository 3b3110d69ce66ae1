/*
 * Dialog button listener that hides the soft keyboard for the given name input field when clicked.
 * It does nothing else and leaves the dialog and browser state alone.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

class HideKeyboardListener implements DialogInterface.OnClickListener
{
	final FileBrowser browser;
	private final EditText nameInput;

	HideKeyboardListener(FileBrowser browser, EditText nameInput)
	{
		this.browser = browser;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ClickGuard.hideKeyboard(nameInput);
	}
}
