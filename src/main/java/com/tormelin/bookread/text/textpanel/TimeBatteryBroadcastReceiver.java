package com.tormelin.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Passes the clock ticks and battery changes the system broadcasts on to the listener of its
 * TimeBatteryReceiver: the battery as a charge from 0 to 1.
 */
class TimeBatteryBroadcastReceiver extends BroadcastReceiver {

	final TimeBatteryReceiver owner;

	TimeBatteryBroadcastReceiver(TimeBatteryReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		TimeBatteryReceiver.Listener listener = owner.listener;
		if (listener == null || intent == null) {
			return;
		}
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			listener.onBatteryChanged(scale > 0 ? (float) level / (float) scale : 0f);
		} else {
			listener.onTimeChanged();
		}
	}
}
