/*
 * Turns message codes from ReadMetaNdAction's work into UI steps on the thread that created the
 * handler. Code 0 hides and code 1 shows the waiting dialog. Code 2 starts the reader Intent in
 * msg.obj. Code 3 hides the dialog only when the activity is a bookshelf that is not enabled.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookShelfActivity;

class ReadMetaHandler extends Handler {
	final ReadMetaNdAction action;
	
	ReadMetaHandler(ReadMetaNdAction action) {
		super();
		this.action = action;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {	
		case 0: 
			action.hideWaitingDialog();
			break;
		case 1: 
			action.showWaitingDialog();
			break;
		case 2: { 
			// The Intent is dropped if the click is no longer current or msg.obj is not an Intent.
			if (action.isCurrentClick() && msg.obj != null && msg.obj instanceof Intent) {
				Intent intent = (Intent) msg.obj;
				// For the two listen actions launched from a WebView, the reader is told not to
				// auto-scroll and to auto-play.
				if ((action.getActionName().equals("listenbook") 
						 || action.getActionName().equals("listenonline")) 
						&& action.fromWebView) { 
					intent.putExtra("key_auto_scroll", false);
					intent.putExtra("key_auto_playbook_from_bookshop", 1);
				}
				action.getActivity().startActivity(intent);
			} 	
			break; }
		case 3: { 
			if (action.getActivity() != null && action.getActivity() instanceof BookShelfActivity
					&& !((BaseActivity) action.getActivity()).isEnable()) {
				action.hideWaitingDialog();
			}
			break; }
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
