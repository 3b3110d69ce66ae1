package com.tormelin.speech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SynthesizerListener;
import com.snda.tts.service.TtsService;
import com.snda.tts.service.TtsTask;
import com.snda.tts.service.a_2;
import com.snda.tts.service.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * The speech engines' stand-ins speak through TextToSpeech, and the read-aloud text buffer maps a
 * spoken position back to its paragraph.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechStandInTest {

	/** The vendor synthesizer stand-in speaks sentence by sentence and reports its progress. */
	@Test
	public void synthesizerSpeaksSentenceBySentence() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final int[] init = { -99 };
		SpeechSynthesizer synthesizer = new SpeechSynthesizer(app, new InitListener() {
			@Override
			public void onInit(ISpeechModule module, int code) {
				init[0] = code;
			}
		});
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(0, init[0]);
		final List<String> events = new ArrayList<String>();
		SynthesizerListener listener = new SynthesizerListener.Stub() {
			public void onBufferProgress(int percent) {
			}

			public void onCompleted(int code) {
				events.add("done" + code);
			}

			public void onSpeakBegin() {
				events.add("begin");
			}

			public void onSpeakPaused() {
				events.add("paused");
			}

			public void onSpeakProgress(int percent) {
				events.add("p" + percent);
			}

			public void onSpeakResumed() {
				events.add("resumed");
			}
		};
		synthesizer.setParameter("speed", "70");
		assertEquals(0, synthesizer.startSpeaking("第一句。第二句！\n第三句", listener));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[第一句。, 第二句！, 第三句]", shadowOf(tts).getSpokenTextList().toString());
		assertEquals("[begin, p16, p50, p83, done0]", events.toString());
		assertEquals("20999", synthesizer.getParameter("local_speakers"));
	}

	/** The outside TTS app's stand-in service speaks a task and broadcasts its status. */
	@Test
	public void ttsServiceSpeaksAndReports() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> types = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("com.fenlevel.swreader");
		filter.addAction(b.ACTION_STATUS);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				types.add(intent.getStringExtra("type"));
			}
		}, filter);
		TtsService service = Robolectric.setupService(TtsService.class);
		a_2 tts = a_2.Stub.asInterface(service.onBind(new Intent()));
		TtsTask task = new TtsTask();
		task.text = "你好。";
		task.packageName = "com.fenlevel.swreader";
		assertEquals(0, tts.speak(task));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好。", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertEquals("[" + b.STATUS_SPEAK_BEGIN + ", " + b.STATUS_SPEAK_FINISH + "]", types.toString());
	}

	/** A position in the read-aloud text is found in its paragraph, counting the cut page start. */
	@Test
	public void segmentsMapPositionsToParagraphs() {
		TextSegmenter segments = new TextSegmenter();
		// The page starts two characters into the paragraph at file location 100.
		segments.appendSegment(100L, "cdef。gh\n", 2, 8);
		segments.appendSegment(200L, "ijk。lmn\n", 0, 8);
		int pos = segments.locatePosition(75, false);
		int index = segments.findSegmentAt(pos);
		assertEquals(200L, segments.getSegmentTime(index));
		assertEquals(3, segments.getOffsetInSegment(pos));
		assertEquals(3, segments.getOffsetInSegment(1));
	}
}
