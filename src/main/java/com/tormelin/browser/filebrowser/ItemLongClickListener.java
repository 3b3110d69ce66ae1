/*
 * Long-press handler for browser list rows. It flags the press on the browser and, when allowed,
 * records the row as selected and opens the file operations menu.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.util.ClickGuard;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final FileBrowser browser;

	ItemLongClickListener(FileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		ClickGuard.longPressFeedback(browser);
		// The flag is set even when the press is rejected below.
		browser.isLongPressed = true;
		// Nothing qualifies while a listing runs. Row 0 is excluded unless the browser is at its
		// root.
		if (!browser.isListing && (position != 0 || browser.isAtRoot()))
		{
			browser.selectedIndex = position;
			browser.showFileOperations();
			// Consumed, so the item click does not also fire while the menu shows.
			return true;
		}
		return false;
	}
}
