/*
 * Takes payment result messages, keeps each message's string payload in the static
 * Result.rawResult and, for PAY_RESULT_WHAT, toasts Result.getResult().
 */
package com.tormelin.recharge.alipay;

import android.os.Handler;
import android.os.Message;

import com.tormelin.common.ToastUtil;

class PayResultHandler extends Handler {
	final AlipayPayHelper owner;
	
	PayResultHandler(AlipayPayHelper owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Runs before the switch, so a message with any what value replaces the stored result.
		Result.rawResult = (String) msg.obj;
		switch (msg.what) {
		case AlipayPayHelper.PAY_RESULT_WHAT:
			ToastUtil.showToastText(Result.getResult());
			break;
		default:
			break;
		}
	}
}
