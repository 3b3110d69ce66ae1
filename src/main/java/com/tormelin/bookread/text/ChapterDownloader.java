package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.Message;
import android.widget.TextView;

import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.fenlevel.swreader.R;

import java.util.List;

/**
 * Loads the chapter index of an online book for the jump panel. The target is one step from the
 * intent's chapter index: the next chapter while bookmarkPending is set, otherwise the previous
 * one. Once the index page holding it is in, its name is shown as the jump goal (jumpgoal_end for
 * the next chapter, jumpgoal_head for the previous one). Other messages go to the base handler.
 */
class ChapterDownloader extends OnlineBookDownloader {
	final TextViewerActivity activity;
	private final boolean next;
	private final int targetIndex;

	ChapterDownloader(TextViewerActivity activity, Activity context) {
		super(context);
		this.activity = activity;
		this.next = activity.bookmarkPending;
		int index = activity.getIntent().getIntExtra(TextViewerActivity.KEY_CHAPTER_INDEX, 0);
		this.targetIndex = next ? index + 1 : index - 1;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_OK: {
			// The index holds one page of PAGE_SIZE names; index 45 is entry 5 of page 2.
			List<String> names = getChapterNames();
			int position = targetIndex - getPageNumber() * PAGE_SIZE;
			if (names != null && position >= 0 && position < names.size() && !activity.isFinishing()) {
				TextView goal = (TextView) activity.findViewById(next ? R.id.jumpgoal_end : R.id.jumpgoal_head);
				if (goal != null) {
					goal.setText(names.get(position));
				}
			}
			break;
		}
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
