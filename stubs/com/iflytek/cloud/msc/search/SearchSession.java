// Stand-in for the speech SDK's search session (com.iflytek.cloud.msc.search.SearchSession): the
// vendor's cloud is not reachable, so each search ends with an error.
package com.iflytek.cloud.msc.search;

import android.content.Context;

import com.iflytek.cloud.msc.module.SpeechSession;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;

public class SearchSession extends SpeechSession {

	public SearchSession(Context context) {
	}

	public void search(SpeechListener listener, String text, String params) {
		if (listener != null) {
			listener.onEnd(new SpeechError(19, 30000));
		}
	}

	@Override
	public void cancel() {
	}
}
