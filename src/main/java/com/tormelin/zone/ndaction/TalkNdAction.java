/*
 * Opens the private-message screen for the user named in a talk link. When there is no session,
 * the user is sent to the login screen first.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

/**
 * ndaction:talk(链接,昵称)：给链接中userid参数的用户发私信；没有登录时先登录
 */
public class TalkNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		return "talk";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		return handleAsync(params, handler, true);
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		Activity activity = getActivity();
		if (activity == null || params == null) {
			return -1;
		}
		// When not logged in, only the login screen opens and 0 is returned. This code does not
		// open the message screen after login.
		if (!SessionManager.isLoggedIn()) {
			activity.startActivity(new Intent(activity, UserLoginActivity.class));
			return 0;
		}
		// The query parameters of the link's URL are merged into params, so userid, or uid as a
		// fallback, can be read from them.
		NdActionHelper.parseUrlParams(params, params.getUrl());
		String uid = params.getParameter("userid");
		if (TextUtils.isEmpty(uid)) {
			uid = params.getParameter("uid");
		}
		if (TextUtils.isEmpty(uid)) {
			return -1;
		}
		MessageMetaData.Entry peer = new MessageMetaData.Entry();
		peer.uid = uid;
		// The nickname comes from the link's argument, and the avatar from its headurl parameter.
		peer.nickName = params.getArgument();
		peer.headUrl = params.getParameter("headurl");
		Intent intent = new Intent(activity, SmsDetailActivity.class);
		intent.putExtra(SmsDetailActivity.MESSAGE_USER_KEY, peer);
		activity.startActivity(intent);
		return 0;
	}
}
