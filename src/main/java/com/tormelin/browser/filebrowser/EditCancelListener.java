/*
 * Cancel-button listener for dialogs with a text field: it hides the soft keyboard for the editor,
 * then cancels the dialog.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

class EditCancelListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;

	private final EditText editor;

	EditCancelListener(FileBrowser browser , EditText editor) {
		this.browser = browser;
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ClickGuard.hideKeyboard(editor);
		// Cancel rather than dismiss, so the dialog's cancel listener also runs.
		dialog.cancel();
	}
}
