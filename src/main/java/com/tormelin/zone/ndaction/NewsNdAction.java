/*
 * Handles the "news" action by building a fixed visit action and running it through a new
 * VisitNdAction bound to the current activity.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.changdulib.util.Logger;

/**
 * <p>
 * ndaction:news
 * </p>
 * 
 */
public class NewsNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		
		return "news";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams mysParams, NdActionHandler handler) {
		
		super.handleAction(holder,mysParams,handler);
		
		Logger.error("ndaction:visit('http://links.example/LinksForiPhone.aspx?type=news')");
		VisitNdAction visitNdAction = new VisitNdAction();
		visitNdAction.setActivity(getActivity());
		// The incoming params are replaced entirely, and a null handler is passed on, so the
		// caller's handler gets no messages from the visit.
		mysParams = ActionParams.parse("ndaction:visit('http://links.example/LinksForiPhone.aspx?type=news')");
		visitNdAction.execute(holder, mysParams, null, false);
		return 0;
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		// 样式页等没有WebView的地方也按点击处理
		return handleAction(null, params, handler);
	}

}
