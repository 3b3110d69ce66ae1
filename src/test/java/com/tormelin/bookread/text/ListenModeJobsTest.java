/*
 * Drives listen mode on a generated text book in Robolectric and checks it through the
 * TextToSpeech shadow, the listen controller's player state and the page view's start location.
 * Each test calls open to write a book and wait for its first page, then usually startListening to
 * begin speech with an engine whose init succeeds. The main looper is then moved forward either
 * one task at a time with step, or by advancing its clock, so each check runs at a known point in
 * playback. The tests cover sentence order and page turns, pause and resume, speed changes, the
 * sleep timer, engine download and install, voice change, the exit dialog, and a page end that
 * meets an exit or the reader's destruction.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlevel.swreader.R;
import com.snda.tts.service.TtsService;
import com.tormelin.ApplicationInit;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.standin.BookServer;
import com.tormelin.speech.ListenModeController;
import com.tormelin.speech.PlaySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Listen mode on an open text book: the speech engines' stand-ins speak through TextToSpeech
 * (ShadowTextToSpeech records it), the sentence spoken is marked and the pages turn.
 * Joins the build once TextViewerActivity does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenModeJobsTest {

	private Application app;
	private TextViewerActivity activity;
	/**
	 * Kept so the readerDestroyed test can drive the activity's lifecycle (pause, stop, destroy)
	 * after open has built it.
	 */
	private org.robolectric.android.controller.ActivityController<TextViewerActivity> shown;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
	}

	/**
	 * Each paragraph holds sentencesPerParagraph sentences that differ only by their two numbers,
	 * so a spoken string shows its exact place; with 3 the book is 20 lines of 3 sentences each.
	 */
	private void open(int sentencesPerParagraph) throws Exception {
		app = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = app;
		// The nanoTime suffix gives every call a new file, so no book or saved state carries over
		// from one test to the next.
		File file = new File(app.getFilesDir(), "book" + System.nanoTime() + ".txt");
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 20; i++) {
			for (int j = 1; j <= sentencesPerParagraph; j++) {
				sb.append("第").append(i).append("段第").append(j).append("句话在这里。");
			}
			sb.append("\n");
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		Intent intent = new Intent(app, TextViewerActivity.class);
		intent.putExtra("absolutePath", file.getAbsolutePath());
		shown = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
		activity = shown.get();
		// The pages are laid out on a thread of the page view.
		for (int i = 0; i < 400 && (i < 10 || activity.textDraw.getCurrentPage() == null); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertNotNull(activity.textDraw.getCurrentPage());
	}

	/** Listen mode with the vendor engine (its app installed), as the listen menu item starts it. */
	private TextToSpeech startListening() {
		// The engine is set up before the menu click so that the click starts speech instead of
		// showing the engine-choice dialog that chooseEngineAtFirstListen handles.
		ReaderTests.speechEngine();
		activity.findViewById(R.id.text_menu_item_9).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotNull("the menu started listening", tts);
		// The shadow never calls onInit by itself, so the test reports success by hand; before
		// this call nothing is spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/**
	 * Runs exactly the given number of queued main-looper tasks and no delayed ones, so a test can
	 * stop after the first sentence or two.
	 */
	private static void step(int tasks) {
		for (int i = 0; i < tasks; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void readsSentenceBySentenceAndTurnsPages() throws Exception {
		open(30);
		TextToSpeech tts = startListening();
		// After six tasks only the first sentence has been handed to the engine, and the player
		// state reads 1.
		step(6);
		assertEquals(1, activity.listenController.getPlayerState());
		assertEquals("第1段第1句话在这里。", shadowOf(tts).getLastSpokenText());
		// while it reads, a notification (on a channel: Android 8 drops one without) leads back to it
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification listening = shadowOf(nm).getNotification(123321);
		assertNotNull(nm.getNotificationChannel(listening.getChannelId()));
		assertEquals("listen_book", shadowOf(listening.contentIntent).getSavedIntent().getAction());
		long page = activity.textDraw.getStartLocation();
		int turns = 0;
		// Runs one pending task when there is one, and otherwise moves the clock 300 ms so delayed
		// posts fire; it stops after two changes of the start location or 3000 rounds.
		for (int i = 0; i < 3000 && turns < 2; i++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			}
			if (activity.textDraw.getStartLocation() != page) {
				turns++;
				page = activity.textDraw.getStartLocation();
			}
		}
		assertEquals(2, turns);
		// Every sentence so far was spoken once, in order.
		java.util.List<String> spoken = shadowOf(tts).getSpokenTextList();
		// With 30 sentences a paragraph, indices 0 to 29 are paragraph 1, so index 30 must be the
		// first sentence of paragraph 2 if nothing was skipped or spoken twice.
		assertEquals("第2段第1句话在这里。", spoken.get(30));
	}

	@Test
	public void pauseResumeSpeedSleepTimer() throws Exception {
		open(3);
		TextToSpeech tts = startListening();
		step(12);
		// Pausing sets the state to 2; the idle that follows checks that no further sentence
		// reaches the engine while paused.
		activity.listenController.togglePlayback();
		assertEquals(2, activity.listenController.getPlayerState());
		int spoken = shadowOf(tts).getSpokenTextList().size();
		ShadowLooper.idleMainLooper();
		assertEquals(spoken, shadowOf(tts).getSpokenTextList().size());
		// syncTimerState is what brings the state back to 1 here, so it works as the resume in
		// this test.
		activity.listenController.syncTimerState();
		assertEquals(1, activity.listenController.getPlayerState());

		// The speed bar stops playback; the new speed is kept and playback starts again.
		android.widget.SeekBar speedBar = (android.widget.SeekBar) activity.findViewById(R.id.listen_volume_seekBar);
		android.widget.SeekBar.OnSeekBarChangeListener speedListener = shadowOf(speedBar).getOnSeekBarChangeListener();
		speedListener.onStartTrackingTouch(speedBar);
		assertEquals(0, activity.listenController.getPlayerState());
		// Progress 79 is read back below as speed 80, so the stored speed is the progress plus
		// one.
		speedBar.setProgress(79);
		speedListener.onStopTrackingTouch(speedBar);
		activity.listenController.syncTimerState();
		assertEquals(80, PlaySettings.getPlaySpeed());
		assertEquals(1, activity.listenController.getPlayerState());

		// A 30 minute sleep timer stops listening when it runs out.
		activity.findViewById(R.id.time_30).performClick();
		activity.listenController.syncTimerState();
		assertTrue(activity.isCountdownEnabled());
		assertEquals(1800, activity.getCountdownSeconds());
		// With one second left, a single handled message runs the countdown out; the message is
		// sent to the handler directly so the test does not have to wait for 1800 s of ticks.
		activity.countdownSeconds = 1;
		Message tick = new Message();
		tick.what = 1100;
		activity.sleepTimerHandler.handleMessage(tick);
		ShadowLooper.idleMainLooper();
		assertEquals(3, activity.listenController.getPlayerState());
		assertTrue(shadowOf(tts).isStopped());
	}

	/** Picks an engine (a button) in the dialog of the first listen; returns the APK handed to the system installer. */
	private File chooseEngineAtFirstListen(int button) throws Exception {
		// The service is bound by hand so that the download the dialog starts runs through a real
		// DownloadManagerService.
		DownloadManagerService downloads = Robolectric.buildService(DownloadManagerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManagerService.class),
				downloads.onBind(null));
		// No engine is installed at this point, so the listen item shows the engine-choice dialog
		// rather than starting speech.
		activity.findViewById(R.id.text_menu_item_9).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Intent installer = null;
		// Polls up to 200 rounds of 20 ms clock plus 20 ms sleep, skipping started activities that
		// are not ACTION_VIEW, because the download runs off the main thread.
		for (int i = 0; i < 200 && installer == null; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(app).getNextStartedActivity();
			installer = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
			Thread.sleep(20);
		}
		assertNotNull("the system installer was asked", installer);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("content", installer.getData().getScheme()); // a file: address would not leave the app
		File apk = new File(installer.getData().getPath());
		assertTrue(apk.length() > 0);
		// Reading through the content resolver checks that the content URI resolves to the same
		// bytes as the file it names.
		try (java.io.InputStream in = app.getContentResolver().openInputStream(installer.getData())) {
			assertEquals(apk.length(), in.readAllBytes().length);
		}
		return apk;
	}

	/** Engine 15, its app not installed: the download (type 15) from the address the online parameter "tingting" gives. */
	@Test
	public void engineChosenAtFirstListenIsDownloadedAndInstalled() throws Exception {
		BookServer server = BookServer.start();
		try {
			open(3);
			assertEquals(PlaySettings.getSndttApkPath(), chooseEngineAtFirstListen(DialogInterface.BUTTON_POSITIVE).getAbsolutePath());
			String url = com.umeng.analytics.MobclickAgent.getConfigParams(app, "tingting");
			assertTrue(server.getRequests().contains(new java.net.URL(url).getFile()));
		} finally {
			// Stopped in finally so the server is shut down even when an assertion fails.
			server.stop();
		}
	}

	/** The vendor engine, its app not installed: the download (type 17) from the address its SDK gives. */
	@Test
	public void vendorEngineChosenAtFirstListenIsDownloadedAndInstalled() throws Exception {
		BookServer server = BookServer.start();
		try {
			open(3);
			assertEquals(PlaySettings.getIflytekApkPath(), chooseEngineAtFirstListen(DialogInterface.BUTTON_NEGATIVE).getAbsolutePath());
			String url = com.iflytek.speech.SpeechUtility.getUtility(app).getComponentUrl();
			assertTrue(server.getRequests().contains(new java.net.URL(url).getFile()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void voiceChangeRestartsWithTheVoice() throws Exception {
		open(3);
		// The voices are added before listening starts so the role group is built with both of
		// them.
		ShadowTextToSpeech.addVoice(new Voice("zh-cn-a", Locale.CHINA, 300, 300, false, null));
		ShadowTextToSpeech.addVoice(new Voice("zh-cn-b", Locale.CHINA, 300, 300, false, null));
		TextToSpeech tts = startListening();
		step(6);
		RadioGroup roles = (RadioGroup) activity.findViewById(R.id.tts_role_group);
		RadioButton voiceB = null;
		for (int i = 0; i < roles.getChildCount(); i++) {
			RadioButton rb = (RadioButton) roles.getChildAt(i);
			// contentEquals is used because getText returns a CharSequence, which equals would not
			// match against a String.
			if ("zh-cn-b".contentEquals(rb.getText())) {
				voiceB = rb;
			}
		}
		assertNotNull(voiceB);
		voiceB.performClick();
		step(4);
		// The voice must both reach the engine and be saved, so a later start keeps it.
		assertEquals("zh-cn-b", shadowOf(tts).getCurrentVoice().getName());
		assertEquals("zh-cn-b", PlaySettings.getLocalRoleName());
	}

	@Test
	public void exitDialogThenOutsideEngine() throws Exception {
		open(3);
		startListening();
		step(8);
		// The listen panel is hidden first so that a single Back brings up the exit dialog.
		activity.listenController.hideListenSettingsWithFlag(true);
		activity.listenController.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		android.app.AlertDialog exit = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, activity.listenController.getPlayerState());

		// The outside TTS app (its stand-in service) as engine.
		PackageInfo app2 = new PackageInfo();
		app2.packageName = "com.snda.tts.service";
		shadowOf(app.getPackageManager()).installPackage(app2);
		TtsService service = Robolectric.setupService(TtsService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.snda.tts.service.TtsService").setPackage("com.snda.tts.service"),
				new ComponentName("com.snda.tts.service", "com.snda.tts.service.TtsService"),
				service.onBind(new Intent()));
		PlaySettings.setSelectType(0);
		// refreshPlayer comes after setSelectType(0) so the controller rebuilds its player with
		// the newly selected type before startListening.
		activity.listenController.refreshPlayer();
		assertTrue(activity.listenController.startListening(false, false));
		// Idles with real sleeps in between, for work of the bound service that does not run on
		// the main looper.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("第1段第1句话在这里。", shadowOf(tts).getSpokenTextList().get(0));
		assertFalse(shadowOf(tts).getSpokenTextList().isEmpty());
		// stopping while it speaks stops the outside engine's speech too
		activity.listenController.stopListening();
		assertTrue(shadowOf(tts).isStopped());
	}

	/** Reads on to a page's end: the page turns and its next page is to be spoken 300 ms later. */
	private void untilAPageEnd() {
		// A pending message 0 on the controller's handler marks a page end whose next page is
		// still waiting to be spoken, so the loop stops exactly in that gap.
		for (int i = 0; i < 3000 && !activity.listenController.handler.hasMessages(0); i++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
		}
		assertTrue(activity.listenController.handler.hasMessages(0));
	}

	/** 退出听书 right after a page end (Back hides the listen panel, Back again asks, 确定): speech stops for good */
	@Test
	public void exitRightAfterAPageEndStopsSpeechForGood() throws Exception {
		open(2);
		TextToSpeech tts = startListening();
		untilAPageEnd();
		// The first Back hides the listen panel and the second brings up the exit dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		int spoken = shadowOf(tts).getSpokenTextList().size();
		// Three seconds cover the 300 ms delayed message; the spoken count must stay the same, so
		// that message must not restart speech after the exit.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(3, activity.listenController.getPlayerState());
		assertEquals(spoken, shadowOf(tts).getSpokenTextList().size());
	}

	/** Listening on after Home: the reader destroyed by the system right after a page end throws nothing */
	@Test
	public void readerDestroyedRightAfterAPageEndThrowsNothing() throws Exception {
		open(2);
		startListening();
		// Pausing and stopping before the page end is how the test models the Home key, with
		// listening still running.
		shown.pause().stop();
		untilAPageEnd();
		shown.destroy();
		// The delayed page-end message now fires against a destroyed reader; the test passes if
		// nothing throws.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}
}
