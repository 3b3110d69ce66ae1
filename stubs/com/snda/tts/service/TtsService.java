// Stand-in for the speech service of an outside TTS app (com.snda.tts.service.TtsService): it
// speaks each task with Android's TextToSpeech and tells the caller how it went by broadcasts
// with the caller's package name as action and the status in the "type" extra (see b).
package com.snda.tts.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class TtsService extends Service {

	private TextToSpeech tts;
	private String caller;
	private int taskCount = 0;

	private final a_2.Stub binder = new a_2.Stub() {
		@Override
		public void activate() {
		}

		@Override
		public int speak(TtsTask task) {
			caller = task.packageName;
			taskCount++;
			return tts.speak(task.text, TextToSpeech.QUEUE_FLUSH, new Bundle(), "task" + taskCount);
		}

		@Override
		public void stop(String packageName) {
			tts.stop();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		tts = new TextToSpeech(this, null);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				sendStatus(b.STATUS_SPEAK_BEGIN);
			}

			@Override
			public void onDone(String utteranceId) {
				sendStatus(b.STATUS_SPEAK_FINISH);
			}

			@Override
			public void onError(String utteranceId) {
				sendStatus(b.STATUS_ERROR);
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		tts.shutdown();
		super.onDestroy();
	}

	private void sendStatus(String type) {
		if (caller == null) {
			return;
		}
		Intent intent = new Intent(caller);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}
}
