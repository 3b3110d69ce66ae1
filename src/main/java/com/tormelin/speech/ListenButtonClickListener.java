/*
 * Reacts to the listen button. Clicks closer than one second apart are dropped. An accepted click
 * first cancels a pending wait or pauses active playback. It then opens settings for the chosen
 * voice source: for the system source it launches an external TTS configuration activity. For any
 * other source it locks the controls, hides the top bar and syncs the seek bar with the saved play
 * speed.
 */
package com.tormelin.speech;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class ListenButtonClickListener implements View.OnClickListener {

	final ListenModeController controller;

	ListenButtonClickListener(ListenModeController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isAllowed(v.hashCode(), 1000)) { // 防止快速点击
			if (controller.activity != null && controller.activity.isWaiting()) { // 如果等待框可以取消,则当前是等待状态并立即取消
				controller.stopPlayback(false, true);
			} else if (controller.player != null && controller.player.getState() == BasePlayer.STATE_PLAYING) {
				controller.player.pause();
			}
			if (controller.activity != null) {
				controller.readMode = PlaySettings.getSelectType();
				if (controller.readMode == PlaySettings.SELECT_SYSTEM) {
					// If the external activity cannot be started, the exception is only printed
					// and the click has no further effect.
					try {
						Intent it = new Intent();
						it.setClassName("com.snda.tts.service", "com.snda.tts.config.TtsConfig");
						controller.activity.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Both branches do the same work, so the low-play mode value does not change
					// the result. The seek bar progress is the play speed minus one, e.g. speed 5
					// shows as progress 4.
					if (PlaySettings.getLowPlayMode() == 1) {
						controller.locked = true;
						controller.activity.findViewById(R.id.LinearLayouttop).setVisibility(View.GONE);
						((SeekBar) controller.activity.findViewById(R.id.listen_volume_seekBar)).setProgress(PlaySettings.getPlaySpeed() - 1);
					} else {
						controller.locked = true;
						controller.activity.findViewById(R.id.LinearLayouttop).setVisibility(View.GONE);
						((SeekBar) controller.activity.findViewById(R.id.listen_volume_seekBar)).setProgress(PlaySettings.getPlaySpeed() - 1);
					}
				}
			}
		}
	}

}
