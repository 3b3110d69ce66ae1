/*
 * Opens the private-message panel when a user is logged in and otherwise starts the login screen,
 * for both web and non-web calls.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

/**
 * ndaction:readmsg：打开私信消息面板；没有登录时先登录
 */
public class ReadMsgNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		return "readmsg";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		// A click inside a page is handled exactly like a call from outside one.
		return handleAsync(params, handler, true);
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		Activity activity = getActivity();
		if (activity == null) {
			return -1;
		}
		// The login state is checked at call time. Both branches return 0; only a missing activity
		// returns -1.
		if (SessionManager.isLoggedIn()) {
			MetaDetailHelper.toMetaDeatil(activity, MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.message), null);
		} else {
			activity.startActivity(new Intent(activity, UserLoginActivity.class));
		}
		return 0;
	}
}
