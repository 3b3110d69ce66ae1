/*
 * Runs the push connection as a started Android service. Creating the service starts the shared
 * RabbitMqManager, and destroying it stops the manager, so the consumer lives as long as the
 * service does.
 */
package com.tormelin.sdkpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormelin.ApplicationInit;

public class MQService extends Service {

	private RabbitMqManager rabbitMqManager;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means clients cannot bind; the service is used only by starting it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		rabbitMqManager = RabbitMqManager.getInstance(ApplicationInit.appContext);
		rabbitMqManager.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		

		if(rabbitMqManager != null){
			rabbitMqManager.stop();
		}				
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
