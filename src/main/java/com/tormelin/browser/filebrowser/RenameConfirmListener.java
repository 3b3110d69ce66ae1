/*
 * Rename confirm handler: it checks the typed name, builds old and new paths for the selected
 * entry, refuses to rename a category folder the downloader reports in use, keeps a file's
 * extension, and passes the move to RenameTask through showWaiting. Invalid input or a name clash
 * ends in a toast with no move.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.EditText;

import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.File;

class RenameConfirmListener implements DialogInterface.OnClickListener {
	
	final FileBrowser browser;

	private final EditText editor;

	RenameConfirmListener(FileBrowser browser , EditText editor) {
		this.browser = browser;
		this.editor = editor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newName = editor.getText().toString();
		// Whitespace-only names count as empty; the dialog stays open so the name can be edited.
		if (newName.trim().equals("")) {
			ClickGuard.hideKeyboard(editor);
			ToastUtil.show(browser.getString(R.string.Filenameempty));
		} else if (newName.contains("\"") || newName.contains("*")) {
			ClickGuard.hideKeyboard(editor);
			ToastUtil.show(browser.getString(R.string.filename_contain_special_word));
		} else {
			// An index outside displayItems ends in an error toast.
			if (browser.selectedIndex >= 0 && browser.selectedIndex < browser.displayItems.size()) {
				String newPath = null;
				String oldPath = null;
				// In search mode the parent folder comes from the entry's own path; otherwise it
				// is currentDir.
				if (browser.isSearchMode) {
					oldPath = browser.displayItems.get(browser.selectedIndex).getPath();
					newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newName;
				} else {
					String src = browser.displayItems.get(browser.selectedIndex).getPath();
					String srcName = src.substring(src.lastIndexOf('/') + 1);
					oldPath = browser.currentDir + "/" + srcName;
					newPath = browser.currentDir + "/" + newName;
				}

				File file = new File(oldPath);
				if (file.isDirectory()) {
					String name = file.getName();
					// Only folders named like one of the four category labels are checked; if the
					// service is not connected or the call fails, the rename goes on.
					if (name.equals(browser.getString(R.string.label_novel))
							|| name.equals(browser.getString(R.string.label_cartoon))
							|| name.equals(browser.getString(R.string.label_magazine))
							|| name.equals(browser.getString(R.string.label_book))) {
						if (browser.downloader != null) {
							try {
								if (browser.downloader.isDirectoryInUse(name)) {
									ToastUtil.showLong(R.string.hint_dirinused);
									return;
								}
							} catch (RemoteException e) {
								Logger.log(e);
							}
						}
					}
				} else {
					// Files keep their extension: renaming "a.txt" to "b" gives "b.txt"; a name
					// without a dot gets nothing added.
					String fileName = file.getName();
					int dot = fileName.lastIndexOf(".");
					String format = dot >= 0 ? fileName.substring(dot) : "";
					newPath = newPath + format;
				}
				// An unchanged path just closes the dialog without moving anything.
				if (newPath.equals(oldPath)) {
					ClickGuard.hideKeyboard(editor);
					dialog.dismiss();
				} else {
					// An existing target stops the rename with a toast instead of overwriting it.
					if (new File(newPath).exists()) {
						ClickGuard.hideKeyboard(editor);
						dialog.dismiss();
						ToastUtil.show(R.string.edit_name_failed_for_same_name);
					} else {
						ClickGuard.hideKeyboard(editor);

						browser.showWaiting(new RenameTask(this, file, newPath, newName));
					}
				}
			} else {
				ClickGuard.hideKeyboard(editor);
				dialog.dismiss();
				ToastUtil.showLong(R.string.operation_error);
			}
		}
	}
}
