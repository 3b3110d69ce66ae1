/*
 * Gives the exit-reading button press feedback while the controller is unlocked: a pressed
 * background on touch-down and the normal one on release, each chosen by day or night mode. After
 * every unlocked touch event it reapplies the skin to a separate image view. When the activity is
 * a TextViewerActivity, it also turns the countdown off and stops it.
 */
package com.tormelin.speech;

import android.view.MotionEvent;
import android.view.View;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.setting.SettingManager;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

class ExitButtonTouchListener implements View.OnTouchListener {
	final ListenModeController controller;
	ExitButtonTouchListener(ListenModeController controller) {
		this.controller = controller;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(!controller.locked){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (SettingManager.getInstance().isDayMode())
					controller.activity.findViewById(R.id.bt_exit_read)
							.setBackgroundResource(
									R.drawable.dn_day_read_exit_select);
				else
					controller.activity.findViewById(R.id.bt_exit_read)
							.setBackgroundResource(
									R.drawable.dn_night_read_exit_select);
				break;

			// On release, restore the normal drawable for the current mode.
			case MotionEvent.ACTION_UP:
				if (SettingManager.getInstance().isDayMode())
					controller.activity.findViewById(R.id.bt_exit_read)
							.setBackgroundResource(
									R.drawable.dn_day_read_exit_nor);
				else
					controller.activity.findViewById(R.id.bt_exit_read)
							.setBackgroundResource(
									R.drawable.dn_night_read_exit_nor);
				break;

			}

			// This runs for every event type, moves included, not just down and up.
			SkinManager.getInstance().applySkin(controller.activity.findViewById(R.id.ImageView01),false);
			
			if (controller.activity != null
					&& controller.activity instanceof TextViewerActivity) {
				TextViewerActivity viewer = (TextViewerActivity) controller.activity;
				viewer.setCountdownEnabled(false);
				viewer.stopCountdown();
			}
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still sees
		// it; a locked controller also returns false.
		return false;
	}

}
