/*
 * Handles the confirm button of a create-folder dialog. It hides the keyboard and reads the typed
 * name, then rejects the name with a toast if it is blank, holds a double quote or asterisk,
 * starts with a space, or runs past 50 characters. Otherwise it creates the folder under the
 * browser's current directory and reloads that directory.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.File;

class CreateFolderListener implements DialogInterface.OnClickListener
{
	final FileBrowser browser;
	private final EditText nameInput;

	CreateFolderListener(FileBrowser browser, EditText nameInput)
	{
		this.browser = browser;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ClickGuard.hideKeyboard(nameInput);
		String folderName = nameInput.getText().toString();
		// Blank is tested after trimming, so a name of only spaces is caught here before the
		// leading-space check.
		if (folderName.trim().equals(""))
		{
			ToastUtil.showToast(browser.getString(R.string.Filenameempty));
			return;
		}
		// 如果含有特殊字符
		if (folderName.contains("\"") || folderName.contains("*") || folderName.startsWith(" "))
		{
			ToastUtil.showToast(browser.getString(R.string.filename_contain_special_word));
			return;
		}
		// The limit counts characters: a 50-character name passes and 51 is rejected.
		if (folderName.length() > 50)
		{
			ToastUtil.showToast(browser.getString(R.string.filename_over_length));
			return;
		}
		String newFolderPath = browser.currentDir + "/" + folderName;
		File newFolderFile = new File(newFolderPath);
		try
		{
			if (newFolderFile.exists())
			{
				boolean isFolder = newFolderFile.isDirectory();
				String hintText = isFolder ? browser.getString(R.string.hint_folder_exists) : browser.getString(R.string.hite_file_exists);
				ToastUtil.showToast(hintText);
				return;
			}
			newFolderFile.mkdir();
		}
		catch (Exception e)
		{
			Logger.e(e);
		}

		// This runs after a successful mkdir or after a logged exception, so the list reloads
		// either way. Only the early returns above skip it.
		browser.navigateTo(browser.currentDir);	
	}
}
