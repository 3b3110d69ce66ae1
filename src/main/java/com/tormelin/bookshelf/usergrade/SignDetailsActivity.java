/*
 * Shows today's check-in state and a check-in button. updateState derives the state from
 * NdDataHelper.needSignIn and hides the button once checked in; a tap checks in at once or, for
 * logged-out users, opens the login page, and onActivityResult checks in automatically after a
 * successful login. signIn fetches the result on a worker thread and applies it on the UI thread.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fenlevel.swreader.R;

/**
 * 每日签到：今天已签到时显示签到结果，否则可签到（未登录时先登录）
 */
public class SignDetailsActivity extends BaseActivity {
	private static final int REQUEST_LOGIN = 1100;

	private TextView stateText;
	private Button signButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = UserPageLayout.create(this, R.string.comment_sign);
		LinearLayout content = UserPageLayout.getContent(root);

		stateText = new TextView(this);
		stateText.setId(R.id.tv_sign);
		stateText.setTextSize(16);
		content.addView(stateText);

		signButton = new Button(this);
		signButton.setId(R.id.btn_sign);
		signButton.setText(R.string.comment_sign);
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SessionManager.isLoggedIn()) {
					signIn();
				} else {
					startActivityForResult(new Intent(SignDetailsActivity.this, UserLoginActivity.class),
							REQUEST_LOGIN);
				}
			}
		});
		content.addView(signButton);

		setContentView(root);
		SkinManager.getInstance().applySkin(this, false);
		updateState(null);
	}

	/**
	 * A non-empty reward text takes precedence over the default state text; button visibility
	 * depends only on needSignIn.
	 */
	private void updateState(String reward) {
		boolean signed = !NdDataHelper.needSignIn();
		if (!TextUtils.isEmpty(reward)) {
			stateText.setText(reward);
		} else {
			stateText.setText(signed ? R.string.sign_done_today : R.string.comment_login);
		}
		signButton.setVisibility(signed ? View.GONE : View.VISIBLE);
	}

	private void signIn() {
		// Disabled during the request to prevent duplicate check-ins, and re-enabled in both
		// outcomes.
		signButton.setEnabled(false);
		stateText.setText(R.string.comment_signing);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a network the request is skipped and the null response takes the error
				// branch.
				final ProtocolData.BaseResponse response = DownloadHelper.isNetworkAvailable()
						? NdDataHelper.getSignData() : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						signButton.setEnabled(true);
						// Both 10000 and 10001 take the success path; the server's errMsg is then
						// shown as the result text and RESULT_OK is set for the caller.
						if (response != null && (response.resultState == 10000 || response.resultState == 10001)) {
							NdDataHelper.setLastSignTime(System.currentTimeMillis());
							setResult(RESULT_OK);
							updateState(response.errMsg);
						} else {
							ToastUtil.show(R.string.comment_sign_network_error);
							updateState(null);
						}
					}
				});
			}
		}, "SignIn").start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from login without being logged in does nothing; the user can tap again.
		if (requestCode == REQUEST_LOGIN && SessionManager.isLoggedIn()) {
			signIn();
		}
	}
}
