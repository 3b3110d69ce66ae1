/*
 * Carries out a readuserdo link. It reads the target URL and an action type from the params, then
 * either opens an input screen (reply, reward or monthly-ticket vote) or posts the action at once
 * as a 7001 request. The listener from setListener is captured when the screen opens or the
 * request is sent, so it has to be set before the action runs. Input screens report back through
 * EventBroker under a key per screen, and direct posts report through the network callback. Every
 * path that passes the checks sends a started message to the handler.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.ReWardActivity;
import com.tormelin.bookread.text.ReplyCommentActivity;
import com.tormelin.bookread.text.TicketActivity;
import com.tormelin.common.EventBroker;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataConst.FrameUserDoType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.StringUtils;
import com.fenlevel.swreader.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * ndaction:readuserdo(链接,类型)：用户对评论、书籍的操作（点赞、鲜花、回复、打赏...）。
 * 回复、打赏和月票（actionid=40012）打开对应的输入界面，其余直接以7001请求提交；结果交给NdActionResultListener。
 */
public class ReaduserdoNdAction extends ActionUrlParser {

	/**
	 * Receives the outcome of an action. On failure the response is either the server's own reply
	 * or one built by failure() with resultState -1.
	 */
	public interface NdActionResultListener {
		void onReadUserDoSuccess(ProtocolData.Response_7001 response);

		void onReadUserDoFail(ProtocolData.Response_7001 response);
	}

	private NdActionResultListener listener;

	public void setListener(NdActionResultListener listener) {
		this.listener = listener;
	}

	@Override
	public String getActionName() {
		return "readuserdo";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		// A WebView link takes the same path as an asynchronous one, and the WebView itself is not
		// used.
		return handleAsync(params, handler, true);
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		if (params == null) {
			return -1;
		}
		String url = params.getParameter("readuserdo_url");
		if (TextUtils.isEmpty(url)) {
			return -1;
		}
		// A missing or non-numeric type parses to 0 before toFrameUserDoType. Any type not listed
		// below goes to the direct post in default.
		FrameUserDoType type = FrameUserDoType.toFrameUserDoType(
				StringUtils.parseInt(params.getParameter("readuserdo_type"), 0));
		Activity activity = getActivity();
		switch (type) {
		case REVERT_COMMENT:
		case OUTER_COMMENT:
		case PYH_COMMENT: {
			// The input screens need an Activity to start from. Without one the action fails with
			// -1 and no key is registered.
			if (activity == null) {
				return -1;
			}
			// The key is registered before the screen starts, so it is already listening by the
			// time the screen can answer.
			registerResult("replay_comment_callback");
			Intent intent = new Intent(activity, ReplyCommentActivity.class);
			intent.putExtra(ReplyCommentActivity.EXTRA_ACTION_URL, url);
			// Here action_argument is passed as the user name. action_title and the PYH flag go
			// along for the PYH variant.
			intent.putExtra(ReplyCommentActivity.EXTRA_USERNAME, params.getParameter("action_argument"));
			intent.putExtra(ReplyCommentActivity.EXTRA_PYH_TITLE, params.getParameter("action_title"));
			intent.putExtra(ReplyCommentActivity.EXTRA_PYH_TAG, type == FrameUserDoType.PYH_COMMENT);
			activity.startActivity(intent);
			break;
		}
		case REWARD_COMMENT:
		case PYH_REWARD: {
			if (activity == null) {
				return -1;
			}
			// This is a plain substring test, so the id may appear anywhere in the URL.
			if (url.indexOf("actionid=40012") != -1) {
				// a monthly-ticket link: the vote screen, which answers as ticket_callback
				registerResult("ticket_callback");
				activity.startActivity(new Intent(activity, TicketActivity.class).putExtra(TicketActivity.EXTRA_ACTION_URL, url));
				break;
			}
			registerResult("reward_callback");
			Intent intent = new Intent(activity, ReWardActivity.class);
			intent.putExtra(ReWardActivity.EXTRA_ACTION_URL, url);
			// Here action_argument is a resource type. A missing or non-numeric value gives -1.
			intent.putExtra(ReWardActivity.EXTRA_RES_TYPE,
					StringUtils.parseInt(params.getParameter("action_argument"), -1));
			intent.putExtra(ReWardActivity.EXTRA_PYH_TITLE, params.getParameter("action_title"));
			intent.putExtra(ReWardActivity.EXTRA_PYH_TAG, type == FrameUserDoType.PYH_REWARD);
			activity.startActivity(intent);
			break;
		}
		default:
			// Every other type is posted directly, with no screen. action_argument, if present,
			// becomes the request body.
			submit(url, params.getParameter("action_argument"));
			break;
		}
		if (handler != null) {
			handler.sendEmptyMessage(NdActionHandler.MSG_ACTION_STARTED);
		}
		return 0;
	}

