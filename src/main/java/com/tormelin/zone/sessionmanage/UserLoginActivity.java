/*
 * Login screen. It fills the account field from the current session and logs in with the typed
 * account and password through LoginTask. Tapping register starts the new-account flow through
 * Fetch91IdTask. The register screen can come back through onActivityResult with account and
 * password extras, which are filled in and used to log in, and loginAfterRegister starts a login
 * with a session built elsewhere. Every login goes through startLogin, which hands this screen's
 * starting Intent to LoginTask.
 */
package com.tormelin.zone.sessionmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.zone.sessionmanage.login.Fetch91IdTask;
import com.tormelin.zone.sessionmanage.login.LoginTask;
import com.fenlevel.swreader.R;

/**
 * 登录页：账号密码登录；没有账号时申请新账号并转到注册页。
 * 登录成功后 LoginTask 关闭本页，结果为调用方传入的 Intent。
 */
public class UserLoginActivity extends BaseActivity {

	/** 注册页（申请账号后打开）的请求码，与 Fetch91IdTask 一致 */
	public static final int REQUEST_REGISTER = 1;

	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_user_login);

		accountEdit = (EditText) findViewById(R.id.login_account);
		passwordEdit = (EditText) findViewById(R.id.login_password);

		SessionCallback session = SessionManager.getSession();
		// A guest session has an empty account, so the field is prefilled only after an account
		// login.
		if (session != null && !TextUtils.isEmpty(session.getAccount()) && accountEdit != null) {
			accountEdit.setText(session.getAccount());
		}

		View login = findViewById(R.id.login);
		if (login != null) {
			login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					login();
				}
			});
		}
		View register = findViewById(R.id.register);
		if (register != null) {
			register.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Requesting the account and opening the register screen are left to
					// Fetch91IdTask, which gets this activity.
					new Fetch91IdTask(UserLoginActivity.this, true, true).execute();
				}
			});
		}
		View back = findViewById(R.id.common_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/** 用输入的账号密码登录 */
	void login() {
		// Only the account is trimmed; the password is sent as typed, spaces included.
		String account = accountEdit != null ? accountEdit.getText().toString().trim() : "";
		String password = passwordEdit != null ? passwordEdit.getText().toString() : "";
		// Empty input shows the login-failed message and sends nothing.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.session_message_loginFail, Toast.LENGTH_SHORT).show();
			return;
		}
		startLogin(new SessionCallback(SessionCallback.LOGIN_TYPE_ACCOUNT, account, password));
	}

	/** 注册成功后用新账号登录 */
	public void loginAfterRegister(SessionCallback session) {
		startLogin(session);
	}

	private void startLogin(SessionCallback session) {
		// The Intent that started this screen is handed to LoginTask.
		LoginTask.create(this, true, session, getIntent(), null, true).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册页没有直接登录时带回账号和密码
		if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK && data != null) {
			// GetResult holds the account and GetPassword the password, the keys the register flow
			// returns.
			String account = data.getStringExtra("GetResult");
			String password = data.getStringExtra("GetPassword");
			// Fields are filled even when no login starts, so the user can correct them and retry
			// by hand.
			if (accountEdit != null) {
				accountEdit.setText(account);
			}
			if (passwordEdit != null) {
				passwordEdit.setText(password);
			}
			// Login starts on its own only when both values are non-empty.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				startLogin(new SessionCallback(SessionCallback.LOGIN_TYPE_ACCOUNT, account, password));
			}
		}
	}
}
