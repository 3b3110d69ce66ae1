/*
 * One-shot layout listener that shrinks a wrapping label: after a layout pass, if the text takes
 * more than one line, it is set to 12 sp and, when enabled, its right margin is replaced and the
 * parent is relaid.
 */
package com.tormelin.bookread.text;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

class TicketTextShrinkListener implements ViewTreeObserver.OnGlobalLayoutListener 
	{
		private final TextView textView;
		private final int rightMargin;
		private final boolean rightMarginEnabled;
		
		final TicketActivity activity;
		
		TicketTextShrinkListener(TicketActivity activity, TextView view, boolean margin, int right)
		{
			this.activity = activity;
			this.textView = view;
			this.rightMarginEnabled = margin;
			this.rightMargin = right;
		}
		@Override
		public void onGlobalLayout() 
		{
			// Removed before any change, so the relayout it triggers does not run it again.
			textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if( textView.getLineCount() > 1 )
            {
            	// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size is 12 scaled pixels.
            	textView.setTextSize(2, 12);
            	if(rightMarginEnabled)
            	{
					// The cast requires the text view's layout params to be LinearLayout params,
					// so its parent must be a LinearLayout.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
					lp.rightMargin = rightMargin;
					textView.getParent().requestLayout();
            	}

            }  
		}
	}
