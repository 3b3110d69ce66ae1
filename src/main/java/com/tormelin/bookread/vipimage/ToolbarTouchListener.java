package com.tormelin.bookread.vipimage;

import android.view.MotionEvent;
import android.view.View;

class ToolbarTouchListener implements View.OnTouchListener {

	final VipImage activity;

	ToolbarTouchListener(VipImage activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.menuVisibleFlag = false;
		if (event.getAction() == 1) {
			int i = (int) event.getY();
			if ((i > activity.screenHeight / 3)
					&& (i < 2 * activity.screenHeight / 3)) {
				if (activity.menuLayout.getVisibility() == 4) {
					activity.showMenu();
				} else {
					activity.hideMenu();
				}
			}
			return false;
		}
		return false;
	}
}
