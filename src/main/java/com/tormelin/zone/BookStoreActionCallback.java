/*
 * Turns the result of a readuserdo action on a book store page into feedback. A need-login state
 * opens the login screen for a result. Otherwise the server's text is shown as a toast: on success
 * message is preferred over errMsg, and on failure only errMsg is used.
 */
package com.tormelin.zone;

import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

/**
 * 书城页面里用户操作（readuserdo）的结果：需要登录时打开登录页，否则显示服务端的消息。
 */
class BookStoreActionCallback implements ReaduserdoNdAction.NdActionResultListener {
	private final BookStoreActivity activity;

	BookStoreActionCallback(BookStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
		if (response == null) {
			return;
		}
		if (response.resultState == NdDataConst.RESULT_NEED_LOGIN) {
			// Android hands the login result back to BookStoreActivity's onActivityResult with
			// request code 59768.
			activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 59768);
		} else if (!TextUtils.isEmpty(response.message)) {
			ToastUtil.show(response.message);
		} else if (!TextUtils.isEmpty(response.errMsg)) {
			ToastUtil.show(response.errMsg);
		}
	}

	@Override
	public void onReadUserDoFail(ProtocolData.Response_7001 response) {
		// A null failure response shows nothing. The need-login check comes first, so a login
		// prompt wins over any error text.
		if (response != null && response.resultState == NdDataConst.RESULT_NEED_LOGIN) {
			activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 59768);
		} else if (response != null && !TextUtils.isEmpty(response.errMsg)) {
			ToastUtil.show(response.errMsg);
		}
	}
}
