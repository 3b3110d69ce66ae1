/*
 * Lets the user write a comment and posts it as action 7001 to the URL from the intent extra. The
 * send button runs submit, which checks the trimmed text, shows a waiting dialog and sends the
 * text as a form body. The network callback turns the reply into message 0 or 1 for the submit
 * handler, or opens the login screen when the server asks for a login. The back button hides the
 * keyboard and finishes. The request object is built on the first send, reused after that, and
 * released in onDestroy.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fenlevel.swreader.R;

import java.net.URLEncoder;

/**
 * 发表评论：extra "ndAction_url" 为提交地址（7001），内容以 content 参数提交。
 * 提交结果交给 CommentHandler（0 成功，1 失败），成功后由 CommentHandler2 关闭界面。
 */
public class CommentActivity extends BaseActivity {
	public static final String EXTRA_ACTION_URL = "ndAction_url";

	/**
	 * Counted in chars of the trimmed text, so 101 chars shows the max-length toast and nothing is
	 * sent.
	 */
	private static final int MAX_CONTENT_LENGTH = 100;

	EditText commentEdit;
	Handler uiHandler = new CommentHandler2(this);
	private final Handler submitHandler = new CommentHandler(this);
	private String actionUrl;
	private NetRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reply_comment);
		actionUrl = getIntent().getStringExtra(EXTRA_ACTION_URL);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.label_comment);
		commentEdit = (EditText) findViewById(R.id.editText_content);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickGuard.hideKeyboard(commentEdit);
				finish();
			}
		});
		findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 提交评论内容
	 */
	void submit() {
		String content = commentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(R.string.comment_content_hint, Gravity.CENTER, 0);
			return;
		}
		if (content.length() > MAX_CONTENT_LENGTH) {
			ToastUtil.show(R.string.comment_content_max_hint, Gravity.CENTER, 0);
			return;
		}
		// Without a URL nothing is sent: the submit handler gets failure message 1 at once, before
		// any waiting dialog shows.
		if (TextUtils.isEmpty(actionUrl)) {
			submitHandler.sendEmptyMessage(1);
			return;
		}
		showWaiting(false, 1, true);
		byte[] body = null;
		try {
			// The text is URL-encoded as UTF-8 into a content=... form body; if encoding throws,
			// body stays null and the request is still sent.
			body = ("content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (request == null) {
			request = new NetRequest();
		}
		request.pull(NetRequest.RequestType.ACT, 7001, UrlUtils.processUrl(actionUrl), ProtocolData.Response_7001.class,
				null, null, new NetCallback<ProtocolData.Response_7001>() {
					@Override
					public void onPulled(int actionId, ProtocolData.Response_7001 result, NetRequest.PullTag tag) {
						// On a need-login reply the waiting dialog is hidden and the login screen
						// opens over this one, which stays open with the typed text.
						if (result != null && result.resultState == NdDataConst.RESULT_NEED_LOGIN) {
							hideWaiting();
							startActivity(new Intent(CommentActivity.this, UserLoginActivity.class));
						} else if (result != null && result.resultState == NdDataConst.RESULT_OK) {
							submitHandler.sendMessage(Message.obtain(submitHandler, 0, result.message));
						} else {
							// A null reply also lands here, as failure message 1 with a null
							// object.
							submitHandler.sendMessage(Message.obtain(submitHandler, 1, result == null ? null : result.errMsg));
						}
					}

					@Override
					public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
						submitHandler.sendEmptyMessage(1);
					}
				}, body);
	}

	@Override
	protected void onDestroy() {
		if (request != null) {
			request.release();
		}
		super.onDestroy();
	}
}
