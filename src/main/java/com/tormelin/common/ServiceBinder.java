package com.tormelin.common;

import java.util.HashMap;
import java.util.Map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.tormelin.changdulib.util.Logger;

/**
 * Binds screens to the app's services (the download service and others). It remembers which
 * connections are bound so that unbinding twice, or unbinding what was never bound, is harmless.
 */
public final class ServiceBinder {

	private static ServiceBinder instance;

	private final Map<ServiceConnection, Class<?>> bound = new HashMap<ServiceConnection, Class<?>>();

	private ServiceBinder() {
	}

	public static synchronized ServiceBinder getInstance() {
		if (instance == null) {
			instance = new ServiceBinder();
		}
		return instance;
	}

	/**
	 * Binds connection to the service. With startService the service is also started, so it keeps
	 * running after the last screen unbinds. Returns whether the binding was made.
	 */
	public synchronized boolean bind(Context context, Class<? extends Service> serviceClass, Bundle extras,
			ServiceConnection connection, int flags, boolean startService) {
		if (context == null || serviceClass == null || connection == null) {
			return false;
		}
		Intent intent = new Intent(context, serviceClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		try {
			if (startService) {
				context.startService(intent);
			}
			boolean ok = context.bindService(intent, connection, flags);
			if (ok) {
				bound.put(connection, serviceClass);
			}
			return ok;
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}

	public boolean bindService(Context context, Class<? extends Service> serviceClass, Bundle extras,
			ServiceConnection connection, int flags, boolean startService) {
		return bind(context, serviceClass, extras, connection, flags, startService);
	}

	/** Unbinds connection; with stopService the service is stopped as well. */
	public synchronized void unbind(Context context, Class<? extends Service> serviceClass,
			ServiceConnection connection, boolean stopService) {
		if (context == null) {
			return;
		}
		if (connection != null && bound.remove(connection) != null) {
			try {
				context.unbindService(connection);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		if (stopService) {
			stopService(context, serviceClass, true);
		}
	}

	public void unbindService(Context context, Class<? extends Service> serviceClass,
			ServiceConnection connection, boolean stopService) {
		unbind(context, serviceClass, connection, stopService);
	}

	/** Stops the service. */
	public void unbind(Context context, Class<? extends Service> serviceClass) {
		stopService(context, serviceClass, true);
	}

	/** Stops the service when stop is true. */
	public void stopService(Context context, Class<? extends Service> serviceClass, boolean stop) {
		if (!stop || context == null || serviceClass == null) {
			return;
		}
		try {
			context.stopService(new Intent(context, serviceClass));
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
