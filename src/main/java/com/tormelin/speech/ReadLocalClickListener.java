/*
 * Positive button of the network-error dialog that switches listening to the local voice. It
 * dismisses the dialog and clears any waiting indicator. It stops the current player and removes
 * its highlight. It then either offers an install dialog when the player is not ready, or stores
 * the local play mode and restarts playback.
 */
package com.tormelin.speech;

import android.content.DialogInterface;

import com.fenlevel.swreader.R;

class ReadLocalClickListener implements DialogInterface.OnClickListener {

	final SpeechPlayerListener listener;

	ReadLocalClickListener(SpeechPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (listener.controller.activity.findViewById(R.id.bt_read_online) != null
				&& listener.controller.activity
						.findViewById(R.id.bt_read_local) != null) {
			if (listener.controller.activity.isWaiting()) {
				listener.controller.activity.hideWaiting();
			}
			// Playing state is read before stop() so the restart can be told whether playback was
			// running.
			boolean isPlaying = listener.controller.player != null && listener.controller.player.getState() == BasePlayer.STATE_PLAYING;
			if (listener.controller.player != null) {
				listener.controller.player.stop();
				if (listener.controller.textDraw != null) {
					listener.controller.textDraw.clearHighlight();
					listener.controller.textDraw.invalidate();
				}
			}

			if (!listener.controller
					.isPlayerReady(listener.controller.player)) {
				listener.controller
						.showInstallDialog(listener.controller.player);
			} else {
				PlaySettings.setPlaySpeed(PlaySettings.getPlaySpeed());
				PlaySettings.setPlayMode(PlaySettings.getLocalPlayValue());
				listener.controller.refreshPlayer();
				listener.controller.startPlayerWithChecks(!isPlaying, false);
				listener.controller.refreshControls();
			}
		}
	}

}
