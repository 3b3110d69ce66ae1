/*
 * Close button handler: it hides the soft keyboard, then asks finishHandler to deliver message 2
 * after 200 ms, which TicketFinishHandler turns into finish(). Without a handler the screen stays
 * open.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.ClickGuard;

class TicketCloseClickListener implements View.OnClickListener 
	{
		final TicketActivity activity;
		
		TicketCloseClickListener(TicketActivity activity)
		{
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			ClickGuard.hideSoftInput(v);
			if (activity.finishHandler!=null) 
			{
				activity.finishHandler.sendEmptyMessageDelayed(2, 200);
			}
		}
	}
