/*
 * Receives the raw reply of a voiceprint query and parses it through the owning VoiceprintManager.
 * A parsed list is stored in the manager's cache under the queried id and passed to the callback;
 * a parse failure or a session error goes to the callback's onError instead.
 */
package com.iflytek.cloud.speech;

import android.os.Bundle;

import com.iflytek.cloud.speech.VoiceprintManager.VoiceprintCallback;
import com.iflytek.cloud.speech.VoiceprintManager.VoiceprintResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 声纹查询回调监听类
 * 
 *
 */
class DataListener implements SpeechListener {

	private final VoiceprintCallback callback;
	final VoiceprintManager owner;
	private final String sessionId;
	
	DataListener(VoiceprintManager owner, String sessionId, VoiceprintCallback callback) {
		this.owner=owner;
		this.sessionId = sessionId;
		this.callback = callback;
	}

	@Override
	public void onData(byte[] data) {
		// The cache map is created here, the first time any query reply arrives.
		if (owner.cache == null)
			owner.cache = new HashMap<String, ArrayList<VoiceprintResult>>();

		ArrayList<VoiceprintResult> ret = owner.parseResults(data, sessionId);
		if (ret != null) {
			owner.cache.put(sessionId, ret);
			if (callback != null)
				callback.onResult(ret);
		} else {
			if (callback != null)
				callback.onError(new SpeechError(10,30000));
		}
	}

	@Override
	public void onEnd(SpeechError error) {
		if (error != null && callback != null)
			callback.onError(error);
	}

	@Override
	public void onEvent(int eventType, Bundle bundle) {

	}

}
