package com.tormelin.bookread.text;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.fenlevel.swreader.R;

/**
 * While the comment input is touched, the scroll view around the reward panel leaves the touch
 * to the input, so its own text can scroll.
 */
class ContentTouchListener implements View.OnTouchListener {

	final ReWardActivity activity;

	ContentTouchListener(ReWardActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View scroll = activity.rootView != null ? activity.rootView.findViewById(R.id.panel_reward_scroll) : null;
		if (scroll instanceof ScrollView) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				scroll.getParent().requestDisallowInterceptTouchEvent(true);
				((ScrollView) scroll).requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				((ScrollView) scroll).requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return false;
	}
}
