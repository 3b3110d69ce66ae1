package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

/**
 * ndaction:readmsg：打开用户的消息中心；没有登录时先登录
 */
public class ReadMsgNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		return "readmsg";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		return handleAsync(params, handler, true);
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		Activity activity = getActivity();
		if (activity == null) {
			return -1;
		}
		Class<?> target = SessionManager.isLoggedIn() ? UserMessageActivity.class : UserLoginActivity.class;
		activity.startActivity(new Intent(activity, target));
		return 0;
	}
}
