/*
 * Turns ReadOnlineNdAction's messages into UI steps on the handler's thread. Code 0 hides the
 * waiting dialog of a BaseActivity, and code 1 shows a toast for a failed index download. Code 2
 * starts the Intent in msg.obj. Code 3 returns that Intent as the activity's result and finishes
 * the activity.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.fenlevel.swreader.R;

class ReadOnlineHandler extends Handler {
	final ReadOnlineNdAction action;
	
	ReadOnlineHandler(ReadOnlineNdAction action) {
		super();
		this.action = action;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Activity activity = action.getActivity();
		switch (msg.what) {
		case 0:
			if (activity != null && activity instanceof BaseActivity) {
				Logger.error( "log ReadOnlineNdAction hideWaiting");
				((BaseActivity)activity).hideWaiting();
			} 
			break;
		case 1: {
			ToastUtil.show(R.string.toast_msg_download_index_fail);
			break;
		}
		case 2: { 
			// Intents for a click that is no longer current are dropped.
			if (action.isCurrentClick() && msg.obj != null && msg.obj instanceof Intent) {
				action.getActivity().startActivity((Intent) msg.obj);
				// When the current screen is a text viewer or chapter activity, it finishes after
				// starting the new one, so it leaves the back stack.
				if (action.getActivity() instanceof TextViewerActivity
						|| action.getActivity() instanceof ROChapterActivity) {
					action.getActivity().finish();
				}
			} 	
			break; }
		case 3: { 
			if (action.isCurrentClick() && msg.obj != null && msg.obj instanceof Intent) {
				// The caller receives the Intent as a successful result.
				action.getActivity().setResult(Activity.RESULT_OK,
						(Intent) msg.obj);
				action.getActivity().finish();
			} 
			break; }
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
