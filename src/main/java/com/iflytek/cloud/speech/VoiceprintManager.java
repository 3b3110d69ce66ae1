/*
 * Runs voiceprint training, verification and queries through one process-wide module. train and
 * verify share startVerify, which opens a VprSession whose events VerifyForwarder posts to the
 * main looper. queryVoiceprints answers from a per-user cache when it can; otherwise it downloads
 * the list with DataListener, which parses it through parseResults and fills that cache.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.msc.module.SpeechModule;
import com.iflytek.cloud.msc.util.DebugLog;
import com.iflytek.cloud.msc.vpr.VprManager;
import com.iflytek.cloud.msc.vpr.VprSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ingroup VoiceprintManager_group
 * 
 *          VoiceprintManager是声纹识别类，提供声纹注册、验证、查询功能。
 * 
 *          用法：
 *          <ol>
 *          <li>调用VoiceprintManager.getInstance(Context context, String
 *          params)或VoiceprintManager.getExisting() 获取实例
 *          <li>调用VoiceprintManager.train(String vpid, String params,
 *          VerifyListener listener)进行声纹注册，调用VoiceprintManager.verify(String
 *          vpid, String params, VerifyListener listener)进行声纹验证
 *          <li>调用VoiceprintManager.queryVoiceprints(Context context,
 *          VoiceprintCallback listener, String pwdt)进行声纹查询
 *          <li>结束时调用VoiceprintManager.Destory()进行释放
 *          </ol>
 * 
 * 
 */

public class VoiceprintManager extends SpeechModule {

	private static VoiceprintManager instance = null;

	public interface VoiceprintCallback {

		/**
		 * 获取用户的声纹列表。
		 * 
		 * @param voicePrints
		 *            声纹信息
		 */
		void onResult(ArrayList<VoiceprintResult> voicePrints);

		/**
		 * 错误回调
		 * @param error
		 */
		void onError(SpeechError error);
	}

	/**
	 * Parsed query results keyed by user id; DataListener creates the map and stores only
	 * successful parses, so a failed query is fetched again next time.
	 */
	HashMap<String, ArrayList<VoiceprintResult>> cache = null;

	private VoiceprintManager(Context context, String params) {
		super(context, params);
	}

	/**
	 * Relays VerifyListener events to the main looper, keeping the latest VerifyResult in a field
	 * that VerifyMessageHandler reads when it delivers onResult or onError.
	 */
	final class VerifyForwarder implements VerifyListener {

		VerifyListener listener = null;

		public VerifyForwarder(VerifyListener listener) {
			this.listener = listener;
		}

		@Override
		public void onBegin() {
			Message message = handler.obtainMessage(2, 0, 0, null);
			handler.sendMessage(message);
		}

		@Override
		public void onResult(VerifyResult result) {
			// The result is stored before the message is posted because the handler reads this
			// field, not the message.
			this.result = result;
			Message message = handler.obtainMessage(4);
			handler.sendMessage(message);
		}

		@Override
		public void onError(VerifyResult result, SpeechError error) {
			this.result = result;
			Message message = handler.obtainMessage(0, error);
			handler.sendMessage(message);
		}

		@Override
		public void onData(byte[] buf) {
			Message message = handler.obtainMessage(1, 0, 0, buf);
			handler.sendMessage(message);
		}

		VerifyResult result = null;

		@Override
		public void onEndOfSpeech() {

			Message message = handler.obtainMessage(3, 0, 0, null);
			handler.sendMessage(message);
		}

		@Override
		public void onCancel() {
			Message message = handler.obtainMessage(5);
			handler.sendMessage(message);
		}

		private Handler handler = new VerifyMessageHandler(this, Looper.getMainLooper());
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 *            应用的上下文
	 * @param params
	 *            传递参数
	 * @return VoiceprintManager 实例。
	 */
	public static VoiceprintManager getInstance(Context context, String params) {

		// Only the first call creates the manager; later arguments are ignored until destroyEngine
		// clears the instance.
		if (instance == null) {
			instance = new VoiceprintManager(context, params);
		}
		return instance;
	}

