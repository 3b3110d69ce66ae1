/*
 * Dialog button listener that closes the dialog it belongs to when clicked and leaves browser
 * state unchanged.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final FileBrowser browser;

	DismissDialogListener(FileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
