/*
 * Keeps the feedback page header in step with page loads: a loaded response supplies the title,
 * and a failed load shows the error_title string; both write pageTitle, then call updateTitle.
 */
package com.tormelin.bookread.feedback;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;
import com.fenlevel.swreader.R;

class TitleListener implements StyleLayout.OnPageLoadListener
{
	final ReadFeedbackActivity activity;
	
	TitleListener(ReadFeedbackActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPageLoaded(ProtocolData.Response_8001 response)
	{
		if (response != null)
		{
			activity.pageTitle = response.title;
			activity.updateTitle();
		}
	}

	@Override
	public void onPageLoadFailed(ProtocolData.Response_8001 response)
	{
		activity.pageTitle = activity.getResources().getString(R.string.error_title);
		activity.updateTitle();
	}
}
