/*
 * Sends the SMS named by the "phone" and "conent" parameters for the "paysmssend" action,
 * registering a ReloadTask receiver for the sent broadcast first. Both paths go through
 * handleAction; the asynchronous one passes no WebView or handler.
 */
package com.tormelin.zone.ndaction;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ReceiverRegistry;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

import java.util.List;

/**
 * <p>
 * ndaction:paysmssend
 * </p>
 * 
 */
public class PaySmsSendNdAction extends ActionUrlParser {

	@Override
	protected int handleAction(WebView holder, ActionUrlParser.ActionParams mysParams, NdActionHandler handler) {
		
		super.handleAction(holder,mysParams,handler);
		
		if(mysParams!=null) {
			String phoneno = mysParams.getParameter("phone");
			String conent = mysParams.getParameter("conent");
			// An empty or missing phone number shows a hint toast, and nothing is sent.
			if (!TextUtils.isEmpty(phoneno)) {// 号码不为空的情况
				try {
					// The receiver is registered before sending so the sent-status broadcast fired
					// through pendingIntent has a listener waiting.
					ReceiverRegistry.getInstance().register("com.tormelin.actionSmsSend", new ReloadTask(this, mysParams, holder));
					Intent intent = new Intent("com.tormelin.actionSmsSend");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
					SmsManager smsManager = SmsManager.getDefault();
					// Empty content is sent as one message with "" as text. Longer text is split
					// by divideMessage, and each part is sent separately with the same
					// PendingIntent.
					if (TextUtils.isEmpty(conent)) {
						smsManager.sendTextMessage(phoneno, null, nullToEmpty(conent), pendingIntent, null);
					} else {
						List<String> msgList = smsManager.divideMessage(conent);
						if (null != msgList && !msgList.isEmpty()) {
							for (String msg : msgList) {
								smsManager.sendTextMessage(phoneno, null, nullToEmpty(msg), pendingIntent, null);
							}
						}
					}
				} catch (Exception ex) {
					Logger.error(ex);
					ToastUtil.show(R.string.nd_smsrecharge_exception);
				}
			} else { // 号码为空的情况
				ToastUtil.show(R.string.phone_blank_hint);
			}
		}
		
		return 0;
	}
	
	@Override
    protected int handleAsync(ActionUrlParser.ActionParams params,  NdActionHandler handler, boolean autoPlay) {
	    super.handleAsync(params, handler, autoPlay);
        return handleAction(null, params, null);
    }

	@Override
	public String getActionName() {
		
		return "paysmssend";
	}

	private String nullToEmpty(String str) {
		return (null == str) ? "" : str;
	}
}
