/*
 * Takes input focus away from the ticket EditText: it hides that field's keyboard, requests focus
 * for the given image view and makes it focusable in touch mode.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormelin.util.ClickGuard;

class TicketFocusClickListener implements View.OnClickListener 
	{
		private final EditText editText;
		private final ImageView focusImage;
		final TicketActivity activity;
		
		TicketFocusClickListener(TicketActivity activity, EditText edit, ImageView view)
		{
			this.activity = activity;
			editText = edit;
			focusImage = view;
		}
		
		@Override
		public void onClick(View v) {
			ClickGuard.hideSoftInput(editText);
			focusImage.requestFocus();
			focusImage.setFocusableInTouchMode(true);
			// The reward panel is asked to lay out again after the keyboard is hidden and focus
			// has moved.
			activity.rewardPanel.requestLayout();
		}
	}
