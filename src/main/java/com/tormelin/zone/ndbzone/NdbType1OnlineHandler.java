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

/**
 * Handles downloader replies for the chapter list screen. 10000 delivers a chapter page, 10001 and
 * 10003 report failures, and 10002 opens a chapter. Any other code goes to the base downloader.
 */
class NdbType1OnlineHandler extends OnlineBookDownloader {
	final NdbType1OnlineActivity activity2;

	NdbType1OnlineHandler(NdbType1OnlineActivity activity,Activity context) {
		super(context);
		activity2 = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 10000:
		{
			activity2.lastChapterIndex = getRecordCount();
			List<String> chapters = getChapterNames();
			if (activity2.needsDownload)
			{
				// An empty list means the page could not be loaded. The screen closes only if no
				// list was shown before, so an earlier page stays visible.
				if (chapters.size() == 0)
				{
					int msgId = R.string.common_message_netConnectFail;
					if (DownloadHelper.isNetworkAvailable())
						msgId = R.string.network_slow;
					activity2.hideWaiting();
					ToastUtil.show(msgId);
					if(activity2.chapterNames == null || activity2.chapterNames.size() == 0)
						activity2.finish();
				}
				else 
				{
					activity2.chapterNames = chapters;
					// The list is paged 20 chapters at a time. For example, chapterIndex 45 gives
					// page 2, row 5.
					int chapterIndex = activity2.chapterIndex % 20;
					int page = activity2.chapterIndex / 20;
					// msg.obj must be an Integer holding the loaded page number.
					activity2.currentPage = (Integer)msg.obj;
					activity2.chapterAdapter.setChapters(activity2.chapterNames);
					activity2.listView.setAdapter(activity2.chapterAdapter);
					// the list is titled with the book's name the index gives (magazineName is the book's key)
					if (!TextUtils.isEmpty(getBookName()))
						((TextView) activity2.findViewById(R.id.name_label)).setText(getBookName());
					activity2.listView.invalidate();
					// The current chapter is highlighted only on its own page, and only if that
					// page is long enough to contain its row.
					if (page == activity2.currentPage && chapterIndex < chapters.size())
					{
						activity2.listView.setSelection(chapterIndex);
						activity2.listView.requestFocus();
						activity2.chapterAdapter.setSelectedPosition(chapterIndex);
					}
					else
					{
						activity2.chapterAdapter.setSelectedPosition(-1);
					}

					// The page count is taken from the downloader once, then kept.
					if (activity2.chapterCount == 0)
					{
						activity2.chapterCount = getPageCount();
					}

					if (activity2.chapterCount > 1)
					{
						activity2.pageBar.setVisibility(View.VISIBLE);
					}
					else
					{
						activity2.pageBar.setVisibility(View.GONE);
					}

					activity2.setViewState(0);

					activity2.setEmptyState(activity2.chapterAdapter.getCount() > 0 ? 0 : 1);
					activity2.showPageInfo(activity2.currentPage + 1, activity2.chapterCount);
					activity2.hideWaiting();
				}
			}
			else
			{
				// Without the list screen, the names are kept and the current chapter is requested
				// directly. The following pages are queued according to whether payment is needed.
				activity2.chapterNames = chapters;
				boolean needsPayment = activity2.controller.requestPage(activity2.chapterIndex);
				enqueueNextPages(activity2.chapterIndex, needsPayment);
			}
		}
			break;
		case 10001:
		{
			int msgId;

			if(DownloadHelper.isNetworkAvailable())
				msgId = R.string.network_error;
			else
				msgId = R.string.common_message_netConnectFail;
			ToastUtil.show(msgId);
			activity2.hideWaiting();
			// After a failure, the screen closes only when it was not showing the list.
			if (!activity2.needsDownload)
				activity2.finish();
		}
			break;
		case 10002:
		{
			// msg.obj must be an Integer chapter index.
			int index = (Integer)msg.obj;
			activity2.openChapter(index);
		}
			break;
		case 10003:
		{
			int msgId;

			if(DownloadHelper.isNetworkAvailable())
				msgId = R.string.network_slow;
			else
				msgId = R.string.common_message_netConnectFail;

			ToastUtil.show(msgId);
			activity2.hideWaiting();
			if (!activity2.needsDownload)
				activity2.finish();
		}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
