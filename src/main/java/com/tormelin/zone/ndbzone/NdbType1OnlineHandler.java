/*
 * Handles index and page results for NdbType1OnlineActivity. When needsDownload is set, a loaded
 * index fills the chapter list, highlights the current chapter, and shows paging and empty state.
 * Otherwise the index is used only to request the current chapter. MSG_PAGE_OK opens a chapter.
 * Failures show a toast chosen by network availability and close the screen when there is no list.
 */
package com.tormelin.zone.ndbzone;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.fenlevel.swreader.R;

import java.util.List;

class NdbType1OnlineHandler extends OnlineBookDownloader {
	final NdbType1OnlineActivity activity;

	NdbType1OnlineHandler(NdbType1OnlineActivity activity,Activity context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MSG_LOAD_OK:
		{
			activity.lastChapterIndex = getRecordCount();
			List<String> chapters = getChapterNames();
			if (activity.needsDownload)
			{
				// An empty index on the list screen closes the activity only if no earlier list
				// exists, so a page that loaded before stays on screen.
				if (chapters.size() == 0)
				{
					int msgId = R.string.common_message_netConnectFail;
					if (DownloadHelper.isNetworkAvailable())
						msgId = R.string.network_slow;
					activity.hideWaiting();
					ToastUtil.show(msgId);
					if(activity.chapterNames == null || activity.chapterNames.size() == 0)
						activity.finish();
				}
				else 
				{
					activity.chapterNames = chapters;
					// Example: chapterIndex 45 gives page 2 and row 5. The row is highlighted only
					// when the loaded page (msg.obj) is 2.
					int chapterIndex = activity.chapterIndex % 20;
					int page = activity.chapterIndex / 20;
					activity.currentPage = (Integer)msg.obj;
					activity.chapterAdapter.setChapters(activity.chapterNames);
					activity.listView.setAdapter(activity.chapterAdapter);
					// the list is titled with the book's name the index gives (magazineName is the book's key)
					if (!TextUtils.isEmpty(getBookName()))
						((TextView) activity.findViewById(R.id.name_label)).setText(getBookName());
					activity.listView.invalidate();
					if (page == activity.currentPage && chapterIndex < chapters.size())
					{
						activity.listView.setSelection(chapterIndex);
						activity.listView.requestFocus();
						activity.chapterAdapter.setSelectedPosition(chapterIndex);
					}
					else
					{
						activity.chapterAdapter.setSelectedPosition(-1);
					}

					// The page count is taken from the first loaded index and kept for later
					// pages.
					if (activity.pageCount == 0)
					{
						activity.pageCount = getPageCount();
					}

					if (activity.pageCount > 1)
					{
						activity.pageBar.setVisibility(View.VISIBLE);
					}
					else
					{
						activity.pageBar.setVisibility(View.GONE);
					}

					activity.setViewState(0);

					// 0 is passed when the adapter has rows and 1 when it is empty.
					activity.setEmptyState(activity.chapterAdapter.getCount() > 0 ? 0 : 1);
					activity.showPageInfo(activity.currentPage + 1, activity.pageCount);
					activity.hideWaiting();
				}
			}
			else
			{
				// Without the list screen, the names are kept and the current chapter is requested
				// directly. The following pages are queued according to whether that page was already on disk.
				activity.chapterNames = chapters;
				boolean pageIsLocal = activity.controller.requestPage(activity.chapterIndex);
				enqueueNextPages(activity.chapterIndex, pageIsLocal);
			}
		}
			break;
		case MSG_LOAD_FAILED:
		{
			int msgId;

			if(DownloadHelper.isNetworkAvailable())
				msgId = R.string.network_error;
			else
				msgId = R.string.common_message_netConnectFail;
			ToastUtil.show(msgId);
			activity.hideWaiting();
			// Without the list there is nothing to show, so the screen closes.
			if (!activity.needsDownload)
				activity.finish();
		}
			break;
		case MSG_PAGE_OK:
		{
			// msg.obj must be an Integer chapter index.
			int index = (Integer)msg.obj;
			activity.openChapter(index);
		}
			break;
		case MSG_PAGE_FAILED:
		{
			int msgId;

			if(DownloadHelper.isNetworkAvailable())
				msgId = R.string.network_slow;
			else
				msgId = R.string.common_message_netConnectFail;

			ToastUtil.show(msgId);
			activity.hideWaiting();
			if (!activity.needsDownload)
				activity.finish();
		}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
