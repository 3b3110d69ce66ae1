/*
 * Lets the user enter an email address, checks its format locally, then submits it on a background
 * thread as the email field of action 30011. Back on the UI thread the response either ends the
 * page with RESULT_OK and the address under UserEditActivity.EXTRA_EMAIL, or shows the server's
 * errMsg or a generic failure toast.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.sensor.SkinManager;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * 绑定邮箱：以修改用户信息（30011）提交邮箱，成功后返回 RESULT_OK 与新邮箱（eMail）
 */
public class MailBindingActivity extends BaseActivity {
	private static final int ACT_UPDATE_USER_INFO = 30011;

	private EditText mailInput;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = UserPageLayout.create(this, R.string.usergrade_mail_binding);
		LinearLayout content = UserPageLayout.getContent(root);

		mailInput = new EditText(this);
		mailInput.setId(R.id.tv_email);
		mailInput.setSingleLine(true);
		mailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mailInput.setHint(R.string.usergrade_edit_none_email);
		// Prefilled only with a real address; an empty extra or the placeholder text leaves the
		// field blank so the hint shows.
		String current = getIntent().getStringExtra(UserEditActivity.EXTRA_EMAIL);
		// the profile shows a placeholder text while no mail is bound
		if (!TextUtils.isEmpty(current) && !current.equals(getString(R.string.usergrade_edit_none_email))) {
			mailInput.setText(current);
		}
		content.addView(mailInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		confirmButton = new Button(this);
		confirmButton.setText(R.string.common_btn_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		content.addView(confirmButton);

		setContentView(root);
		SkinManager.getInstance().applySkin(this, false);
	}

	private void submit() {
		final String mail = mailInput.getText().toString().trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
			ToastUtil.show(R.string.usergrade_mail_invalid);
			return;
		}
		ClickGuard.hideKeyboard(mailInput);
		// Disabled while the request runs so repeated taps cannot send duplicate submissions;
		// every outcome re-enables it on the UI thread.
		confirmButton.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetWriter writer = new NetWriter();
				writer.append("email", mail);
				// pullSync blocks, which is why it runs on this worker thread rather than inside
				// onClick.
				final ProtocolData.BaseResponse response = new NetRequest().pullSync(NetRequest.RequestType.ACT,
						ACT_UPDATE_USER_INFO, writer.url(ACT_UPDATE_USER_INFO), ProtocolData.BaseResponse.class);
				// Views and activity results are touched only on the UI thread, so the outcome is
				// handed back through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						confirmButton.setEnabled(true);
						if (response != null && response.resultState == NdDataConst.RESULT_OK) {
							Intent data = new Intent();
							data.putExtra(UserEditActivity.EXTRA_EMAIL, mail);
							setResult(RESULT_OK, data);
							finish();
						} else if (response != null && !TextUtils.isEmpty(response.errMsg)) {
							ToastUtil.show(response.errMsg);
						} else {
							ToastUtil.show(R.string.usergrade_edit_fail);
						}
					}
				});
			}
		}, "MailBinding").start();
	}
}
