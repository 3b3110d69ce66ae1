/*
 * Finishes the TextViewerActivity held in NdbType1OnlineActivity's static slot when any message
 * arrives.
 */
package com.tormelin.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

class FinishActivityHandler extends Handler {
	final NdbType1OnlineActivity activity;

	FinishActivityHandler(NdbType1OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// The slot is cleared after finish(). A second message then does nothing, and the static
		// field stops holding a finished activity.
		if (NdbType1OnlineActivity.textViewerActivity != null)
		{
			NdbType1OnlineActivity.textViewerActivity.finish();
			NdbType1OnlineActivity.textViewerActivity = null;
		}
	}
}
