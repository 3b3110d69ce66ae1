/*
 * Switches reading mode on click: it stops the player, clears highlighting and flips the saved
 * play mode, then refreshes the player and restarts it with checks.
 */
package com.tormelin.speech;

import android.view.View;

class PlayModeClickListener implements View.OnClickListener {
	final ListenModeController controller;
	PlayModeClickListener(ListenModeController controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View view) {
		if(controller.activity.isWaiting())
			controller.activity.hideWaiting();
		boolean wasPlaying = controller.player != null && controller.player.getState() == BasePlayer.STATE_PLAYING;
		if (controller.player != null) {
			controller.player.stop();
			if(controller.textDraw != null){
				controller.textDraw.clearHighlight();
				controller.textDraw.invalidate();
			}
		}
		// A low byte of 1 stores mode 0. Otherwise a ready player gets the local value, 257 by
		// default with low byte 1, so clicks alternate. An unready player gets only the install
		// dialog.
		int mode = PlaySettings.getLowPlayMode();
		// 切换朗读模式
		if (mode == 1) {
				PlaySettings.setPlayMode(0);
		} else if (controller.isPlayerReady(controller.player)) {
				PlaySettings.setPlayMode(PlaySettings.getLocalPlayValue());
		} else {
			controller.showInstallDialog(controller.player);
			return;
		}
		controller.refreshPlayer();
		controller.startPlayerWithChecks(!wasPlaying, false);
	}
}
