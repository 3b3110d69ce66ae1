/*
 * Combines text-to-speech synthesis with live playback behind one process-wide instance. playText
 * resets the per-call state, then hands synthesis to the shared TtsEngine with a
 * SynthesizerCallback that fills a PcmBuffer and starts a PcmPlayer; PcmPlayer events come back
 * through PlaybackListener. Those helpers read and write this object's package-private fields,
 * which hold the state of the current utterance. pause, resume and replay do nothing, and getState
 * reports STOPED, until playText has created that state.
 */
package com.iflytek.cloud.speech;

import android.content.Context;

import com.iflytek.cloud.msc.util.PerfLogger;
import com.iflytek.cloud.param.ParamConstants;
import com.iflytek.cloud.param.ParamParser;
import com.iflytek.cloud.player.PcmBuffer;
import com.iflytek.cloud.player.PcmPlayer;

import java.util.ArrayList;

/**
 * @ingroup SynthesizerPlayer_group
 * 
 *          SynthesizerPlayer提供即时播放功能。
 * 
 *          用法：
 *          <ol>
 *          <li>调用SynthesizerPlayer.createSynthesizerPlayer(Context context, String params)
 *          获取实例。在第一次调用之后，SynthesizerPlayer为单例，之后也可通过
 *          SynthesizerPlayer.getSynthesizerPlayer()获取。
 *          <li>发起播放操作SynthesizerPlayer.playText(String content, String params,
 *          SynthesizerPlayerListener listener)，播放过程中可以调用暂停/恢复等控制接口
 *          <li>结束合成与释放SynthesizerPlayer.Destory()
 *          </ol>
 * 
 * 
 */

public class SynthesizerPlayer {

	/**
	 * These fields are package-private because SynthesizerCallback and PlaybackListener use them
	 * directly; player and pcmPlayer are replaced on each accepted playText.
	 */
	Context context = null;
	TtsEngine engine = null;
	PcmPlayer pcmPlayer = null;
	PcmBuffer player = null;
	SynthesizerPlayerListener listener = null;
	/**
	 * Buffering time read from the tbt parameter, 0 when absent; SynthesizerCallback passes it to
	 * readyToPlay before starting playback.
	 */
	int bufferTime = 0;
	boolean playStarted = false;

	private TtsListener playerListener = new SynthesizerCallback(this);

	PcmPlayer.PlayListener playCallback = new PlaybackListener(this);

	/**
	 * Wraps a SynthesizerPlayerListener so a rejected playText can report its error through an
	 * EngineCallback, which posts it to the main looper; only onEnd is passed on.
	 */
	private final class ListenerAdapter implements TtsListener {

		private SynthesizerPlayerListener listener = null;

		public ListenerAdapter(SynthesizerPlayerListener listener) {
			this.listener = listener;
		}

		@Override
		public void onBegin() {

		}

		@Override
		public void onEnd(SpeechError error) {
			if (listener != null)
				listener.onEnd(error);

		}

		@Override
		public void onBufferReceived(ArrayList<byte[]> dataBufs, int charPercent, int beginPos, int endPos) {

		}

		@Override
		public void onComplete() {

		}

	}

	private static SynthesizerPlayer instance = null;

