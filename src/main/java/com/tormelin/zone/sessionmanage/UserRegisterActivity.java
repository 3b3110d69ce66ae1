/*
 * Register screen for an account obtained earlier. It shows the account from the starting Intent,
 * takes a password and runs RegisterTask, passing on whether to log in right after.
 * loginAfterRegister then runs LoginTask with the new session.
 */
package com.tormelin.zone.sessionmanage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.zone.sessionmanage.login.Fetch91IdTask;
import com.tormelin.zone.sessionmanage.login.LoginTask;
import com.tormelin.zone.sessionmanage.login.RegisterTask;
import com.fenlevel.swreader.R;

/**
 * 注册页：显示申请到的账号（extra "GetResult"），设密码后注册。
 * extra "loginAtRegister" 为 true 时注册后直接登录，否则把账号密码作为结果带回。
 */
public class UserRegisterActivity extends BaseActivity {

	private String account;
	private boolean loginAtRegister;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_user_register);

		account = getIntent().getStringExtra("GetResult");
		// A missing extra reads as false.
		loginAtRegister = getIntent().getBooleanExtra(Fetch91IdTask.loginAtRegisterKey, false);

		TextView accountView = (TextView) findViewById(R.id.register_account);
		if (accountView != null) {
			accountView.setText(account);
		}
		passwordEdit = (EditText) findViewById(R.id.register_password);

		View register = findViewById(R.id.register);
		if (register != null) {
			register.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					register();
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

	void register() {
		String password = passwordEdit != null ? passwordEdit.getText().toString() : "";
		// Also fails when the starting Intent carried no account, since nothing is typed into that
		// field.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.session_message_registerSFail, Toast.LENGTH_SHORT).show();
			return;
		}
		// The password only has to be non-empty here. The account, password and loginAtRegister
		// flag go to RegisterTask.
		new RegisterTask(this, true, account, password, loginAtRegister, true).execute();
	}

	/** RegisterTask 注册成功后调用：用新账号登录，成功后关闭本页和登录页 */
	public void loginAfterRegister(SessionCallback session) {
		// Unlike the login screen, no result Intent is handed to LoginTask.
		LoginTask.create(this, true, session, null, null, true).execute();
	}
}
