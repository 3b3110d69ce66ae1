package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tormelin.bookread.text.textpanel.TextDraw;

/**
 * Shows and hides the reader tools: 0 (a tap in the middle of the page) toggles the menu; 106, 107 and 108 (sent when a pinch starts) hide the menu, the search panel and the progress panel; 109 (a long press selected text) offers a note.
 */
class ToolControlHandler extends Handler {

	final TextViewerActivity activity;

	ToolControlHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (activity.toolView.getVisibility() == View.VISIBLE) {
				activity.hideMenu();
			} else {
				activity.showMenu();
			}
			break;
		case 106:
			if (activity.toolView.getVisibility() == View.VISIBLE) {
				activity.hideMenu();
			}
			break;
		case 107:
			activity.hideSearchPanel();
			break;
		case 108:
			activity.hideProgressPanel();
			break;
		case TextDraw.MSG_TEXT_SELECTED:
			new NoteMenu(activity).show();
			break;
		default:
			break;
		}
	}
}
