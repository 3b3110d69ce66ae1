/*
 * Broadcasts a successful ticket response to EventBroker listeners under the "ticket_callback"
 * event, with the response stored as the serializable "action_data" extra. TicketRequestThread
 * posts it through runOnUiThread, so the dispatch runs on the main thread.
 */
package com.tormelin.bookread.text;

import android.os.Bundle;

import com.tormelin.common.EventBroker;
import com.tormelin.netprotocol.ProtocolData;

class TicketCallbackRunnable implements Runnable
{
	final TicketRequestThread requestThread;
	private final ProtocolData.Response_7001 response;
	
	TicketCallbackRunnable(TicketRequestThread thread, ProtocolData.Response_7001 response)
	{
		this.requestThread = thread;
		this.response = response;
	}
	@Override
	public void run()
	{
		Bundle args = new Bundle();
		args.putSerializable("action_data", response);
		EventBroker.getInstance().dispatch("ticket_callback", args);
	}
}
