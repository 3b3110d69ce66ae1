/*
 * Receives TicketSubmitThread's outcome on the handler's thread. It always hides the waiting
 * indicator first; code 0 then calls onTicketSuccess and code 1 shows a short centered network
 * error toast.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class TicketNetworkErrorHandler extends Handler 
	{
		final TicketActivity activity;
		
		TicketNetworkErrorHandler(TicketActivity activity)
		{
			super();
			this.activity = activity;
		}
		@Override
	    public void handleMessage(Message msg) 
	    {
			// An exception from these UI calls is logged and does not escape handleMessage.
			try {
	
				activity.hideWaiting();
				switch (msg.what) {
				case 0:
					activity.onTicketSuccess();
					break;
				case 1:
					ToastUtil.show(R.string.network_error , Gravity.CENTER
			    				, Toast.LENGTH_SHORT);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} catch (Exception e) {
				Logger.error(e);
			}
	    }
	}
