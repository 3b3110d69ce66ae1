/*
 * Finishes TicketActivity when message 2 arrives, posted with a 200 ms delay by the close listener
 * and by the success path; any other code goes to Handler's default handling.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class TicketFinishHandler extends Handler 
 {
	final TicketActivity activity;
	
	TicketFinishHandler(TicketActivity activity)
	{
		// The no-argument Handler binds to the looper of the thread that constructs it.
		super();
		this.activity = activity;
	}
     @Override
     public void handleMessage(Message msg) 
     {
    	 switch (msg.what) 
    	 {
    	 	case 2:
    	 		activity.finish();
    	 		break;
    	 	default:
    	 		super.handleMessage(msg);
    	 		break;
    	 }
     }
 }
