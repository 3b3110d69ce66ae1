/*
 * A click first calls togglePlayback if the player is playing. It then swaps which of the exit
 * panel and the timer list is visible, and finally calls applyTimerSelection(true).
 */
package com.tormelin.speech;

import android.view.View;

import com.fenlevel.swreader.R;

class PlayButtonClickListener implements View.OnClickListener {
	final ListenModeController controller;
	PlayButtonClickListener(ListenModeController controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View view) {
		if(controller.player.getState() == BasePlayer.STATE_PLAYING)
			controller.togglePlayback();
		// A visible exit panel means the timer list is hidden, so the two swap; any other case
		// shows the exit panel.
		if(controller.activity != null && controller.activity.findViewById(R.id.ll_exit_read)!= null
				&& controller.activity.findViewById(R.id.ll_exit_read).getVisibility() == View.VISIBLE){
			controller.activity.findViewById(R.id.ll_exit_read).setVisibility(View.GONE);
			controller.activity.findViewById(R.id.ll_time_list).setVisibility(View.VISIBLE);
		}else{
			controller.activity.findViewById(R.id.ll_exit_read).setVisibility(View.VISIBLE);
			controller.activity.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
		}
		controller.applyTimerSelection(true);
	}
}
