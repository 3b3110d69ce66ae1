/*
 * Sends a button URL either as an action request or as an image load, and wraps the outcome in an
 * INetResponse handed to the given INetCommand. A positive action id parsed from the URL selects
 * the network path. Otherwise the image loader is used, and nothing is sent when it is null. All
 * action requests from one loader share a single NetRequest, so release applies to every pending
 * action at once.
 */
package com.tormelin.zone.style.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.form.INetCommand;
import com.tormelin.zone.style.view.form.INetRequest;
import com.tormelin.zone.style.view.form.INetResponse;

/**
 * 模块里按钮用的加载器：带 ActionID 的地址按动作请求（应答为 Response_13008），
 * 其他地址按图片加载。结果在主线程交给 INetCommand。
 */
public class CommandLoader {

	private final ImageLoader imageLoader;
	private final NetRequest netRequest = new NetRequest();

	public CommandLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void request(String group, final String url, int defaultResId, final INetCommand command) {
		// An empty URL or a missing command ends the call with no callback at all.
		if (TextUtils.isEmpty(url) || command == null) {
			return;
		}
		final INetRequest req = new INetRequest() {
			public String getUrl() {
				return url;
			}
		};
		int actionId = StyleHelper.parseActionId(url);
		if (actionId > 0) {
			netRequest.pull(NetRequest.RequestType.ACT, actionId, url, ProtocolData.Response_13008.class, null, null,
					new NetCallback<ProtocolData.Response_13008>() {
						public void onPulled(int id, ProtocolData.Response_13008 result, NetRequest.PullTag tag) {
							// Success needs both a result and RESULT_OK, but the parsed result is
							// passed as back data even when its state is not OK.
							command.excuteCommand(req, new Response(result != null && result.resultState == NdDataConst.RESULT_OK,
									result, null));
						}

						public void onError(int id, int code, NetRequest.PullTag tag) {
							// A network error reaches the command as a failed response carrying
							// neither data nor a drawable.
							command.excuteCommand(req, new Response(false, null, null));
						}
					}, false);
		} else if (imageLoader != null) {
			imageLoader.pullDrawable(group, url, defaultResId, new ImageLoader.ImageLoadCallback() {
				public void onPulled(int code, Drawable drawable, String name) {
					// Only load code 0 counts as success, but whatever drawable the loader
					// returned is still passed on.
					command.excuteCommand(req, new Response(code == 0, null, drawable));
				}
			});
		}
	}

	/** 丢弃之后到达的动作应答 */
	public void release() {
		netRequest.release();
	}

	/**
	 * Holds the result that is passed on: action replies fill data, and image loads fill drawable.
	 */
	private static class Response implements INetResponse {
		private final boolean success;
		private final Object data;
		private final Drawable drawable;

		Response(boolean success, Object data, Drawable drawable) {
			this.success = success;
			this.data = data;
			this.drawable = drawable;
		}

		public boolean isSuccess() {
			return success;
		}

		public Object getBackData() {
			return data;
		}

		public Drawable getBackDrawable() {
			return drawable;
		}
	}
}
