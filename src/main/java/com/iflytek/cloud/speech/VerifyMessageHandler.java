/*
 * Delivers voiceprint events posted by VoiceprintManager.VerifyForwarder to its VerifyListener on
 * the given looper, by message codes 0 to 5.
 */
package com.iflytek.cloud.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class VerifyMessageHandler extends Handler {
	final VoiceprintManager.VerifyForwarder owner;
	
	VerifyMessageHandler(VoiceprintManager.VerifyForwarder owner, Looper looper) {
		
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		
		if (owner.listener == null) {
			return;
		}
		switch (msg.what) {
		// 出错
		case 0:
			SpeechError error = (SpeechError) msg.obj;
			// The result is read from the forwarder's field when the message is handled, not
			// carried in the message, so it is the latest value the forwarder stored.
			owner.listener.onError(owner.result, error);

			break;
		case 1:
			byte[] d = (byte[]) msg.obj;
			owner.listener.onData(d);

			break;
		// 开始
		case 2:
			owner.listener.onBegin();

			break;
		// 结束
		case 3:

			owner.listener.onEndOfSpeech();
			break;
		// 返回
		case 4:
			owner.listener.onResult(owner.result);

			break;
		// 取消
		case 5:
			owner.listener.onCancel();
			break;
		default:
			break;
		}

		super.handleMessage(msg);
	}
}
