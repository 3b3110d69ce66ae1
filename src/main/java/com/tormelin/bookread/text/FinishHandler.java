/*
 * Closes the reward activity when it receives message 2. That is the delayed message posted by the
 * close button and by a successful reward; any other code goes to the default Handler.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * 结束界面处理
 */
class FinishHandler extends Handler {		
	
	FinishHandler(ReWardActivity activity){
		this.activity = activity;
	}

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
        case 2://结束,返回
			activity.finish();
			break;
        default:
        	super.handleMessage(msg);
        	break;
        }
    }
    
    final ReWardActivity activity;
}
