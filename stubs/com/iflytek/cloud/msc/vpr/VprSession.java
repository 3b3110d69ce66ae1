// Stand-in for the speech SDK's voiceprint session (com.iflytek.cloud.msc.vpr.VprSession): the
// vendor's cloud is not reachable, so each train or verify ends with an error.
package com.iflytek.cloud.msc.vpr;

import android.content.Context;

import com.iflytek.cloud.msc.module.SpeechSession;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.VerifyListener;

public class VprSession extends SpeechSession {
	private VerifyListener listener;

	public VprSession(Context context) {
	}

	public void start(String vpid, String action, String params, VerifyListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.onError(null, new SpeechError(19, 30000));
		}
	}

	public void stop() {
		listener = null;
	}

	@Override
	public void cancel() {
		if (listener != null) {
			listener.onCancel();
			listener = null;
		}
	}
}
