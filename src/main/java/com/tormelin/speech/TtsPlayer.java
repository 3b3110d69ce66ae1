/*
 * Speaks the reader's text one sentence at a time through an external TTS service bound over AIDL.
 * When no service is held, play() binds one; the connection then stores the service and posts
 * MSG_START, which calls play() again. Each play() sends the sentence found at readOffset.
 * TtsStatusReceiver then advances readOffset and calls play() for the next sentence until the text
 * ends. stop() resets readOffset and sentenceEnd, and pause() drops the receiver, which play()
 * registers again.
 */
package com.tormelin.speech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.readfile.SentenceBounds;
import com.tormelin.download.DownloadData;
import com.tormelin.plugin.PlugInUtils;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;
import com.snda.tts.service.TtsTask;
import com.snda.tts.service.a_2;
import com.snda.tts.service.b;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class TtsPlayer extends BasePlayer {
	private static final String APP_PACKAGE = "com.fenlevel.swreader";
	public static final String TTS_PACKAGE = "com.snda.tts.service";
	private static final String TTS_SERVICE_CLASS = "com.snda.tts.service.TtsService";
	
	/**
	 * Null until a connection supplies it; play() binds while it is null, and the disconnect
	 * callback clears it.
	 */
	a_2 ttsService = null;
	private TtsTask ttsTask = null;
	/**
	 * Index in reader.toText() where the next sentence search starts. While a sentence plays, it
	 * holds that sentence's midpoint, which notifyProgress turns into a percent.
	 */
	int readOffset = 0;
	/**
	 * One past the last spoken character; the receiver compares it with the text length to decide
	 * whether to continue.
	 */
	int sentenceEnd = 0;
	private boolean receiverRegistered = false;
	static final int MSG_START = 98;
	static final int MSG_INIT_FAILED = 99;
	
	private ServiceConnection serviceConnection = new TtsServiceConnection(this);
	private BroadcastReceiver receiver = new TtsStatusReceiver(this);
	
	Handler handler = new TtsMessageHandler(this);
	
	public TtsPlayer(BaseActivity host) {
		super(host);
		readOffset = 0;
	}
	
	/**
	 * Reports readOffset as a percent of the text length, so offset 250 in 1000 characters gives
	 * 25. Empty text reports 1 instead of dividing by zero, and a null reader or text reports
	 * nothing.
	 */
	final void notifyProgress() {
		if (reader != null && reader.toText() != null) {
			if (reader.toText().length() == 0) {
				if (listener != null) {
					listener.onPlayPercent(1, 0, 0);
				}
			} else if (listener != null) {
				listener.onPlayPercent(readOffset * 100 / reader.toText().length(), 0, 0);
			}
		}
	}
	
	@Override
	public void play() {
		int[] readLocation;
		int readStart;
		
		// The flag keeps the receiver registered at most once; pause() unregisters it and clears
		// the flag.
		if (!receiverRegistered) {
			final IntentFilter filter = new IntentFilter(APP_PACKAGE);
			filter.addAction(b.ACTION_STATUS);
			filter.addAction(b.ACTION_ERROR);
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
		
		if (ttsService != null) {
			state = STATE_PLAYING;
			// This local copy shadows the field, and every change below is also written back to
			// the field.
			int readOffset = this.readOffset;
			
			if (ttsTask == null) {
				ttsTask = new TtsTask();
				ttsTask.packageName = APP_PACKAGE;
			}
			
			if (reader == null || !reader.hasSegments()) {
				ttsTask.text = " ";
				Log.e("SndaBookPlayer", "beginPlay content null");
			} else {
				String content = reader.toText();
				readLocation = null;
				
				// Find the next non-empty sentence, skipping at most one empty one
				for (int attempt = 0; attempt < 2; attempt++) {
					if (this.readOffset >= content.length()) {
						sentenceEnd = 0;
						readOffset = 0;
						this.readOffset = readOffset;
						if (listener != null) {
							listener.onEnd(null);
						}
						return;
					}
					
					readLocation = SentenceBounds.find(this.readOffset, new StringBuffer(content), true);
					String remainder = content.substring(this.readOffset);
					boolean isEmpty = TextUtils.isEmpty(remainder.replaceAll("\r|\n", ""));
					
					// The text also ends when the cursor lies beyond the found sentence and only
					// line breaks remain after it.
					if (this.readOffset > readLocation[1] && isEmpty) {
						sentenceEnd = 0;
						readOffset = 0;
						this.readOffset = readOffset;
						if (listener != null) {
							listener.onEnd(null);
						}
						return;
					}
					
					// A non-empty range ends the search. Otherwise the cursor moves one past the
					// range start and a second search runs; if that range is empty too, it is used
					// as found.
					if (readLocation[1] > readLocation[0]) {
						break;
					}
					
					sentenceEnd = readLocation[0] + 1;
					readOffset = sentenceEnd;
					this.readOffset = sentenceEnd;
				}
				
				sentenceEnd = readLocation[1] + 1;
				readStart = readLocation[0];
				
				// A bound of -1, a start after the end, or an end past the text makes the whole
				// text the task, with the cursor at half the last index.
				if (readStart == -1 || readLocation[1] == -1 || readStart >= (readLocation[1] + 1) || (readLocation[1] + 1) > content.length()) {
					sentenceEnd = content.length() - 1;
					readOffset = sentenceEnd;
					readOffset /= 2;
					this.readOffset = readOffset;
					ttsTask.text = content;
				} else {
					// For a range from 10 to 29, characters 10 to 29 are spoken, sentenceEnd is 30
					// and readOffset becomes (10+29+1)/2 = 20.
					readOffset = (readLocation[0] + readLocation[1] + 1);
					readOffset /= 2;
					this.readOffset = readOffset;
					
					if (readLocation[1] + 1 != content.length()) {
						ttsTask.text = content.substring(readLocation[0], readLocation[1] + 1);
					} else {
						ttsTask.text = content.substring(readLocation[0]);
					}
				}
				
				ttsTask.text = ttsTask.text.replaceAll("\r|\n", " ");
			}
			
			dispatchTask(ttsTask);
		} else {
			// Binding starts the connect path, which posts MSG_START and re-enters play(); the
			// receiver registered above stays registered meanwhile.
			bindService(new Intent(TTS_SERVICE_CLASS).setPackage(TTS_PACKAGE), serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * A result of 0 or more starts a progress refresh. A result of -1 is retried once after
	 * blocking the calling thread for a second. Any other negative result, a failed retry or a
	 * RemoteException ends playback through finishWithError.
	 */
	private void dispatchTask(TtsTask task) {
		try {
			int result = ttsService.speak(task);
			
			if (result >= 0) {
				scheduleRefresh();
			} else if (result == -1) {
				Log.e("SndaBookPlayer", "dispatchTtsTask false:" + result + System.currentTimeMillis());
				
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				result = ttsService.speak(task);
				Log.e("SndaBookPlayer", "dispatchTtsTask respeak:" + result + System.currentTimeMillis());
				
				if (result >= 0) {
					scheduleRefresh();
				} else {
					finishWithError();
				}
			} else {
				Log.e("SndaBookPlayer", "dispatchTtsTask:" + result + System.currentTimeMillis());
				finishWithError();
			}
		} catch (RemoteException e) {
			finishWithError();
			e.printStackTrace();
		}
	}
	
	@Override
	public void stop() {
		// pause() stops the service only when playing but always unregisters the receiver, so
		// stopping from any state also drops status broadcasts.
		pause();
		state = STATE_STOPPED;
		sentenceEnd = 0;
		readOffset = 0;
		
		if (reader != null) {
			reader.clear();
		}
	}
	
	@Override
	public int getDuration() {
		return 0;
	}
	
	@Override
	public void release() {
		// Runs once. The service stop, unbind and receiver cleanup happen only if a service was
		// obtained, but released is set either way.
		if (!released) {
			if (ttsService != null) {
				try {
					ttsService.stop(APP_PACKAGE);
					unbindService(serviceConnection);
					Log.e("SndaBookPlayer", "unbindService:" + System.currentTimeMillis());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				if (receiverRegistered) {
					unregisterReceiver(receiver);
					Log.e("SndaBookPlayer", "unregisterReceiver:" + System.currentTimeMillis());
					receiverRegistered = false;
				}
			}
			
			released = true;
		}
	}
	
	@Override
	public void pause() {
		// Only a playing player moves to paused and stops the service; the receiver is dropped in
		// every state.
		if (state == STATE_PLAYING) {
			state = STATE_PAUSED;
			
			if (ttsService != null) {
				try {
					ttsService.stop(APP_PACKAGE);
				} catch (RemoteException e) {
					finishWithError();
					e.printStackTrace();
				}
			}
		}
		
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}
	
	@Override
	public void resume() {
		// play() searches from readOffset, which still holds the midpoint of the interrupted
		// sentence.
		state = STATE_PLAYING;
		play();
	}
	/**
	 * Speed and volume are accepted and ignored; progress and duration always report 0.
	 */
	@Override
	public void setSpeed(int speed) {}
	@Override
	public void setVolume(int volume) {}

	@Override
	public int getProgress() {
		return 0;
	}
	
	/**
	 * Updates progress now and posts one refresh 500 ms later. The handler does not repost, so
	 * each dispatch gets a single delayed update.
	 */
	private void scheduleRefresh() {
		notifyProgress();
		
		if (handler != null) {
			handler.sendEmptyMessageDelayed(1, 500L);
		}
	}
	
	final void finishWithError() {
		if (listener != null) {
			Log.e("SndaBookPlayer", "Snda Tts Unknown Error!");
			listener.onEnd(null);
		}
	}
	
	protected void onServiceBound(IBinder binder) {
		showWaiting(true, 0);
		new TtsBindThread(this, binder).start();
	}
	
	@Override
	public boolean isAvailable() {
		return isPluginInstalled(TTS_PACKAGE);
	}
	
	@Override
	public void prepare() {
		PlaySettings.setSndaActivated(false);
		
		// An installable plugin is installed directly. Otherwise a non-empty downloaded APK is
		// installed, and with none on disk a download prompt is offered only when the online
		// config supplies a URL.
		if (PlugInUtils.getPlugInState(3, TTS_PACKAGE) == 1) {
			PlugInUtils.installPlugIn(3, null);
		} else {
			String downloadUrl = MobclickAgent.getConfigParams(ApplicationInit.appContext, "tingting");
			String apkPath = PlaySettings.getSndttApkPath();
			File apkFile = new File(apkPath);
			
			if (!apkFile.exists() || !apkFile.isFile() || apkFile.length() <= 0L) {
				if (!TextUtils.isEmpty(downloadUrl)) {
					final String title = ApplicationInit.appContext.getString(R.string.sndtt_ttzx);
					DownloadData downloadData = new DownloadData();
					downloadData.setUrl(downloadUrl);
					downloadData.setName(title);
					downloadData.setType(15);
					showDownloadPrompt(true, downloadData);
				}
			} else {
				ClickGuard.installApk(ApplicationInit.appContext, apkPath);
			}
		}
	}
}
