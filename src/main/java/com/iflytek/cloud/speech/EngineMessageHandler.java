/*
 * Runs on the looper it is given and turns the numbered messages posted by
 * TtsEngine.EngineCallback into calls on that callback's TtsListener: 1 error, 2 begin, 3 audio
 * data, 4 complete.
 */
package com.iflytek.cloud.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * 内部Handler实现，将合成回调切换到主线程。
 * 
 *
 */
class EngineMessageHandler extends Handler {
	final TtsEngine.EngineCallback owner;

	EngineMessageHandler(TtsEngine.EngineCallback owner, Looper looper) {

		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
	
		switch (msg.what) {
		// 出错
		case 1: {
			SpeechError error = (SpeechError) msg.obj;
			if (owner.listener != null)
				owner.listener.onEnd(error);
			break;
		}
		// 开始
		case 2:
			if (owner.listener != null)
				owner.listener.onBegin();
			break;
		// 合成数据回调
		case 3: {
			ArrayList<byte[]> dataBuffer = (ArrayList<byte[]>) msg.obj;
			if (owner.listener != null){
				// owner.percent is read when this message is handled, so it holds the latest value
				// stored by onBufferReceived, which may be newer than this buffer's.
				owner.listener.onBufferReceived(dataBuffer, owner.percent,
								msg.arg1,
								msg.arg2); // begin postion, end position
			}
			break;
		}
		// 结束
		case 4:
			if (owner.listener != null) {
				owner.listener.onComplete();
			}
		}
	}
}
