// Stand-in for the synthesizer of the vendor speech-service client
// (com.iflytek.speech.SpeechSynthesizer). Its init reports 21001 when the speech-service app
// (SpeechUtility) is not installed. It hands the text on to Android's TextToSpeech one
// sentence at a time, so progress can be told per sentence: onSpeakProgress gets the percentage of
// the text at the middle of the sentence being spoken, and at each word where the engine tells its
// words. Parameters: "speed" and "pitch" (0-100, 50 normal), "voice_name" (a TextToSpeech voice
// name), "engine_type" (kept); "local_speakers" reads back the voices that need no network as
// "name:name;..." or "20999" when there are none.
package com.iflytek.speech;

import android.content.Context;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpeechSynthesizer implements ISpeechModule {

	private static final String NO_SPEAKERS = "20999";

	private final TextToSpeech tts;
	private final Map<String, String> params = new HashMap<String, String>();

	private String text = "";
	private final List<int[]> sentences = new ArrayList<int[]>();
	private SynthesizerListener listener;
	/** Utterances of older sessions (before a stop, pause or new text) are ignored. */
	private int session = 0;
	private int current = -1;
	private boolean begun = false;
	private boolean paused = false;

	public SpeechSynthesizer(Context context, final InitListener initListener) {
		final boolean installed = SpeechUtility.isComponentInstalled(context);
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (initListener != null) {
					initListener.onInit(SpeechSynthesizer.this, !installed ? SpeechUtility.NO_COMPONENT
							: status == TextToSpeech.SUCCESS ? 0 : status);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new ProgressListener());
	}

	public int setParameter(String key, String value) {
		synchronized (params) {
			params.put(key, value);
		}
		return 0;
	}

	public String getParameter(String key) {
		if ("local_speakers".equals(key)) {
			return localSpeakers();
		}
		synchronized (params) {
			return params.get(key);
		}
	}

	public synchronized int startSpeaking(String text, SynthesizerListener listener) {
		session++;
		tts.stop();
		this.text = text == null ? "" : text;
		this.listener = listener;
		this.begun = false;
		this.paused = false;
		splitSentences();
		applyParameters();
		if (sentences.isEmpty()) {
			notifyCompleted(0);
			return 0;
		}
		return speakSentence(0);
	}

	public synchronized int pauseSpeaking(SynthesizerListener listener) {
		if (!paused && current >= 0) {
			paused = true;
			session++;
			tts.stop();
			try {
				listener.onSpeakPaused();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public synchronized int resumeSpeaking(SynthesizerListener listener) {
		if (paused) {
			paused = false;
			this.listener = listener;
			try {
				listener.onSpeakResumed();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			applyParameters();
			return speakSentence(current);
		}
		return 0;
	}

	public synchronized int stopSpeaking(SynthesizerListener listener) {
		session++;
		paused = false;
		current = -1;
		sentences.clear();
		tts.stop();
		return 0;
	}

	public synchronized void destory() {
		session++;
		sentences.clear();
		tts.shutdown();
	}

	private int speakSentence(int index) {
		current = index;
		int[] s = sentences.get(index);
		int result = tts.speak(text.substring(s[0], s[1]), TextToSpeech.QUEUE_FLUSH, null, session + ":" + index);
		return result == TextToSpeech.SUCCESS ? 0 : result;
	}

	/**
	 * Sentences end after 。！？!?；; or a line break; sentences of blanks only are left out.
	 */
	private void splitSentences() {
		sentences.clear();
		int start = 0;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if (c == '\u3002' || c == '\uff01' || c == '\uff1f' || c == '!' || c == '?' || c == ';'
					|| c == '\uff1b' || c == '\n' || c == '\r' || i == len - 1) {
				if (text.substring(start, i + 1).trim().length() > 0) {
					sentences.add(new int[] { start, i + 1 });
				}
				start = i + 1;
			}
		}
	}

	private void applyParameters() {
		String speed;
		String pitch;
		String voiceName;
		synchronized (params) {
			speed = params.get("speed");
			pitch = params.get("pitch");
			voiceName = params.get("voice_name");
		}
		if (speed != null) {
			tts.setSpeechRate(Math.max(0.1f, parse(speed, 50) / 50f));
		}
		if (pitch != null) {
			tts.setPitch(Math.max(0.1f, parse(pitch, 50) / 50f));
		}
		if (voiceName != null) {
			Set<Voice> voices = tts.getVoices();
			if (voices != null) {
				for (Voice voice : voices) {
					if (voiceName.equals(voice.getName())) {
						tts.setVoice(voice);
						break;
					}
				}
			}
		}
	}

	private static int parse(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private String localSpeakers() {
		Set<Voice> voices = tts.getVoices();
		StringBuilder sb = new StringBuilder();
		if (voices != null) {
			for (Voice voice : voices) {
				if (!voice.isNetworkConnectionRequired()) {
					if (sb.length() > 0) {
						sb.append(';');
					}
					sb.append(voice.getName()).append(':').append(voice.getName());
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : NO_SPEAKERS;
	}

	private void notifyCompleted(int code) {
		if (listener != null) {
			try {
				listener.onCompleted(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The index of the sentence of utteranceId, or -1 when it belongs to an older session.
	 */
	private int indexOf(String utteranceId) {
		if (utteranceId == null) {
			return -1;
		}
		int colon = utteranceId.indexOf(':');
		if (colon < 0 || parse(utteranceId.substring(0, colon), -1) != session) {
			return -1;
		}
		return parse(utteranceId.substring(colon + 1), -1);
	}

	private class ProgressListener extends UtteranceProgressListener {
		@Override
		public void onStart(String utteranceId) {
			synchronized (SpeechSynthesizer.this) {
				int index = indexOf(utteranceId);
				if (index < 0 || index >= sentences.size() || listener == null) {
					return;
				}
				try {
					if (!begun) {
						begun = true;
						listener.onSpeakBegin();
					}
					int[] s = sentences.get(index);
					int length = Math.max(1, text.length());
					listener.onSpeakProgress((s[0] + s[1]) / 2 * 100 / length);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Engines that tell which words they speak move the progress on within the sentence.
		 */
		@Override
		public void onRangeStart(String utteranceId, int start, int end, int frame) {
			synchronized (SpeechSynthesizer.this) {
				int index = indexOf(utteranceId);
				if (index < 0 || index >= sentences.size() || listener == null) {
					return;
				}
				try {
					listener.onSpeakProgress((sentences.get(index)[0] + start) * 100 / Math.max(1, text.length()));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onDone(String utteranceId) {
			synchronized (SpeechSynthesizer.this) {
				int index = indexOf(utteranceId);
				if (index < 0 || paused) {
					return;
				}
				if (index + 1 < sentences.size()) {
					speakSentence(index + 1);
				} else {
					current = -1;
					notifyCompleted(0);
				}
			}
		}

		@Override
		public void onError(String utteranceId) {
			onError(utteranceId, TextToSpeech.ERROR);
		}

		@Override
		public void onError(String utteranceId, int errorCode) {
			synchronized (SpeechSynthesizer.this) {
				if (indexOf(utteranceId) < 0) {
					return;
				}
				current = -1;
				notifyCompleted(errorCode == 0 ? TextToSpeech.ERROR : errorCode);
			}
		}
	}
}
