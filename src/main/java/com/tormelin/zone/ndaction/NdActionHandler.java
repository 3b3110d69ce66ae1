/*
 * Lets a page learn that an action has begun. An action sends MSG_ACTION_STARTED
 * (ReadOnlineNdAction does so before its load starts), and handleMessage then calls the callback
 * set through setCallback.
 */
package com.tormelin.zone.ndaction;

import android.os.Handler;
import android.os.Message;

/**
 * 页面交给ndaction动作的Handler：动作开始执行（消息3102）时通知页面设置的回调
 */
public class NdActionHandler extends Handler {

	/** 动作已开始执行，页面可以结束等待状态 */
	public static final int MSG_ACTION_STARTED = 3102;

	/**
	 * 页面的回调
	 */
	public static abstract class Callback {
		public abstract void onAction();
	}

	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_ACTION_STARTED) {
			// With no callback set, the message is consumed without effect.
			if (callback != null) {
				callback.onAction();
			}
		} else {
			super.handleMessage(msg);
		}
	}
}
