// Stand-in for the speech SDK's cloud data download (com.iflytek.cloud.speech.DataDownloader):
// the vendor's cloud is not reachable, so every download ends with an error.
package com.iflytek.cloud.speech;

import android.content.Context;

public class DataDownloader {
	public void downloadData(Context context, SpeechListener listener, String params) {
		if (listener != null) {
			listener.onEnd(new SpeechError(19, 30000));
		}
	}
}
