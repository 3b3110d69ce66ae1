/*
 * Drives the speech synthesizer as a BasePlayer. play() creates the synthesizer on first use, and
 * TtsInitListener then calls startSpeaking. startSpeaking sets engine, voice, speed and pitch and
 * speaks the reader's whole text, while TtsSynthesizerListener relays callbacks to the UI thread.
 * A failed start rebuilds the synthesizer up to two times before firing a stop event. Role lists
 * come from resource arrays for the cloud engine or from the local engine's speaker parameter, and
 * downloadEngine installs a saved engine apk or prompts a download.
 */
package com.tormelin.speech;

import android.text.TextUtils;
import android.util.Log;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadHelper;
import com.tormelin.util.ClickGuard;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TtsPlayer2 extends BasePlayer {

	public static final String APP_ID = "YOUR_IFLYTEK_APP_ID";
	   public static final String SPEAKER_SETTING_ACTIVITY = "com.iflytek.speechcloud.activity.speaker.SpeakerSetting";
	
	static String TAG = "XunFeiTts";

	SpeechSynthesizer synthesizer;
	PlayerCallback readyCallback;
	
	private String[] playerNames;
	private String[] playerParams;
	
	private CharSequence[] roleNames;
	private CharSequence[] roleValues;
	private Map<String, String> roleNameMap;

	/**
	 * 1 selects the cloud engine and any other value the local one. setVolume writes it and
	 * getProgress reads it, and retries may drop it to 0.
	 */
	private int playerType = 0;
	private String voiceName = PlaySettings.DEFAULT_VOICE_NAME;
	// 重试计数，失败后会重试
	private int initRetryCount = 0;
	private InitListener initListener = new TtsInitListener(this);
	private SynthesizerListener synthListener = new TtsSynthesizerListener(this);

	/**
	 * Starts from the saved speed. getDuration returns it and startSpeaking sends it, so setSpeed
	 * affects only the next start.
	 */
	private int speed = PlaySettings.getPlaySpeed();

	public TtsPlayer2(BaseActivity activity)
	{
		super(activity);
		playerNames = ApplicationInit.appContext.getResources().getStringArray(R.array.player_name_list);	
		playerParams = ApplicationInit.appContext.getResources().getStringArray(R.array.player_name_list_param);	
		// 应用程序在第三方平台的应用标识
		SpeechUtility util = SpeechUtility.getUtility(activity);
		util.setAppid(APP_ID);
		initRoleNameMap();
		initRetryCount = 0;
	}

	@Override
	public void setVolume(int volume) {
		this.playerType = volume;
	}

	@Override
	public int getProgress() {
		return this.playerType;
	}

	@Override
	public void setSpeed(int speed) {
		PlaySettings.setPlaySpeed(speed);
		this.speed = speed;
	}

	@Override
	public int getDuration() {
		return this.speed;
	}

	public void setCallback(PlayerCallback callback) {
		readyCallback = callback;
	}
	
	public void setVoiceName(String voice) {
		this.voiceName = voice;
	}
	
	/**
	 * Returns the saved online name for playerType 1 and the saved local name otherwise.
	 */
	public String getOnlineRoleName() {
		if (playerType == 1) {
			return PlaySettings.getOnlineRoleName();
		} else {
			return PlaySettings.getLocalRoleName();
		}
	}

	@Override
	public void release() {
		if (synthesizer != null) {
			synthesizer.destory();
			synthesizer = null;
		}
	}

	@Override
	public void play() {
		// For a new synthesizer, speaking starts from TtsInitListener after a successful init
		// rather than here; the waiting indicator is hidden there too.
		if (synthesizer == null) {
			showWaiting(true, 0);
			synthesizer = new SpeechSynthesizer(ApplicationInit.appContext, initListener);
		} else {
			startSpeaking();
		}
	}

	/** 开始合成播放，首先检查默认参数是否设置好，和连接状态，然后通过SpeechSynthesizer类的startSpeaking()方法来合成并播放 */
	final void startSpeaking() {
		if (synthesizer != null) {
			// 播放中
			state = BasePlayer.STATE_PLAYING;
			// Cloud mode without a network shows a toast and falls back to the local engine with
			// DEFAULT_VOICE_NAME instead of voiceName.
			if (playerType == 1) {
				if (DownloadHelper.isNetworkAvailable()) {
					synthesizer.setParameter("engine_type", "cloud");
					synthesizer.setParameter("voice_name", voiceName);
				} else {
					ToastUtil.show(R.string.error_iflytek_online_no_connect);
					synthesizer.setParameter("engine_type", "local");
					synthesizer.setParameter("voice_name", PlaySettings.DEFAULT_VOICE_NAME);
				}
			} else {
				synthesizer.setParameter("engine_type", "local");
				synthesizer.setParameter("voice_name", voiceName);
			}

			synthesizer.setParameter("speed", getDuration() + "");
			synthesizer.setParameter("pitch", "50");

			StringBuffer buffer = new StringBuffer().append(reader.toText());
			int code = synthesizer.startSpeaking(buffer.toString(), synthListener);
			if (code != 0) {
				String msg = "start speak error : " + code;
				Log.e(TAG, msg);
				if (synthesizer != null) {
					synthesizer.destory();
					synthesizer = null;
				}

				// First failure, count 0: rebuild and set 1, and that init calls startSpeaking
				// again. Second failure, count 1: switch cloud to local, rebuild and set 2. Third
				// failure: show the error and fire CODE_STOP. Any success resets the count to 0.
				if (initRetryCount < 2) {
					if (initRetryCount == 1 && playerType == 1)
						playerType = 0;
					synthesizer = new SpeechSynthesizer(ApplicationInit.appContext, initListener);
					initRetryCount += 1;
				} else {
					ToastUtil.show(R.string.error_iflytek_init);
					fireStopEvent(BasePlayer.BitMasks.CODE_STOP);
				}
			} else {
				initRetryCount = 0;
			}
		}
	}

	@Override
	public void pause() {
		// 暂停
		state = BasePlayer.STATE_PAUSED;
		if (synthesizer != null)
			synthesizer.pauseSpeaking(synthListener);
	}

	@Override
	public void resume() {
		// 播放中
		state = BasePlayer.STATE_PLAYING;
		if (synthesizer != null)
			synthesizer.resumeSpeaking(synthListener);
	}

	@Override
	public void stop() {
		// 停止
		state = BasePlayer.STATE_STOPPED;
		if (synthesizer != null)
			synthesizer.stopSpeaking(synthListener);
		if (reader != null) {
			reader.clear();
		}
	}
	
	public void loadRoleNames() {
		if (playerType == 1) {
			roleNames = playerNames;
			roleValues = playerParams;
		} else {
			// This needs the synthesizer already created. The reply splits on ';' into
			// "value:name" pairs, so "a:X;b:Y" gives names [mapped X, mapped Y, add-role label]
			// and values ["a", "b", ""]. Pairs without ':' leave null slots, and a reply of
			// "20999" clears both arrays.
			String roleList = synthesizer.getParameter("local_speakers");
			if (!"20999".equalsIgnoreCase(roleList)) {
				String[] roles = roleList.split(";");
				roleNames = new CharSequence[roles.length + 1];
				roleValues = new CharSequence[roles.length + 1];
				String[] keyValues;
				for (int i = 0; i < roles.length; i++) {
					keyValues = roles[i].split(":");
					if (keyValues.length > 1) {
						roleNames[i] = toRoleName(keyValues[1]);
						roleValues[i] = keyValues[0];
					}
				}
				
				roleNames[roles.length] = ApplicationInit.appContext.
						getString(R.string.iflytek_add_role);
				roleValues[roles.length] = "";
			} else {
				this.roleNames = null;
				this.roleValues = null;
			}
		}
	}
	
	private String toRoleName(String value) {
		String roleName = value;
		if (value != null) {
			// A linear scan over roleNameMap; an unmatched value comes back unchanged, and null
			// becomes an empty string.
			for	(Map.Entry<String, String> entry : roleNameMap.entrySet()) {
				if (value.equals(entry.getKey())) {
					roleName = entry.getValue();
					break;
				}
			}
		} else {
			roleName = "";
		}
		
		return roleName;
	}

	private void initRoleNameMap() {
		String[][] content = new String[2][];
		content[0] = ApplicationInit.appContext.getResources().getStringArray(R.array.all_player_name_list);
		content[1] = ApplicationInit.appContext.getResources().getStringArray(R.array.all_player_name_list_param);
		roleNameMap = new HashMap<String, String>();
		// Pairs the two arrays by index up to the shorter length; a repeated name keeps the value
		// from its last index.
		for (int i = 0; i < content[0].length && i < content[1].length; i++) {
			roleNameMap.put(content[0][i], content[1][i]);
		}
	}

	public CharSequence[] getRoleNames() {
		return roleNames;
	}
	
	public CharSequence[] getRoleValues() {
		return roleValues;
	}

	@Override
	public boolean isAvailable() {
		return isPluginInstalled("com.iflytek.speechcloud");
	}

	@Override
	public void prepare() {
		downloadEngine(null);
	}

	void downloadEngine(String url) {
		String path = PlaySettings.getIflytekApkPath();
		File apk = new File(path);
		// A non-empty apk already at the saved path is installed directly. Otherwise a download
		// prompt is shown, using SpeechUtility's component URL when url is null or empty, which is
		// always the case from prepare().
		if (apk.exists() && apk.isFile() && apk.length() > 0) {
			ClickGuard.installApk(ApplicationInit.appContext, path);
		} else {
			String def = SpeechUtility.getUtility(getActivity()).
					getComponentUrl();
			if (TextUtils.isEmpty(url)) {
				url = def;
			}
			String desc = ApplicationInit.appContext.getString(R.string.iflytek);
			
			DownloadData data = new DownloadData();
			data.setUrl(url);
			data.setName(desc);
			data.setType(17);
			
			showDownloadPrompt(true, data);
		}
	}
}