	/**
	 * 创建合成和播放的综合接口。该方法第一次调用时会创建实例。
	 * 
	 * @param context
	 *            应用的上下文。
	 * @param params
	 *            初始参数
	 * @return 引擎实例唯一入口
	 */
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		// Later calls return the first instance and ignore their context and params until Destory
		// clears it.
		if (instance == null)
			instance = new SynthesizerPlayer(context, params);
		return instance;
	}

	/**
	 * 获取SynthesizerPlayer实例。需要在createSynthesizerPlayer之后调用。
	 * 
	 * @return 引擎实例唯一入口
	 */
	public static SynthesizerPlayer getSynthesizerPlayer() {
		return instance;
	}

	private SynthesizerPlayer(Context context, String params) {
		// Only the application context is kept, so the singleton holds no reference to the
		// caller's own context.
		this.context = context.getApplicationContext();
		this.engine = TtsEngine.getInstance(this.context, params);
	}

	/**
	 * 销毁合成。停止当前交互，释放资源。
	 * 
	 * @return 是否成功。
	 */
	public boolean Destory() {
		// The current session and playback are stopped first; instance is cleared only when the
		// engine reports a successful teardown, so a false result leaves this object as the
		// singleton.
		cancel();
		if (engine.Destory()) {
			instance = null;
			return true;
		}
		return false;
	}

	/**
	 * 销毁合成。停止当前交互，释放资源。
	 * 
	 * @param timeout
	 *            超时时间
	 * @return 是否成功。
	 */
	public boolean Destory(int timeout) {
		cancel();
		if (engine.Destory(timeout)) {
			instance = null;
			return true;
		}
		return false;
	}

	/**
	 * 取消合成与播放过程。
	 */
	public void cancel() {
		if (engine != null) {
			engine.cancel();
		}

		if (pcmPlayer != null)
			pcmPlayer.stop();
		if (player != null)
			player.clear();
	}

	/**
	 * 查询下行流量
	 * 
	 * @param sessionUsed
	 *            获取当前session流量或是总流量
	 * @return 流量字节数
	 */
	public int getDownflowBytes(boolean sessionUsed) {
		return engine.getDownflowBytes(sessionUsed);
	}

	/**
	 * 取得当前的播放状态。
	 * 
	 * @return
	 * @see PcmPlayer.PlayState
	 */
	public PcmPlayer.PlayState getState() {
		if (player == null || pcmPlayer == null)
			return PcmPlayer.PlayState.STOPED;

		return pcmPlayer.getState();
	}

	/**
	 * 查询上行流量
	 * 
	 * @param sessionUsed
	 *            获取当前session流量或是总流量
	 * @return 流量字节数
	 */
	public int getUpflowBytes(boolean sessionUsed) {
		return engine.getUpflowBytes(sessionUsed);
	}

	/**
	 * 暂停播放。
	 */
	public void pause() {
		if (player == null || pcmPlayer == null)
			return;
		pcmPlayer.pause();
	}

	/**
	 * 开始合成并播放。正在播放时调用会通过listener返回错误。
	 * 
	 * @param content
	 *            待合成文字
	 * @param params
	 *            合成参数
	 * @param listener
	 *            SynthesizerPlayerListener的对象引用，SDK会通过listener通知调用者
	 */
	public void playText(String content, String params, SynthesizerPlayerListener listener) {
		if (!engine.isAvaible()) {
			engine.new EngineCallback(new ListenerAdapter(listener)).onEnd(new SpeechError(19, 30000));
			return;
		}
		// Any state other than STOPED means an utterance is still playing or paused, so the new
		// request gets the same error as an unavailable engine.
		if (pcmPlayer != null && pcmPlayer.getState() != PcmPlayer.PlayState.STOPED) {
			engine.new EngineCallback(new ListenerAdapter(listener)).onEnd(new SpeechError(19, 30000));
			return;
		}
		this.listener = listener;
		this.pcmPlayer = new PcmPlayer(context);
		// tap and tbt come from the per-call params; tap goes to the new PcmBuffer together with
		// the configured sample rate.
		ParamParser config = new ParamParser(params, ParamConstants.TTS_PARAMS);
		String tap = config.getString("tap");
		this.player = new PcmBuffer(this.context,SpeechConfig.getSampleRate(),false,tap);
		player.setText(content);
		bufferTime = config.getInt("tbt", 0);
		// Reset so the first sufficiently buffered chunk starts playback for this utterance.
		playStarted = false;
		PerfLogger.clear();
		PerfLogger.appendInfo("Tts session begin",true);
		engine.playText(content, params, this.playerListener);
	}

	/**
	 * 重放缓存中的数据。
	 */
	public void replay() {
		// Plays the last utterance's buffer again from a new play call; it needs a prior playText.
		if (player != null && pcmPlayer != null)
			pcmPlayer.play(player, this.playCallback);
	}

	/**
	 * 恢复播放。
	 */
	public void resume() {
		if (player == null || pcmPlayer == null)
			return;
		pcmPlayer.resume();
	}

	/**
	 * 设置背景音乐
	 * 
	 * @param audioPath
	 *            音频路径
	 */
	public void setBackgroundSound(String audioPath) {
		engine.setBackgroundSound(audioPath);
	}

	/**
	 * 设置音调。
	 * 
	 * @param pitch
	 *            音调。
	 */
	public void setPitch(int pitch) {
		engine.setPitch(pitch);
	}

	/**
	 * 设置采样率。
	 * 
	 * @param sampleRate
	 *            合成音的采样率，采用枚举类型。
	 */
	public void setSampleRate(SpeechConfig.RATE sampleRate) {
		engine.setSampleRate(sampleRate);
	}

	/**
	 * 设置语速。
	 * 
	 * @param speed
	 *            语速。
	 */
	public void setSpeed(int speed) {
		engine.setSpeed(speed);
	}

	/**
	 * 设置语音名。
	 * 
	 * @param voice
	 *            语音名
	 */
	public void setVoiceName(String voice) {
		engine.setVoiceName(voice);
	}

	/**
	 * 设置音量。
	 * 
	 * @param volume
	 *            音量。
	 */
	public void setVolume(int volume) {
		engine.setVolume(volume);
	}
}
