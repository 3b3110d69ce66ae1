/*
 * On any message, finds the chapter index for the launching intent's totalOffset and offset
 * extras, each 0 when absent, and seeks the type-1 reader there.
 */
package com.tormelin.bookread.ndb;

import android.os.Handler;
import android.os.Message;

class OffsetHandler extends Handler {

	final NdbType1Activity activity;

	OffsetHandler(NdbType1Activity ndbType1Activity) {
		this.activity = ndbType1Activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int toIndex = NdbType1Activity.findChapterIndex(
				activity.getIntent().getLongExtra("totalOffset", 0L),
				activity.getIntent().getIntExtra("offset", 0));
		activity.seekToOffset(toIndex);
	}
}
