package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.sensor.SkinManager;
import com.tormelin.signature.RequestSigner;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * 修改密码：原密码（自动生成的账号不需要）、新密码与确认。密码与登录一样经 RequestSigner.encrypt 加密后提交。
 * 启动参数：account（账号），isAutoAccount（是否自动生成的账号）。
 */
public class ResetPasswardActivity extends BaseActivity {
	/** 修改密码（账号接口，与登录 1002、注册 1003 同组） */
	private static final int ACT_RESET_PASSWORD = 1005;

	/**
	 * Null when the extra is missing; submit then sends an empty Account value.
	 */
	private String account;
	/**
	 * Set once in onCreate and read by both the layout and submit, so the hidden field and the
	 * empty Password value go together.
	 */
	private boolean autoAccount;
	private EditText oldInput;
	private EditText newInput;
	private EditText confirmInput;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = getIntent().getStringExtra(UserEditActivity.EXTRA_ACCOUNT);
		autoAccount = getIntent().getBooleanExtra(UserEditActivity.EXTRA_AUTO_ACCOUNT, false);

		LinearLayout root = UserPageLayout.create(this, R.string.usergrade_reset_password);
		LinearLayout content = UserPageLayout.getContent(root);

		TextView accountView = new TextView(this);
		accountView.setId(R.id.tv_account);
		accountView.setText(account);
		content.addView(accountView);

		oldInput = addPasswordInput(content, R.string.usergrade_password_old);
		oldInput.setVisibility(autoAccount ? View.GONE : View.VISIBLE);
		newInput = addPasswordInput(content, R.string.usergrade_password_new);
		confirmInput = addPasswordInput(content, R.string.usergrade_password_confirm);

		confirmButton = new Button(this);
		confirmButton.setText(R.string.common_btn_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		content.addView(confirmButton);

		TextView forget = new TextView(this);
		forget.setId(R.id.forget_ps);
		forget.setText(R.string.usergrade_password_forget);
		content.addView(forget);

		setContentView(root);
		SkinManager.getInstance().applySkin(this, false);
	}

	/**
	 * Adds one single-line, masked password field spanning the content width and returns it so the
	 * caller can keep a reference.
	 */
	private EditText addPasswordInput(LinearLayout content, int hintId) {
		EditText input = new EditText(this);
		input.setSingleLine(true);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setHint(hintId);
		content.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return input;
	}

	private void submit() {
		final String oldPassword = oldInput.getText().toString();
		final String newPassword = newInput.getText().toString();
		// The old password is required only for normal accounts, while a new password is always
		// required; e.g. an auto account with an empty new password is rejected.
		if ((!autoAccount && TextUtils.isEmpty(oldPassword)) || TextUtils.isEmpty(newPassword)) {
			ToastUtil.show(R.string.usergrade_edit_null_alert);
			return;
		}
		// The confirmation must match exactly with no trimming, so a trailing space counts as a
		// difference.
		if (!newPassword.equals(confirmInput.getText().toString())) {
			ToastUtil.show(R.string.usergrade_password_mismatch);
			return;
		}
		ClickGuard.hideKeyboard(newInput);
		confirmButton.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProtocolData.BaseResponse result = null;
				// Any exception from encryption or the request leaves result null, which the UI
				// step reports with the generic failure text.
				try {
					NetWriter writer = new NetWriter();
					writer.append("Account", account == null ? "" : account);
					writer.append("Password", autoAccount ? "" : RequestSigner.encrypt(oldPassword));
					writer.append("NewPassword", RequestSigner.encrypt(newPassword));
					result = new NetRequest().pullSync(NetRequest.RequestType.ACT, ACT_RESET_PASSWORD,
							writer.url(ACT_RESET_PASSWORD), ProtocolData.BaseResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ProtocolData.BaseResponse response = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						confirmButton.setEnabled(true);
						if (response != null && response.resultState == NdDataConst.RESULT_OK) {
							ToastUtil.show(R.string.usergrade_password_done);
							setResult(RESULT_OK);
							finish();
						} else if (response != null && !TextUtils.isEmpty(response.errMsg)) {
							ToastUtil.show(response.errMsg);
						} else {
							ToastUtil.show(R.string.usergrade_edit_fail);
						}
					}
				});
			}
		}, "ResetPassword").start();
	}
}
