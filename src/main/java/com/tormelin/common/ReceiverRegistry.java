package com.tormelin.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormelin.ApplicationInit;

/**
 * One-shot receivers for system broadcasts: the callback gets the extras of the first broadcast
 * of the action, then the receiver is removed.
 */
public final class ReceiverRegistry {

	private static ReceiverRegistry instance;

	private ReceiverRegistry() {
	}

	public static synchronized ReceiverRegistry getInstance() {
		if (instance == null) {
			instance = new ReceiverRegistry();
		}
		return instance;
	}

	public void register(String action, final EventBroker.BundleCallback callback) {
		final Context context = ApplicationInit.appContext;
		if (context == null || action == null || callback == null) {
			return;
		}
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				context.unregisterReceiver(this);
				callback.onResult(intent.getExtras());
			}
		}, new IntentFilter(action));
	}
}
