/*
 * Shows the logged-in user's nickname and balance and, on confirm, posts action 7001 to the URL
 * from the intent extra. A user who is not logged in is sent to the login screen, and this screen
 * finishes before any view is built. The layout is built in code: a bar with back, title and
 * confirm, then a nickname line and a balance line. The reply either opens login, ends the screen
 * with RESULT_OK, or shows an error toast. The request is created on the first confirm, reused
 * after that, and released in onDestroy.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fenlevel.swreader.R;

/**
 * 催更：显示当前用户与余额，确认后提交 extra "ndAction_url"（7001）。没有登录时先登录。
 */
public class HastenActivity extends BaseActivity {
	public static final String EXTRA_ACTION_URL = "ndAction_url";

	private String actionUrl;
	private NetRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!SessionManager.isLoggedIn()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}
		actionUrl = getIntent().getStringExtra(EXTRA_ACTION_URL);
		// A null session still builds the screen, with an empty name and a balance of 0.
		SessionCallback session = SessionManager.getSession();
		int pad = ClickGuard.dpToPx(10f);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(pad, pad, pad, pad);
		TextView back = new TextView(this);
		back.setId(R.id.tv_back);
		back.setText(R.string.common_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back);
		TextView title = new TextView(this);
		title.setId(R.id.tv_title);
		title.setText(R.string.hasten_title);
		title.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 lets the title take all the width left between back and confirm,
		// centred there.
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		final TextView send = new TextView(this);
		send.setId(R.id.tv_send);
		send.setText(R.string.common_btn_confirm);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		bar.addView(send);
		root.addView(bar);

		TextView userName = new TextView(this);
		userName.setId(R.id.tv_userName);
		userName.setPadding(pad, pad, pad, 0);
		userName.setText(session == null ? "" : session.getNickName());
		root.addView(userName);
		TextView balance = new TextView(this);
		balance.setId(R.id.tv_balance);
		balance.setPadding(pad, pad, pad, pad);
		balance.setText(getString(R.string.hasten_balance, session == null ? 0 : session.getBalance()));
		root.addView(balance);
		setContentView(root);
	}

	void submit() {
		// Without a URL only the network error toast shows; no waiting dialog or request starts.
		if (TextUtils.isEmpty(actionUrl)) {
			ToastUtil.show(R.string.network_error);
			return;
		}
		showWaiting(false, 1, true);
		if (request == null) {
			request = new NetRequest();
		}
		request.pull(NetRequest.RequestType.ACT, 7001, UrlUtils.processUrl(actionUrl), ProtocolData.Response_7001.class,
				null, null, new NetCallback<ProtocolData.Response_7001>() {
					@Override
					public void onPulled(int actionId, ProtocolData.Response_7001 result, NetRequest.PullTag tag) {
						// The waiting dialog is hidden on every reply, so each branch below only
						// picks what follows.
						hideWaiting();
						// A state of 10003 opens the login screen; this screen is not finished, so
						// the user can confirm again after logging in.
						if (result != null && result.resultState == 10003) {
							startActivity(new Intent(HastenActivity.this, UserLoginActivity.class));
						} else if (result != null && result.resultState == 10000) {
							if (!TextUtils.isEmpty(result.message)) {
								ToastUtil.show(result.message);
							}
							// On state 10000 the server's message, if any, is toasted, then the
							// caller gets RESULT_OK.
							setResult(RESULT_OK);
							finish();
						} else {
							// Any other state, or a null reply, toasts the server's errMsg when
							// there is one, otherwise the network error text.
							ToastUtil.show(result != null && !TextUtils.isEmpty(result.errMsg) ? result.errMsg
									: getString(R.string.network_error));
						}
					}

					@Override
					public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
						hideWaiting();
						ToastUtil.show(R.string.network_error);
					}
				}, false);
	}

	@Override
	protected void onDestroy() {
		if (request != null) {
			request.release();
		}
		super.onDestroy();
	}
}
