/*
 * Main-thread handler that applies the results of background work to the browser UI. Delete,
 * rename, list load, search finish and refresh each arrive as a message code, and the handlers
 * read shared browser fields such as selectedIndex, displayItems and searchResults, which the
 * sending code must fill before posting.
 */
package com.tormelin.browser.filebrowser;

import android.os.Handler;
import android.os.Message;

import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

import java.io.File;

class FileBrowserHandler extends Handler {

	final FileBrowser browser;

	FileBrowserHandler(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case FileBrowser.MSG_DELETE_DONE: // 删除完成
			ToastUtil.show(R.string.delete_success);

			// selectedIndex must still point at the deleted entry; removing it shifts later
			// entries down by one.
			browser.displayItems.remove(browser.selectedIndex);
			browser.adapter.setItems(browser.displayItems);
			browser.adapter.refreshImported();
			break;
		case FileBrowser.MSG_RENAME_DONE: // 重命名完成
			ToastUtil.show(R.string.renamesuccess);
			// Outside search mode only the toast shows here; RenameTask's separate
			// MSG_LIST_REFRESH reloads the list.
			if (browser.isSearchMode) {
				if (msg.obj != null) {
					// obj holds the new path, then the new title, as RenameTask builds it.
					String[] obj = (String[]) msg.obj;

					FileItem item = browser.displayItems.get(browser.selectedIndex);
					item.setPath(obj[0]);
					item.setTitle(obj[1]);
					browser.displayItems.set(browser.selectedIndex, item);
					browser.adapter.setItems(browser.displayItems);
					browser.adapter.refreshImported();
				}
			}
			break;
		case FileBrowser.MSG_SEARCH_DONE: // 搜索完成, 继续显示结果
			// No break: after leaving the search view it falls through to 7040 to show
			// searchResults.
			// The search panel closes and the toolbar button becomes the sort button; Back (with
			// isBackPending) then leaves the results.
			browser.isBackPending = true;
			browser.hideSearchPanel();
			browser.updateSearchButton(true);

			browser.hideSearching();
		case FileBrowser.MSG_LIST_LOADED: // 目录加载完成
			browser.isOpening = false;
			browser.showFiles(browser.searchResults);
			browser.updateTitle();
			browser.fileListView.setSelection(browser.fileListView.getSelectedItemPosition());
			// searchResults is cleared once shown; the loader or scan fills it again before its
			// next message.
			browser.searchResults = null;
			break;

		case FileBrowser.MSG_LIST_REFRESH: // 刷新当前目录
			browser.updateTitle();
			// In search mode the listing restarts from ROOT_DIR rather than currentDir.
			browser.navigateTo(browser.isSearchMode ? new File(StoragePath.ChapterPathResolver.ROOT_DIR)
					: browser.currentDir);
			break;
		}
	}

}
