/*
 * One-shot layout listener that records targetView's on-screen position into
 * TicketActivity.location after a layout pass; TicketTouchListener later passes that array to
 * isTouchInside.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.view.ViewTreeObserver;

class TicketLocationListener implements ViewTreeObserver.OnGlobalLayoutListener 
	{
		private final View targetView;
		final TicketActivity activity;
		
		TicketLocationListener(TicketActivity activity, View view)
		{
			this.activity = activity;
			this.targetView = view;
		}
		
		@Override
		public void onGlobalLayout() {
			if (targetView!=null) 
			{
				// Removed before reading the position, so later layout passes do not overwrite the
				// stored value.
				targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				targetView.getLocationOnScreen(activity.location);
			}
		}
	}
