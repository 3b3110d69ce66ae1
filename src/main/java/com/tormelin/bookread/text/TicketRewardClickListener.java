/*
 * Opens ReWardActivity with actionUrl as the "ndAction_url" extra, then finishes TicketActivity so
 * it does not stay under the new screen.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.view.View;

class TicketRewardClickListener implements View.OnClickListener 
	{
		final TicketActivity activity;
		
		TicketRewardClickListener(TicketActivity activity)
		{
			this.activity = activity;
		}
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(activity, ReWardActivity.class);
			intent.putExtra("ndAction_url", activity.actionUrl);
			activity.startActivity(intent);
			activity.finish();
		}
		
	}
