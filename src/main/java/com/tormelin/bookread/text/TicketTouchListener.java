/*
 * Clears focus on touch and keeps the reward panel's ScrollView from intercepting the gesture
 * while a finger is down.
 */
package com.tormelin.bookread.text;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.fenlevel.swreader.R;

class TicketTouchListener implements View.OnTouchListener 
	{
		final TicketActivity activity;
		
		TicketTouchListener(TicketActivity activity)
		{
			this.activity = activity;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// ACTION_MASK strips the pointer index bits, so multi-touch down and up events still
			// match.
			switch(event.getAction() & MotionEvent.ACTION_MASK)
		    {
		        case MotionEvent.ACTION_DOWN:
		        	v.clearFocus();
		        	if (activity.rewardPanel!=null) 
		        	{
						View view = activity.rewardPanel.findViewById(R.id.panel_reward_scroll);
						// Disallowing intercept on down keeps the scroll view from taking the
						// gesture until up allows it again.
						if (view!=null && view instanceof ScrollView) 
						{
							((ScrollView)view).requestDisallowInterceptTouchEvent(true);
						}
					}
		            break;
		        case MotionEvent.ACTION_UP:
		        	// Only the clearFocus call depends on isTouchInside, using the position from
		        	// TicketLocationListener; the scroll release below runs on every up.
		        	if (!activity.isTouchInside(activity.location))
		        	v.clearFocus();
		        	if (activity.rewardPanel!=null) 
		        	{
						View view = activity.rewardPanel.findViewById(R.id.panel_reward_scroll);
						if (view!=null && view instanceof ScrollView) 
						{
							((ScrollView)view).requestDisallowInterceptTouchEvent(false);
						}
					}
		        	break;

		        default:
		            break;
		     }
			// Returning false leaves the event unconsumed, so the view's own handling still runs.
			return false;
		}
	}