	/**
	 * 销毁实例，并且释放资源
	 * 
	 * @return 是否成功
	 */
	@Override
	protected boolean destroyEngine() {
		// The instance is cleared only when VprManager.uninit succeeds; with no instance there is
		// nothing to release and the result is true.
		if (instance != null) {
			boolean ret = VprManager.uninit();

			if (ret)
				instance = null;
			return ret;
		}
		return true;
	}

	public static VoiceprintManager getExisting() {
		return instance;
	}

	/**
	 * Decodes the reply as gb2312 and splits it on CRLF. Each line with a colon after its first
	 * character yields one entry: the key runs from the fifth character to the colon and the value
	 * is everything after it, so "abcdKEY:VAL" gives key "KEY" and value "VAL". Any exception,
	 * including a colon before index 4, makes the call return null.
	 */
	ArrayList<VoiceprintResult> parseResults(byte[] results, String name) {
		try {

			ArrayList<VoiceprintResult> ret = new ArrayList<VoiceprintResult>();
			String result = new String(results, "gb2312");
			String[] es = result.split("\r\n");
			for (int i = 0; i < es.length; i++) {
				int p = es[i].indexOf(":");
				if (p > 0) {

					VoiceprintResult e = new VoiceprintResult();
					e.name = name;
					e.key = es[i].substring(4, p);
					e.value = es[i].substring(p + 1);
					ret.add(e);
				}
			}
			return ret;
		} catch (Exception e) {
			return null;
		}
	}

	public class VoiceprintResult {
		public String name = "";
		public String key = "";
		public String value = "";
	}

	/**
	 * 查询指定用户下已有的声纹。 本接口通过VoiceprintCallback异步返回查询结果。
	 * 
	 * @param context
	 *            应用的上下文
	 * @param listener
	 *            VoiceprintCallback的对象引用。
	 * @param pwdt
	 *            用户ID
	 */
	public void queryVoiceprints(Context context, VoiceprintCallback listener, String pwdt) {

		// A cached list for the same user is returned at once on the caller's thread, without a
		// download.
		if (this.cache != null) {
			ArrayList<VoiceprintResult> ret = cache.get(pwdt);
			if (ret != null) {

				if (listener != null)
					listener.onResult(ret);
				return;
			}
		}

		DataListener as = new DataListener(this, pwdt, listener);

		// The reply is requested as gb2312, the charset parseResults decodes with.
		String params = "rse=gb2312,sub=ivp,pwdt=" + pwdt;
		DataDownloader downloader = new DataDownloader();
		downloader.downloadData(context, as, params);
	}

	private void startVerify(String vpid, String params, String action, VerifyListener listener) {
		// An unavailable module still reports through a VerifyForwarder, so the error reaches the
		// listener on the main thread with a null result.
		if (!this.isAvaible()) {
			new VerifyForwarder(listener).onError(null, new SpeechError(19,30000));
			return;
		}
		// Each start replaces session with a new VprSession; stop acts on whichever session was
		// started last.
		session = new VprSession(context);
		((VprSession) session).start(vpid, action, params, new VerifyForwarder(listener));
		DebugLog.log("MscVerifier, startVerify mscer = " + session);
	}

	/**
	 * 停止当前声纹会话。
	 */
	public void stop() {
		if (session != null) {
			((VprSession) session).stop();
		}
	}

	/**
	 * 声纹注册。 本接口通过VerifyListener异步返回结果。
	 * 
	 * @param vpid
	 *            用户ID
	 * @param params
	 *            注册参数
	 * @param listener
	 *            VerifyListener对象
	 */
	public void train(String vpid, String params, VerifyListener listener) {
		startVerify(vpid, params, "train", listener);
	}

	/**
	 * 声纹身份认证。 本接口通过VerifyListener异步返回结果。
	 * 
	 * @param vpid
	 *            用户ID
	 * @param params
	 *            验证参数
	 * @param listener
	 *            VerifyListener对象
	 */
	public void verify(String vpid, String params, VerifyListener listener) {
		startVerify(vpid, params, "verify", listener);
	}
}
