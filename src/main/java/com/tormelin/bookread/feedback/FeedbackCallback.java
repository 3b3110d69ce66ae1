/*
 * Receives the result of the feedback submission sent by ReadFeedbackActivity. On success with
 * actionNewStatus 1 it shows the server message, clears the input, hides the keyboard and closes
 * the page; on failure it only shows the message, leaving the text for another try.
 */
package com.tormelin.bookread.feedback;

import android.view.Gravity;
import android.widget.EditText;

import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

class FeedbackCallback implements ReaduserdoNdAction.NdActionResultListener
{
	private final EditText inputView;
	final ReadFeedbackActivity activity;
	
	FeedbackCallback(ReadFeedbackActivity activity,EditText editText)
	{
		this.activity = activity;
		this.inputView = editText;
	}
	
	@Override
	public void onReadUserDoSuccess(ProtocolData.Response_7001 response)
	{
		if (response != null)
		{
			// Any other status, or a null response, leaves the page open with its text.
			if (response.actionNewStatus == 1)
			{
				ToastUtil.show(response.message,Gravity.CENTER,0);
				if (inputView != null)
				{
					inputView.setText("");
					ClickGuard.hideSoftInput(inputView);
				}
				activity.finish();
			}
		}
	}

	@Override
	public void onReadUserDoFail(ProtocolData.Response_7001 response)
	{
		ToastUtil.show(response.message,Gravity.CENTER,0);
	}
}
