package com.tormelin.browser.filebrowser;

import com.tormelin.bookshelf.BookFileHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.shelfcache.BookDataManager;

import java.io.File;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Deletes the selected entry in the background by walking a queue of paths.
 */
class DeleteThread extends Thread
{
	final DeleteConfirmListener listener;

	DeleteThread(DeleteConfirmListener listener)
	{
		super();
		this.listener = listener;
	}

	@Override
	public void run()
	{
		// 删除文件或文件夹
		Queue<String> fileQueue = new LinkedBlockingQueue<String>();
		String absolutePath = "";
		if (listener.browser.isSearchMode)
		{
			// In search mode the item holds its full path; otherwise the path is currentDir plus
			// the title.
			absolutePath = listener.browser.displayItems
					.get(listener.browser.selectedIndex).getPath();
		}
		else
		{
			String title = listener.browser.displayItems
					.get(listener.browser.selectedIndex).getTitle();
			absolutePath = listener.browser.currentDir
					+ "/" + title;
		}

		fileQueue.add(absolutePath);
		// Folders already opened: the second time one comes up, it and what is left in it are deleted as
		// far as they can be.
		Set<String> opened = new HashSet<String>();
		// Stops early once searchCancelled is set, leaving the rest on disk.
		while (!fileQueue.isEmpty()
				&& !listener.browser.searchCancelled)
		{
			String currentFileName = fileQueue.remove();
			File currentFile = new File(currentFileName);
			// 根据路径从书架中清楚(兼容工程图)
			BookshelfManager.deleteItem(currentFileName);
			if (!currentFile.isDirectory())
			{
				BookFileHelper.deleteBook(null, null,
						currentFile, BookDataManager.getBookDao(),
						BookDataManager.getHistoryDb(),
						BookDataManager.getBookmarkDb(), true);
			}
			else
			{
				String[] fileHeirachy = currentFile.list();
				// A null from list() is treated like an empty folder.
				if ((fileHeirachy != null ? fileHeirachy.length
						: 0) == 0 || !opened.add(currentFileName))
				{
					// 有一种情况是文件夹一开始就是空的
					BookFileHelper.deleteBook(null, null,
							currentFile, BookDataManager.getBookDao(),
							BookDataManager.getHistoryDb(),
							BookDataManager.getBookmarkDb(), true);
				}
				else
				{
					for (int i = 0; i < fileHeirachy.length; i++)
					{
						fileQueue.add(currentFile.getAbsolutePath()
								+ "/" + fileHeirachy[i]);
					}
					// A non-empty folder is queued again after its children, so it is removed once
					// they are gone. Example: [d] becomes [d/a, d], a is deleted, then d is empty
					// and deleted; a child that cannot be deleted does not queue d a third time.
					fileQueue.add(currentFile.getAbsolutePath());
				}
			}
		}

		// Code 7060 is sent in search mode and 7030 otherwise, each after 800 ms.
		if (listener.browser.isSearchMode)
		{
			listener.browser.handler
					.sendEmptyMessageDelayed(FileBrowser.MSG_DELETE_DONE, 800L);
		}
		else
		{
			listener.browser.handler
					.sendEmptyMessageDelayed(FileBrowser.MSG_LIST_REFRESH, 800L);
		}
	}
}
