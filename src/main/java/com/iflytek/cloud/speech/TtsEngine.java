/*
 * Owns the single synthesis module: it initializes the text-to-speech manager, starts a TtsSession
 * per playText and relays session events through EngineCallback, which posts them to the main
 * looper for EngineMessageHandler. Voice settings are static calls into SpeechConfig, and flow
 * counters come from TtsManager or TtsSession.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.msc.module.SpeechModule;
import com.iflytek.cloud.msc.tts.TtsManager;
import com.iflytek.cloud.msc.tts.TtsSession;
import com.iflytek.cloud.msc.util.DebugLog;

import java.util.ArrayList;

/**
 * @ingroup TtsEngine_group
 * 
 *          TtsEngine提供合成功能，支持用户将文字转换成语音。
 * 
 *          用法：
 *          <ol>
 *          <li>调用TtsEngine.getInstance(Context context, String params)
 *          或TtsEngine.getExisting()获取实例。
 *          <li>调用TtsEngine.playText(String content, String params,
 *          TtsListener listener)进行合成
 *          <li>结束时调用TtsEngine.Destory()进行释放
 *          </ol>
 * 
 * 
 */

public class TtsEngine extends SpeechModule {
	private static TtsEngine instance = null;

	/**
	 * 获取实例
	 * 
	 * @param context
	 *            应用的上下文
	 * @param params
	 *            传递参数
	 * @return TtsEngine 实例。
	 */
	public static TtsEngine getInstance(Context context, String params) {

		// Only the first call creates the engine; later context and params are ignored until
		// destroyEngine clears the instance.
		if (instance == null) {
			instance = new TtsEngine(context, params);
		}
		return instance;
	}

	public static TtsEngine getExisting() {
		return instance;
	}

	public int getDownflowBytes(boolean session) {
		// true asks TtsManager for the downflow count, false returns the static counter kept in
		// TtsSession.
		return session ? TtsManager.getFlowBytes("downflow") : TtsSession.downflowBytes;
	}

	public int getUpflowBytes(boolean session) {
		return session ? TtsManager.getFlowBytes("upflow") : TtsSession.upflowBytes;
	}

	public void setPitch(int pitch) {
		SpeechConfig.setPitch(pitch);
	}

	public void setSampleRate(SpeechConfig.RATE sampleRate) {
		SpeechConfig.setSampleRate(sampleRate);
	}

	public void setSpeed(int speed) {
		SpeechConfig.setSpeed(speed);
	}

	public void setBackgroundSound(String audioPath) {
		SpeechConfig.setBackgroundSound(audioPath);
	}

	public void setVoiceName(String voice) {
		SpeechConfig.setVoiceName(voice);
	}

	public void setVolume(int volume) {
		SpeechConfig.setVolume(volume);
	}

	/**
	 * Moves each TtsListener event onto the main thread by posting a message whose code
	 * EngineMessageHandler maps back to the wrapped listener; onBufferReceived also keeps the last
	 * percent for that handler to read.
	 */
	public class EngineCallback implements TtsListener {
		TtsListener listener = null;

		int percent = 0;

		@Override
		public void onBegin() {
			Message.obtain(handler, 2, 0, 0).sendToTarget();
		}

		@Override
		public void onEnd(SpeechError error) {
			Message.obtain(handler, 1, error).sendToTarget();
		}

		@Override
		public void onBufferReceived(ArrayList<byte[]> dataBuf, int charPercent, int beginPos, int endPos) {
			this.percent = charPercent;
			DebugLog.log("BUFFER length = " + dataBuf.size() + " percent=" + charPercent + " beginpos=" + beginPos
					+ " endPos=" + endPos);
			Message.obtain(handler, 3, beginPos, endPos, dataBuf).sendToTarget();
		}

		@Override
		public void onComplete() {
			Message.obtain(handler, 4, null).sendToTarget();
		}

		public EngineCallback(TtsListener listener) {
			this.listener = listener;
		}

		/**
		 * Field initializers run before the constructor body, so the handler exists before any
		 * event is posted.
		 */
		private Handler handler = new EngineMessageHandler(this, Looper.getMainLooper());
	}

	private TtsEngine(Context context, String params) {
		super(context, params);
	}

	@Override
	protected void initEngine() throws Exception {
		// The manager is initialized with the stored params before the base class runs its own
		// initialization.
		TtsManager.init(context, this.params);
		super.initEngine();
	}

	@Override
	protected boolean destroyEngine() {
		// With no live instance this reports success; otherwise the instance is cleared only if
		// TtsManager.uninit succeeds.
		if (instance != null) {
			boolean ret = TtsManager.uninit();

			if (ret)
				instance = null;
			return ret;
		}
		return true;
	}

	/**
	 * 开始合成。
	 * 
	 * @param content
	 *            待合成文字
	 * @param params
	 *            合成参数
	 * @param listener
	 *            TtsListener的对象引用，SDK会通过listener通知调用者
	 */
	public synchronized boolean playText(String content, String params, TtsListener listener) {
		EngineCallback callback = new EngineCallback(listener);
		// An unavailable engine still reports through the new callback, so the listener hears the
		// error on the main thread, and the call returns false.
		if (!isAvaible()) {
			callback.onEnd(new SpeechError(19,30000));
			return false;
		}
		session = new TtsSession(context);

		((TtsSession) session).synthesize(content, params, callback);
		return TtsManager.isSessionStarted();
	}

}
