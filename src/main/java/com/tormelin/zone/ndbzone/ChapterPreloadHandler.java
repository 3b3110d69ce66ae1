/*
 * A downloader that hands MSG_DOWNLOAD_PAGE to OnlineBookDownloader's own handling and ignores
 * every other message. Load and page results never reach NdbType1OnlineActivity.
 */
package com.tormelin.zone.ndbzone;

import android.app.Activity;
import android.os.Message;

import com.tormelin.bookread.ndb.online.OnlineBookDownloader;

/**
 * Only MSG_DOWNLOAD_PAGE reaches the base downloader. Every other message is dropped.
 */
class ChapterPreloadHandler extends OnlineBookDownloader {
	final NdbType1OnlineActivity activity;

	ChapterPreloadHandler(NdbType1OnlineActivity activity,Activity context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Because there is no default branch, MSG_LOAD_OK and the failure messages are discarded.
		switch(msg.what)
		{
		case MSG_DOWNLOAD_PAGE:
			super.handleMessage(msg);
			break;
		}
	}
}
