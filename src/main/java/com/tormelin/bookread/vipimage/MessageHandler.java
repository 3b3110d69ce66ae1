/*
 * Turns worker messages into UI actions on the VipImage activity, hiding the waiting indicator
 * first for every message. msg.what picks the action and msg.obj carries its payload. Code 7
 * toasts the given String, and code 1 opens the chapter file at that path and closes the activity.
 * Code 4 parses a numeric String and loads that chapter. Codes 5, 3 and 6 toast fixed messages,
 * and code 2 shows a LoadResult's dialog.
 */
package com.tormelin.bookread.vipimage;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.fenlevel.swreader.R;

class MessageHandler extends Handler {

	final VipImage activity;

	MessageHandler(VipImage activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideWaiting();
		switch(msg.what) {
		case 7: {
			String text = (String) msg.obj;
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(activity, text, 0).show();
			break;
		}
		case 1: {
			String chapterPath = (String) msg.obj;
			String primevalUrl = activity.getIntent().getStringExtra("key_primeval_url");

			if(primevalUrl != null){
				ChapterLoader.openChapterFile(activity, chapterPath, activity.chapterIndex,
						activity.siteId, activity.bookId, activity.fromSource, primevalUrl, false, 0, 0, false);
			} else {
				ChapterLoader.openChapterFile(activity, chapterPath, activity.chapterIndex,
						activity.siteId, activity.bookId, activity.fromSource, primevalUrl, false, 0, 0, false);
			}

			activity.finish();
			break;
		}
		case 4: {
			String index = (String) msg.obj;
			// A non-numeric string throws NumberFormatException here.
			activity.loadChapter(Integer.parseInt(index));
			break;
		}
		case 5: {
			Toast.makeText(activity, activity.getString(R.string.last_chapter), 0).show();
			break;
		}
		case 3: {
			Toast.makeText(activity, activity.getString(R.string.toast_msg_download_index_fail), 0).show();
			break;
		}
		case 6: {
			Toast.makeText(activity, activity.getString(R.string.network_error), 0).show();
			break;
		}
		case 2: {
			LoadResult chapterContent = (LoadResult)msg.obj;
			chapterContent.getDialogBuilder().setMessage(chapterContent.getDialogInfo());
			chapterContent.getDialog().show();
			break;
		}
		}
	}
}
