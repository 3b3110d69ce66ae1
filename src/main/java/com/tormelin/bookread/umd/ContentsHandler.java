package com.tormelin.bookread.umd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenlevel.swreader.R;
import com.tormelin.common.ToastUtil;

/**
 * Shows the chapter list on the page of the chapter being read: the reader passes its position
 * as "totalOffset" and "offset"; without them the list opens at the first chapter.
 */
class ContentsHandler extends Handler {
	final UMDContents contents;

	ContentsHandler(UMDContents contents) {
		this.contents = contents;
	}

	@Override
	public void handleMessage(Message msg) {
		// 1362: the file is no UMD book; reported as the other formats do, and the list closes.
		if (msg.what == 1362) {
			ToastUtil.show(R.string.fileFormatError);
			contents.finish();
			return;
		}
		int index = 0;
		Bundle extras = contents.getIntent().getExtras();
		if (extras != null && extras.containsKey("totalOffset")) {
			try {
				int found = UMDContents.findChapterIndex(extras.getLong("totalOffset", 0),
						extras.getInt("offset", 0));
				if (found > 0) {
					index = found;
				}
			} catch (RuntimeException e) {
				index = 0;
			}
		}
		contents.jumpToChapter(index);
	}
}
