/*
 * Lets the user write a reply of at most 100 characters to a comment and post it to the action URL
 * passed in the intent. onCreate reads the extras, then initViews sets up hints, listeners and a
 * send button that starts disabled. submitComment validates the text, records the reply in
 * commentItem inside commentForm, encodes it as a form body, and sends request 7001, handing the
 * result to ReplyPullCallback. The back key, fling exit and the back button route through a
 * confirmation dialog whenever the field holds text.
 */
package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.http.ParamEncoder;
import com.tormelin.util.ClickGuard;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回复评论界面
 */
public class ReplyCommentActivity extends BaseActivity {
	public static final String EXTRA_ACTION_URL = "ndAction_url";
	public static final String EXTRA_USERNAME = "ndAction_username";
	public static final String EXTRA_REPLY_CALLBACK = "replay_comment_callback";
	public static final String EXTRA_PYH_TITLE = "pyh_title";// 品阅会
	public static final String EXTRA_PYH_TAG = "pyh_tag";// 品阅会

	private static final int DIALOG_CONFIRM = 0;
	private static final int DIALOG_CANCEL = 1;
	static final int MSG_FINISH = 2;
	/**
	 * The limit covers the reply prefix as well. For example, an 8-character prefix plus 95 typed
	 * characters gives 103, which is rejected.
	 */
	private static final int MAX_CONTENT_LENGTH = 100;

	private String actionUrl;

	private String replyToUser;
	private String pyhTitle;
	boolean pyhFlag = false;
	// View
	View rootView;

	// Data
	ProtocolData.PortalForm commentForm = ProtocolData.getInstance().new PortalForm();
	private ProtocolData.PortalItem_Style9_Child commentItem = ProtocolData.getInstance().new PortalItem_Style9_Child();

	// Handlers
	Handler submitHandler = new ReplyResultHandler(this);
	Handler finishHandler = new FinishHandler2(this);

	/*
	 * ===========================================================
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reply_comment);
		readIntent();
		initViews();
	}

	@Override
	public boolean isNeedExcuteFlingExit() {
		// Returning false blocks the fling exit and shows the confirm dialog instead, whenever the
		// field holds text.
		final String content = ((EditText) findViewById(R.id.editText_content)).getText()
				.toString();
		if (!StringUtil2.isEmpty(content)) {
			showDialog(DIALOG_CONFIRM);
			return false;
		} else {
			return true;
		}
	}

	/*
	 * ===========================================================
	 */
	/**
	 * 读取数据
	 */
	private void readIntent() {
		Intent intent = getIntent();
		actionUrl = intent.getStringExtra(EXTRA_ACTION_URL);
		replyToUser = intent.getStringExtra(EXTRA_USERNAME);
		pyhTitle = intent.getStringExtra(EXTRA_PYH_TITLE);
		pyhFlag = intent.getBooleanExtra(EXTRA_PYH_TAG, false);
	}

	/*
	 * ===========================================================
	 */
	/**
	 * 初始化界面
	 */
	private void initViews() {
		rootView = findViewById(R.id.reply_comment_main);
		findViewById(R.id.tv_back).setOnClickListener(new SendClickListener(this));
		findViewById(R.id.tv_send).setEnabled(false);
		findViewById(R.id.tv_send).setOnClickListener(// 发表
				new NetCheckClickListener(this));
		
		EditText et = (EditText) findViewById(R.id.editText_content);
		if(pyhFlag){
			et.setHint(R.string.comment_content_hint);
			((TextView) findViewById(R.id.tv_title)).setText(R.string.label_reply_comment_pyh);
		}
		if (!TextUtils.isEmpty(replyToUser)) {
			// replyToUser now holds the full prefix, which is both the hint and the text that
			// submitComment prepends.
			replyToUser = getResources().getString(R.string.user_do_reply) + replyToUser + ": ";
			et.setHint(replyToUser);
		}
		et.setOnFocusChangeListener(new FocusHideListener(this));
		et.addTextChangedListener(new ContentTextWatcher(this));
		// Focus moves to the send button, so the text field is not focused when the screen opens.
		et.clearFocus();
		findViewById(R.id.tv_send).requestFocus();
	}

