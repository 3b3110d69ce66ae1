/*
 * Runs ListenOnlineLoadThread's result on the handler's thread. For every message it first hides
 * the waiting dialog and releases the click guard. It then forwards a loaded Intent to uiHandler,
 * keeps the purchase url for a paid chapter, or shows a toast on failure.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.fenlevel.swreader.R;

/**
 * ListenOnlineLoadThread 的结果：关闭等待框，成功时交给 uiHandler 打开章节
 */
class ListenOnlineLoadHandler extends Handler {
	final ListenOnlineNdAction action;

	ListenOnlineLoadHandler(ListenOnlineNdAction action) {
		this.action = action;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = action.getActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).hideWaiting();
		}
		// The busy flag is released for every outcome, including codes this switch does not know.
		ClickGuard.setBusy(false);
		switch (msg.what) {
		case 0:
			action.pending = false;
			action.pendingUrl = null;
			// Sends 3 when the current activity is ROChapterActivity, so the Intent is returned as
			// that screen's result; otherwise sends 2, which starts the reader. The pending
			// purchase is cleared first so an earlier url does not linger.
			action.uiHandler.sendMessage(action.uiHandler.obtainMessage(
					activity instanceof ROChapterActivity ? 3 : 2, msg.obj));
			break;
		case 1:
			ToastUtil.show(R.string.toast_msg_download_index_fail);
			break;
		case 2:
			// 收费章节尚未购买：记下购买地址，不打开
			action.pending = true;
			action.pendingUrl = (String) msg.obj;
			ToastUtil.show(R.string.purchase_tip);
			break;
		case 3:
			ToastUtil.show(R.string.network_error);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
