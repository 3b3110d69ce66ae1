/*
 * Handles the "login" action: from a WebView it logs out any active session and opens
 * UserLoginActivity, and without one it only shows a toast for the current login state.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.common.ToastUtil;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fenlevel.swreader.R;

/**
 * 跳到登录页面。
 */
public class LoginNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		return "login";
	}
	

	@Override
	public int handleAction(WebView holder, ActionParams mysParams,
			NdActionHandler handler) {
		
		super.handleAction(holder, mysParams, handler);
		// A non-null WebView marks a real page click; the asynchronous path passes null and so
		// only reports status.
		if (holder != null) {
			// 先做注销，然后再走路登录页面。
			if (SessionManager.isLoggedIn()) {
				SessionManager.logout((SessionCallback)null);
			}
			Intent intent = new Intent(getActivity(), UserLoginActivity.class);
			// Request code 10 is how the calling activity's onActivityResult can recognize the
			// login result.
			getActivity().startActivityForResult(intent, 10);
		} else {
			if (SessionManager.isLoggedIn()) {
				ToastUtil.show(R.string.login_successed);
			} else {
				ToastUtil.show(R.string.login_again);
			}
		}
		return 0;
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		// 样式页等没有WebView的地方也按点击处理
		return handleAction(null, params, handler);
	}
}
