/*
 * Handles the server's reply to an up-vote request. A login-required result opens the login
 * screen. A reply whose new status is 1 redraws the vote widgets through the activity and then
 * announces the change. The views, the prior checked state and the action URL are captured at
 * construction so the callback can address the widget that was tapped. The action URL's query
 * parameters then supply the action id and comment id, which feed CommentPopupHelper and an
 * EventBroker dispatch.
 */
package com.tormelin.zone.style;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormelin.common.EventBroker;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.view.form.CommentPopupHelper;

import java.util.Map;

class ActionUpVoteListener implements ReaduserdoNdAction.NdActionResultListener {
    final StyleActivity activity;
    private final Context context;
    private final boolean checked;
    private final TextView countView;
    private final View upVoteView;
    private final View voteLayout;
    private final boolean enabled;
    private final String actionUrl;

	ActionUpVoteListener(final StyleActivity activity, Context context,
                                TextView countView, View upVoteView,
                                View voteLayout, boolean checked, boolean enabled, String actionUrl) {
		this.activity = activity;
		this.context = context;
		this.countView = countView;
		this.upVoteView = upVoteView;
		this.voteLayout = voteLayout;
		this.checked = checked;
		this.enabled = enabled;
		this.actionUrl = actionUrl;
	}

	@Override
	public void onReadUserDoSuccess(Response_7001 response) {
		// A null response fails both checks and ends in the else branch with no effect, so only a
		// non-null reply can open the login screen.
		if (response != null && response.resultState == NdDataConst.RESULT_NEED_LOGIN) {
			Intent intent = new Intent(
					context,
					UserLoginActivity.class);
			context.startActivity(intent);
		} else {
			if (response != null) {
				// Without a count view nothing is redrawn, and the parameter parsing and event
				// dispatch below are skipped as well.
				if (response.actionNewStatus == 1 && countView != null) {
					activity.onUpVoteResult(upVoteView,
							voteLayout, countView, checked, enabled,
							actionUrl,
							response.actionNewCountString);
					// 对点赞的提交成功后更新状态
					Map<String, String> params = NetWriter.splitParameters(actionUrl);
					String actionId = params.get("actionid");
					CommentPopupHelper.updateAction(1, null, actionId);
					Bundle bundle = new Bundle();
					String commentId = params.get("commentid");
					// The commentid value is cut at its first comma, so "812,3" becomes "812". The
					// value must contain a comma, because indexOf returns -1 otherwise and
					// substring(0, -1) throws.
					commentId = commentId.substring(0, commentId.indexOf(","));
					bundle.putString(StyleKeys.COMMAND_ID, commentId);
					bundle.putString(StyleKeys.KEY_ACTION_ID, actionId);
					// The comment id is both the event key and the COMMAND_ID extra, so handlers
					// registered under that id receive the matching action id.
					EventBroker.getInstance().dispatch(commentId, bundle);
				}
			}
		}
	}

	/**
	 * Failed replies are ignored, and the vote widgets keep their current state.
	 */
	@Override
	public void onReadUserDoFail(Response_7001 response) {
	}
}
