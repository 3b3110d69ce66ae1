package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.view.FormView;

/**
 * Result of a user action sent from a form (7001): 10003 opens login (request 59768), a message
 * from the server is shown, and a success goes to onDone.
 */
abstract class FormActionResultListener implements ReaduserdoNdAction.NdActionResultListener {

	final FormView formView;

	FormActionResultListener(FormView formView) {
		this.formView = formView;
	}

	abstract void onDone(ProtocolData.Response_7001 response);

	@Override
	public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
		if (response == null) {
			return;
		}
		if (response.resultState == NdDataConst.RESULT_NEED_LOGIN) {
			Activity activity = formView.getActivity();
			if (activity != null) {
				activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 59768);
			}
			return;
		}
		if (!TextUtils.isEmpty(response.message)) {
			ToastUtil.show(response.message);
		}
		onDone(response);
	}

	@Override
	public void onReadUserDoFail(ProtocolData.Response_7001 response) {
		if (response != null && response.resultState == NdDataConst.RESULT_NEED_LOGIN) {
			Activity activity = formView.getActivity();
			if (activity != null) {
				activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 59768);
			}
		} else if (response != null && !TextUtils.isEmpty(response.errMsg)) {
			ToastUtil.show(response.errMsg);
		}
	}

	/** The comment id of an up-vote link (commentid parameter, up to the first comma) */
	static String commentIdOf(String href) {
		if (href == null) {
			return null;
		}
		String lower = href.toLowerCase();
		int start = lower.indexOf("commentid=");
		if (start < 0) {
			return null;
		}
		start += "commentid=".length();
		int end = start;
		while (end < href.length() && href.charAt(end) != '&' && href.charAt(end) != ',' && href.charAt(end) != ')') {
			end++;
		}
		return href.substring(start, end);
	}

	/** Tells the open comment list (key 0) about the vote on this comment and closes the popup */
	static void notifyCommentList(FormView view, String href) {
		Object tag = view.getTag();
		String commentId = commentIdOf(href);
		if (tag instanceof ProtocolData.PortalForm && commentId != null) {
			CommentPopupHelper.updateAction(0, (ProtocolData.PortalForm) tag, commentId);
		}
		StyleCommentFormView.dismissPopup();
	}
}
