/*
 * Background submission: derives requestParams from actionUrl, sends it synchronously with action
 * id 40015, stores the parsed Response_40013 in activity.response and reports code 0 or 1 to
 * networkErrorHandler.
 */
package com.tormelin.bookread.text;

import android.os.Looper;

import com.tormelin.common.UrlUtils;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;

class TicketSubmitThread extends Thread 
{
	 	final TicketActivity activity;
		TicketSubmitThread(TicketActivity activity)
		{
			super();
			this.activity = activity;
		}
		@Override
		public void run()
		{
			// Only the first occurrence is swapped; for example, "a?actionid=40012&x=1" becomes
			// "a?actionid=40013&x=1". When the text is absent, requestParams keeps whatever value
			// it already had.
			if (activity.actionUrl.indexOf("actionid=40012")!=-1) 
			{
				activity.requestParams = activity.actionUrl.replaceFirst("actionid=40012", "actionid=40013");
			}
			
			try 
			{
				NetRequest conn = new NetRequest(Looper.getMainLooper());
				NetRequest.RequestType httpType = NetRequest.RequestType.ACT;
				int actionId = 40015;

				activity.response = conn.pullSync(
						httpType, actionId, UrlUtils.processUrl(activity.requestParams), ProtocolData.Response_40013.class);
				// Only resultState 10000 counts as success; the parsed response stays on the
				// activity after this thread ends.
				if (activity.response.resultState == 10000) 
				{
					activity.networkErrorHandler.sendEmptyMessage(0);
				}
				else 
				{
					activity.networkErrorHandler.sendEmptyMessage(1);
				}

			}
			catch(Exception e)
			{
				// Any exception, including a network or parse failure, is reported as code 1 when
				// a handler exists.
				if(activity.networkErrorHandler != null)
				{
					activity.networkErrorHandler.sendEmptyMessage(1);
				}
			}
		}

	}