	final void submitComment() {
		// The field is disabled during validation and re-enabled on each early return and after
		// the request is issued.
		findViewById(R.id.editText_content).setEnabled(false);
		if (!isWaiting()) {
			showWaiting(false, 1, true);
		}
		String content = ((EditText) rootView.findViewById(R.id.editText_content)).getText()
				.toString();
		if (!TextUtils.isEmpty(replyToUser)) {
			content = replyToUser + content;
		}
		// Once a prefix is prepended, the content is never blank, so this branch is reached only
		// when no user name was passed.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			// 内容为空
			if(pyhFlag){
				ToastUtil.show(R.string.comment_content_min_hint, Gravity.CENTER, 0);
			}else{
				ToastUtil.show(R.string.reply_comment_content_empty, Gravity.CENTER, 0);
			}
			hideWaiting();
			findViewById(R.id.editText_content).setEnabled(true);
			return;
		}
		if (content.length() > MAX_CONTENT_LENGTH) {
			// 大于100
			ToastUtil.show(R.string.comment_content_max_hint, Gravity.CENTER, 0);
			hideWaiting();
			findViewById(R.id.editText_content).setEnabled(true);
			return;
		}
		// Query parameters of actionUrl; commentID is null if the URL has no commentid parameter.
		HashMap<String, String> urlParam = NetWriter.splitParameters(actionUrl);
		commentItem.commentID = urlParam.get("commentid");
		String userName = "";
		if (SessionManager.getCurrentUser() != null) {
			userName = SessionManager.getCurrentUser().getUserName();
		}
		commentItem.userName = userName;
		commentItem.content = content;
		// The stored reply links back to the same action URL, wrapped in a readuserdo action with
		// argument 12.
		commentItem.replyHref = "ndaction:readuserdo(" + actionUrl + ",12)";
		commentForm.dataItemList = new ArrayList<>();
		commentForm.dataItemList.add(commentItem);
		// 参数
		byte[] requestBody = null;
		try {
			if(!TextUtils.isEmpty(pyhTitle)){
				requestBody = ParamEncoder.encode(new ParamEncoder.Param("content", URLEncoder.encode(content)),new ParamEncoder.Param("title", URLEncoder.encode(pyhTitle)));
			}else{
				requestBody = ParamEncoder.encode(new ParamEncoder.Param("content", URLEncoder.encode(content)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The raw actionUrl is processed for sending, while urlParam still comes from the
		// unprocessed URL.
		String finalUrl = UrlUtils.processUrl(actionUrl);
		NetRequest netRequest = new NetRequest();
		netRequest.pull(NetRequest.RequestType.ACT, 7001, finalUrl,
				ProtocolData.Response_7001.class, null,
				null, new ReplyPullCallback(this, urlParam), requestBody);
		// Re-enabled as soon as the request is started, not when it completes.
		findViewById(R.id.editText_content).setEnabled(true);
	}

	/*
	 * ===========================================================
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is always consumed, so leaving goes through confirmExit.
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * With text present the confirm dialog is shown. Otherwise the keyboard is hidden and the
	 * screen finishes 200 ms later; MSG_FINISH is the message code.
	 */
	final void confirmExit() {
		final String content = ((EditText) findViewById(R.id.editText_content)).getText()
				.toString();
		if (!StringUtil2.isEmpty(content)) {
			showDialog(DIALOG_CONFIRM);
		} else {
			ClickGuard.hideKeyboard(rootView);
			finishHandler.sendEmptyMessageDelayed(MSG_FINISH, 200);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
			// The same exit confirmation is built for every dialog id; pyhFlag picks only the
			// message text.
			ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(this)
					.setTitle(R.string.hite_humoral);
			if(pyhFlag){
				builder.setMessage(R.string.comment_content_back);
			}else{
				builder.setMessage(R.string.reply_content_back);
			}
			builder.setPositiveButton(R.string.common_btn_confirm, new ExitDialogOkListener(this))
					.setNegativeButton(R.string.cancel, new ExitDialogCancelListener(this));
			return builder.create();
	}

}
