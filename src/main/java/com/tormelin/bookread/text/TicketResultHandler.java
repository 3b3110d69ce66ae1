/*
 * Turns TicketRequestThread results into feedback on TicketActivity. Both codes first hide the
 * waiting indicator and then show a short centered toast, using the server text when present and a
 * built-in string when it is null or empty. Success also hides the keyboard, sets RESULT_OK and
 * schedules finish through finishHandler 200 ms later.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class TicketResultHandler extends Handler 
 {
	final TicketActivity activity;
	
	TicketResultHandler(TicketActivity activity)
	{
		super();
		this.activity = activity;
	}
     @Override
     public void handleMessage(Message msg) 
     {
    	 activity.hideWaiting();
    	 switch (msg.what) 
    	 {
    	 	case 0:
    	 		String successMessage = null;
    	 		// obj is cast to String only when non-null; an empty string counts as absent, so
    	 		// "" shows ticket_successed.
    	 		if (msg.obj != null) 
    	 		{
    	 			successMessage = (String)msg.obj;
    	 		}
    	 		if (TextUtils.isEmpty(successMessage))
    	 			ToastUtil.show(R.string.ticket_successed , Gravity.CENTER
   	    				 , Toast.LENGTH_SHORT);
    	 		else {
    	 			ToastUtil.show(successMessage , Gravity.CENTER
   	    				 , Toast.LENGTH_SHORT);
				}
    	 		ClickGuard.hideSoftInput(activity.rewardPanel);
    	 		// RESULT_OK is set before the delayed finish, so it is in place when the activity
    	 		// closes.
    	 		activity.setResult(Activity.RESULT_OK);
    	 		activity.finishHandler.sendEmptyMessageDelayed(2, 200);
    	 		break;
    	 	case 1:
    	 		String errMsg = null;
    	 		if (msg.obj != null) 
   	    	 	{
   	    	 		errMsg = (String)msg.obj;
   	    	 	}
    	 		// Same fallback rule for failures: null or empty text shows ticket_failed.
    	 		if (TextUtils.isEmpty(errMsg))
	    	 		ToastUtil.show(R.string.ticket_failed, Gravity.CENTER
					    	 , Toast.LENGTH_SHORT);
    	 		else
    	 			ToastUtil.show(errMsg , Gravity.CENTER
	   	    				 , Toast.LENGTH_SHORT);
    	 		break;
    	 	default:
    	 		super.handleMessage(msg);
    	 		break;
    	 }
     }
 }
