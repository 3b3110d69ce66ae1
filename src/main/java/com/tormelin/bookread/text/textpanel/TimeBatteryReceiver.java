/*
 * Listens for clock ticks, time and timezone changes and battery updates so a reading page can
 * refresh its status strip, forwarding them to a Listener. The broadcast receiver is built with
 * this instance. The registered flag makes repeated register or unregister calls do nothing.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public class TimeBatteryReceiver {

	public interface Listener {
		void onTimeChanged();
		void onBatteryChanged(float percent);
	}
	
	private BroadcastReceiver receiver = new TimeBatteryBroadcastReceiver(this);
	
	private boolean registered;
	
	Listener listener;
	private Context appContext; 
	
	public TimeBatteryReceiver(Context context) {
		appContext = context;
		reset();
	}
	
	private void reset() {
		registered = false;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void register() {
		if (!registered) {
			registered = true;
			IntentFilter onFilter = new IntentFilter();
			onFilter.addAction(Intent.ACTION_TIME_TICK);
			onFilter.addAction(Intent.ACTION_TIME_CHANGED);
			onFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			onFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			onFilter.setPriority(1000);
			// new Handler() binds to the calling thread's Looper, so register must run on a thread
			// that has one, and the broadcasts are delivered on that thread.
			appContext.registerReceiver(receiver, onFilter, null, new Handler());
		}
	}
	
	public void unregister() {
		if (registered) {
			registered = false;
			appContext.unregisterReceiver(receiver);
		}
	}
}