	/**
	 * 输入界面提交成功后按key发回结果
	 */
	private void registerResult(final String key) {
		// The listener is read now, not when the callback fires, so a later setListener does not
		// redirect this result.
		final NdActionResultListener resultListener = listener;
		EventBroker.getInstance().register(key, new EventBroker.BundleCallback() {
			@Override
			public Object onResult(Bundle bundle) {
				// Unregistering on the first answer makes each registration one-shot. A later
				// answer under the same key reaches nothing unless the key is registered again.
				EventBroker.getInstance().unregister(key);
				Serializable data = bundle == null ? null : bundle.getSerializable("action_data");
				// a reward answers with its own reply: its state is what the page goes by
				if (data instanceof ProtocolData.BaseResponse && !(data instanceof ProtocolData.Response_7001)) {
					ProtocolData.Response_7001 result = ProtocolData.getInstance().new Response_7001();
					result.resultState = ((ProtocolData.BaseResponse) data).resultState;
					data = result;
				}
				// A null bundle, or data that is no response, reaches neither listener method,
				// success or fail.
				if (resultListener != null && data instanceof ProtocolData.Response_7001) {
					resultListener.onReadUserDoSuccess((ProtocolData.Response_7001) data);
				}
				return null;
			}
		});
	}

	/**
	 * 请求失败时交给监听者的结果
	 */
	private static ProtocolData.Response_7001 failure(String message) {
		// Builds a failure with resultState -1 and the same text in both errMsg and message, so
		// code reading either field sees it.
		ProtocolData.Response_7001 response = ProtocolData.getInstance().new Response_7001();
		response.resultState = -1;
		response.errMsg = message;
		response.message = message;
		return response;
	}

	private static String errorText() {
		// Falls back to empty text while the application context is not set.
		return ApplicationInit.appContext == null ? "" : ApplicationInit.appContext.getString(R.string.network_error);
	}

	/**
	 * 直接提交操作；附带的内容（反馈文字、原先的点赞状态等）以 content 参数POST提交
	 */
	private void submit(String url, String argument) {
		final NdActionResultListener resultListener = listener;
		// With no argument the body stays null. An argument such as "a b" is sent as content=a+b,
		// URL-encoded in UTF-8.
		byte[] body = null;
		if (!TextUtils.isEmpty(argument)) {
			try {
				body = ("content=" + URLEncoder.encode(argument, "UTF-8")).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				body = null;
			}
		}
		NetRequest request = new NetRequest();
		request.pull(NetRequest.RequestType.ACT, 7001, UrlUtils.processUrl(url), ProtocolData.Response_7001.class,
				null, null, new NetCallback<ProtocolData.Response_7001>() {
					@Override
					public void onPulled(int actionId, ProtocolData.Response_7001 result, NetRequest.PullTag tag) {
						if (resultListener == null) {
							return;
						}
						// RESULT_NEED_LOGIN counts as success, so the listener handles the login
						// case. Any other state, or a null result, goes to onReadUserDoFail.
						if (result != null && (result.resultState == NdDataConst.RESULT_OK || result.resultState == NdDataConst.RESULT_NEED_LOGIN)) {
							resultListener.onReadUserDoSuccess(result);
						} else {
							resultListener.onReadUserDoFail(result != null ? result : failure(errorText()));
						}
					}

					@Override
					public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
						if (resultListener != null) {
							resultListener.onReadUserDoFail(failure(errorText()));
						}
					}
				}, body);
	}
}
