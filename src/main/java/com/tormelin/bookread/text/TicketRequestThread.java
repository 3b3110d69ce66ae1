/*
 * Background thread that sends actionData as a synchronous request with action id 40012 and parses
 * the reply as a Response_7001, then reports the outcome to resultHandler for TicketResultHandler
 * to show.
 */
package com.tormelin.bookread.text;

import android.os.Looper;
import android.os.Message;

import com.tormelin.common.UrlUtils;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;

class TicketRequestThread extends Thread 
 {
	final TicketActivity activity;
	
 	private final String actionData;
 	
 	TicketRequestThread(TicketActivity activity, String data)
 	{
 		super();
 		this.activity = activity;
 		this.actionData = data;
 	}
 	
 	@Override  
     public void run() 
 	{  
 		 try
     	 {
     		// The request runs synchronously on this worker thread; its result comes from
     		// pullSync's return value.
     		NetRequest conn = new NetRequest(Looper.getMainLooper());
     		NetRequest.RequestType httpType = NetRequest.RequestType.ACT;
     		int actionId = 40012;
     		// 数据存在response对象中
     		ProtocolData.Response_7001 response = conn.pullSync(
     			httpType, actionId, UrlUtils.processUrl(actionData), ProtocolData.Response_7001.class);
     		// Only resultState 10000 takes the success path: message 0 carries the server's
     		// message text.
     		if (response.resultState == 10000) 
     		{
				Message message = activity.resultHandler
						.obtainMessage(0, response.message);
				activity.resultHandler.sendMessage(message);
				
				// 在主线程分发打赏结果
				activity.runOnUiThread(new TicketCallbackRunnable(this, response));
     		}
     		else 
     		{
     			// Any other state sends code 1 with errMsg, which may be null or empty.
     			Message message = activity.resultHandler
    				.obtainMessage(1, response.errMsg);
     			activity.resultHandler.sendMessage(message);
     		}
 		}
	 	catch(Exception ex) 
	 	{
     		// An empty message leaves obj null, so the handler falls back to the ticket_failed
     		// string.
     		activity.resultHandler.sendEmptyMessage(1);
     	}
 	}
 	
 }
