/*
 * Gives the black-screen reading image touch feedback while the controller is unlocked: a touched
 * background on down and the normal one on up. After each event it reapplies the skin to that
 * view.
 */
package com.tormelin.speech;

import android.view.MotionEvent;
import android.view.View;

import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

class ReadScreenTouchListener implements View.OnTouchListener {
	final ListenModeController controller;
	ReadScreenTouchListener(ListenModeController controller) {
		this.controller = controller;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(!controller.locked){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				controller.activity
						.findViewById(R.id.newImageView03)
						.setBackgroundResource(
								R.drawable.black_screen_read_touch);
				break;

			case MotionEvent.ACTION_UP:
				controller.activity
						.findViewById(R.id.newImageView03)
						.setBackgroundResource(
								R.drawable.black_screen_read);
				break;

			}
			SkinManager.getInstance().applySkin(controller.activity.findViewById(R.id.newImageView03),false);
		}
		// Returns false so the touch is not consumed and other handling still runs.
		return false;
	}

}
