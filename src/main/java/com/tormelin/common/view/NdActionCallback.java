package com.tormelin.common.view;

import android.text.TextUtils;

import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/**
 * Result of a user action (readuserdo: up-vote, flowers, reply ...) started from a link in a web
 * page: the server's message is shown as a toast.
 */
class NdActionCallback implements ReaduserdoNdAction.NdActionResultListener {

	final SuperWebViewClient client;

	NdActionCallback(SuperWebViewClient client) {
		this.client = client;
	}

	@Override
	public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
		if (response != null && !TextUtils.isEmpty(response.message)) {
			ToastUtil.show(response.message);
		}
	}

	@Override
	public void onReadUserDoFail(ProtocolData.Response_7001 response) {
		if (response == null) {
			return;
		}
		String text = TextUtils.isEmpty(response.errMsg) ? response.message : response.errMsg;
		if (!TextUtils.isEmpty(text)) {
			ToastUtil.show(text);
		}
	}
}
