/*
 * Abstract base for the reading-aloud players. It holds the playback state, the text segmenter,
 * the synthesizer listener and an optional event callback, and leaves play, pause, resume, stop,
 * speed, volume and lifecycle work to subclasses. Subclasses report events through the
 * null-guarded fire methods. They reach Android through the wrappers at the bottom, which call the
 * bound BaseActivity and do nothing, or return null or false, when that activity is null. State
 * starts at STATE_IDLE and changes only through subclass code, setState and reset.
 */
package com.tormelin.speech;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.tormelin.BaseActivity;
import com.tormelin.download.DownloadData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;

/**
 * 播放器抽象基类，定义播放控制的核心接口。
 *
 * <p>提供统一的播放器状态管理和基本播放控制方法。
 * 包含播放状态常量定义、播放事件监听接口以及与Activity绑定的播放器上下文管理。</p>
 *
 * <p>主要功能包括：</p>
 * <ul>
 *   <li>播放状态管理（停止/播放/暂停/空闲）</li>
 *   <li>播放控制接口（播放/暂停/恢复/停止）</li>
 *   <li>播放参数调节（速度/音量）</li>
 *   <li>播放事件回调</li>
 *   <li>Activity上下文绑定</li>
 * </ul>
 *
 * @see TtsPlayer TTS分段播放器实现
 */
public abstract class BasePlayer {
	/**
	 * Values stored in state. The listeners compare getState() against these: the panel toggle
	 * resumes only on STATE_PAUSED and starts the player for any state other than playing or
	 * paused.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_IDLE = 3;
	
	// Bitmask utility class for playback event codes
	public static class BitMasks {
		public static final int BYTE_MASK = 0xFF;
		public static final int HIGH_BYTE_MASK = 0xFF00;
		public static final int BYTE_SHIFT = 8;
		public static final int BYTE_VALUES = 0x100;
		
		public static final int CODE_FIRST = 1;
		public static final int CODE_SECOND = 2;
		public static final int CODE_NONE = 0;
		public static final int CODE_THIRD = 2;
		/**
		 * Two-byte codes split with the helpers below. For example CODE_STOP 0x302 gives highByte
		 * 3 and lowByte 2, and CODE_PLAY 0x102 gives 1 and 2.
		 */
		public static final int CODE_STOP = 0x302;
		public static final int CODE_PLAY = 0x102;
		public static final int CODE_ERROR = 0x202;
		
		/**
		 * Keeps bits 0 to 7, so 0x302 yields 2.
		 */
		public static int lowByte(final int value) {
			return value & BYTE_MASK;
		}
		
		/**
		 * Masks bits 8 to 15 and shifts them down, so 0x302 yields 3; bits above 15 are dropped.
		 */
		public static int highByte(final int value) {
			return (value & HIGH_BYTE_MASK) >> BYTE_SHIFT;
		}
	}
	
	// Playback event callback interface
	public interface PlayerListener {
		void onPlayEvent(final int eventCode);
		void onStopEvent(final int eventCode);
	}
	
	/**
	 * Optional; while it is null the fire methods drop events.
	 */
	private PlayerListener callback;
	protected int state = STATE_IDLE;
	/**
	 * Receives percent, begin and end notifications from subclasses; it may be null, so each call
	 * site checks it first.
	 */
	protected SynthesizerPlayerListener listener;
	/**
	 * Source of the text to speak; TtsPlayer reads toText() and hasSegments() from it and clears
	 * it on stop.
	 */
	protected TextSegmenter reader;
	/**
	 * Set by subclass release() so that later release calls do nothing.
	 */
	protected boolean released = false;
	private BaseActivity activity;
	
	public BasePlayer(final BaseActivity activity) {
		this.activity = activity;
	}
	
	public void setCallback(final PlayerListener callback) {
		this.callback = callback;
	}
	
	public void setReader(final TextSegmenter reader) {
		this.reader = reader;
	}
	
	public TextSegmenter getReader() {
		return reader;
	}
	
	public void setListener(final SynthesizerPlayerListener listener) {
		this.listener = listener;
	}
	
	public int getState() {
		return this.state;
	}
	
	/**
	 * Returns the same field as getState().
	 */
	public int getPlaybackState() {
		return this.state;
	}
	
	public abstract void setSpeed(final int speed);
	
	public abstract void setVolume(final int volume);
	
	public abstract int getProgress();
	
	public abstract int getDuration();
	
	public abstract void release();
	
	public abstract void play();
	
	public abstract void pause();
	
	public abstract void resume();
	
	public abstract void stop();
	
	public void setState(final int state) {
		this.state = state;
	}
	
	public abstract boolean isAvailable();
	
	public abstract void prepare();
	
	/**
	 * Returns to STATE_IDLE without stopping the engine or touching the reader.
	 */
	public void reset() {
		this.state = STATE_IDLE;
	}
	
	public BaseActivity getActivity() {
		return this.activity;
	}
	
	protected final void firePlayEvent(final int eventCode) {
		if (callback != null) {
			callback.onPlayEvent(eventCode);
		}
	}
	
	protected final void fireStopEvent(final int eventCode) {
		if (callback != null) {
			callback.onStopEvent(eventCode);
		}
	}
	
	/**
	 * With no activity bound, nothing is registered and null is returned.
	 */
	protected final Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		if (activity != null) {
			return activity.registerReceiver(receiver, filter);
		}
		return null;
	}
	
	protected final void unregisterReceiver(final BroadcastReceiver receiver) {
		if (activity != null) {
			activity.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Returns false without binding when no activity is bound, so callers see a failed bind.
	 */
	protected final boolean bindService(final Intent intent, final ServiceConnection connection, final int flags) {
		return activity != null? activity.bindService(intent, connection, flags) : false;
	}
	
	protected final void unbindService(final ServiceConnection connection) {
		if (activity != null) {
			activity.unbindService(connection);
		}
	}
	
	protected final void runOnUiThread(final Runnable task) {
		if (activity != null) {
			activity.runOnUiThread(task);
		}
	}
	
	protected final void startActivity(final Intent intent) {
		if (activity != null) {
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Unlike the other wrappers, this one passes the activity on even when it is null.
	 */
	protected final boolean isPluginInstalled(final String packageName) {
		return ClickGuard.isPackageInstalled(activity, packageName);
	}
	
	protected final void showDownloadPrompt(final boolean isAuto, final DownloadData downloadData) {
		NdActionDispatcher.download(activity, isAuto, downloadData);
	}
	
	protected final void showWaiting(final boolean isCancellable, final int messageResId) {
		if (activity != null) {
			activity.showWaiting(isCancellable, messageResId);
		}
	}
	
	protected final void hideWaiting() {
		if (activity != null) {
			activity.hideWaiting();
		}
	}
}
