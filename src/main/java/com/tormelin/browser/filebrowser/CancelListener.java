/*
 * Dialog button listener that takes no action when clicked, so choosing it changes no browser
 * state.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
	final FileBrowser browser;

	CancelListener(FileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Do nothing
	}
}
