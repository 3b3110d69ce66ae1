package com.tormelin.speech;

import android.content.DialogInterface;

import com.fenlevel.swreader.R;

class ReadLocalClickListener implements DialogInterface.OnClickListener {

	final SpeechPlayerListener controller;

	ReadLocalClickListener(SpeechPlayerListener controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Nothing happens unless both the online and local read buttons exist in the current
		// layout.
		if (controller.controller.activity.findViewById(R.id.bt_read_online) != null
				&& controller.controller.activity
						.findViewById(R.id.bt_read_local) != null) {
			if (controller.controller.activity.isWaiting()) {
				controller.controller.activity.hideWaiting();
			}
			// The playing state must be read before stop() changes it.
			boolean isPlaying = controller.controller.player != null && controller.controller.player.getState() == 1;
			if (controller.controller.player != null) {
				controller.controller.player.stop();
				if (controller.controller.textDraw != null) {
					controller.controller.textDraw.clearHighlight();
					controller.controller.textDraw.invalidate();
				}
			}

			if (!controller.controller
					.isPlayerReady(controller.controller.player)) {
				controller.controller
						.showInstallDialog(controller.controller.player);
			} else {
				// The play mode is switched to the local voice and the player is rebuilt before
				// restarting. The speed is written back unchanged.
				PlaySettings.setPlaySpeed(PlaySettings.getPlaySpeed());
				PlaySettings.setPlayMode(PlaySettings.getLocalPlayValue());
				controller.controller.refreshPlayer();
				controller.controller.startPlayerWithChecks(!isPlaying, false);
				controller.controller.refreshControls();
			}
		}
	}

}
