/*
 * Opens a loaded listening chapter on the handler's thread. Message 2 starts the reader, and
 * message 3 returns the Intent as the current screen's result.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormelin.bookread.text.TextViewerActivity;

/**
 * 打开听书的章节：2 启动阅读界面（从阅读界面来时关闭原界面），3 作为结果返回给章节列表
 */
class ListenOnlineUiHandler extends Handler {
	final ListenOnlineNdAction action;

	ListenOnlineUiHandler(ListenOnlineNdAction action) {
		this.action = action;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = action.getActivity();
		// A message is ignored when there is no activity or when obj is not an Intent.
		if (activity == null || !(msg.obj instanceof Intent)) {
			super.handleMessage(msg);
			return;
		}
		switch (msg.what) {
		case 2:
			// The reader opens only while isCurrentClick() holds; otherwise the Intent is dropped.
			// An existing TextViewerActivity is finished so reader screens do not stack.
			if (action.isCurrentClick()) {
				activity.startActivity((Intent) msg.obj);
				if (activity instanceof TextViewerActivity) {
					activity.finish();
				}
			}
			break;
		case 3:
			// Message 3 hands the Intent back to the caller with RESULT_OK and closes this screen.
			activity.setResult(Activity.RESULT_OK, (Intent) msg.obj);
			activity.finish();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
