/*
 * Runnable that moves the file to its new path through BookFileHelper.moveFile and, on success,
 * queues rename messages for the browser's handler 800 ms later.
 */
package com.tormelin.browser.filebrowser;

import android.os.Message;

import com.tormelin.bookshelf.BookFileHelper;
import com.tormelin.changdulib.util.Logger;

import java.io.File;

class RenameTask implements Runnable {

	final RenameConfirmListener parent;

	private final File file;
	private final String newPath;
	private final String newName;

	RenameTask(RenameConfirmListener parent , File file, String newPath, String newName) {
		this.parent = parent;
		this.file = file;
		this.newPath = newPath;
		this.newName = newName;
	}

	@Override
	public void run() {
		try {
			int result = BookFileHelper.moveFile(file, newPath, parent.browser.bookManagers, parent.browser.activity,
					1);

			if (result == BookFileHelper.RESULT_OK) {
				// Search mode sends the new path and name in obj so the handler patches the list
				// entry in place; otherwise the handler toasts and a refresh message reloads
				// currentDir.
				if (parent.browser.isSearchMode) {
					Message msg = parent.browser.handler.obtainMessage(FileBrowser.MSG_RENAME_DONE);
					msg.obj = new String[] { newPath, newName };
					parent.browser.handler.sendMessageDelayed(msg, 800);
				} else {
					parent.browser.handler.sendEmptyMessageDelayed(FileBrowser.MSG_RENAME_DONE, 800);
					parent.browser.handler.sendEmptyMessageDelayed(FileBrowser.MSG_LIST_REFRESH, 800);
					
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

}
