/*
 * A bound Android service that returns the same ConnBinder on every onBind; that binder reads and
 * writes the client, settings and history store kept in this object's fields.
 */
package com.tormelin.bookread.vipimage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;

public class ConnService extends Service {
	VipClient client = null;
	BookHistoryStore historyStore = BookDataManager.getHistoryStore();
	SettingManager settings;
	VipImageService.VipImageServiceStub binder = new ConnBinder(this);

	@Override
	public void onCreate() {
		// settings is set only here, and Android runs onCreate before onBind.
		settings = SettingManager.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("ConnSerivce", "begin to bind");
		return binder;
	}
}
