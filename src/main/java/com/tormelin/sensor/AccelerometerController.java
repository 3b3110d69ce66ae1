/*
 * Process-wide controller that registers an AccelerometerListener for the first accelerometer and
 * points it at the SkinListener passed to start. The sensor is looked up on the first start and
 * kept across stop and start, while setEnabled(false) in light-skin mode drops it, so the next
 * start looks it up again.
 */
package com.tormelin.sensor;

import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.setting.SettingManager;

import java.util.List;

public class AccelerometerController {
	private static final int BUFFER_SIZE = 120;
	
	private static AccelerometerController instance;

	public static AccelerometerController getInstance() {
		if (instance == null) {
			synchronized (AccelerometerController.class) {
				if (instance == null) {
					instance = new AccelerometerController();
				}
			}
		}
		return instance;
	}

	private SensorManager sensorManager;
	private Sensor sensor;
	private AccelerometerListener listener;
	private boolean enabled ;
	private AccelerometerController() {
		// The initial state follows the saved setting; setEnabled changes it later.
		enabled = SettingManager.getInstance().isSensorEnabled();
	}

	public void setEnabled(boolean isEnable, SkinListener skinListener, boolean isSkinLight) {
		this.enabled = isEnable;
		// Only in light-skin mode does enabling start or disabling tear down; otherwise just the
		// flag changes.
		if (isSkinLight) {
			if(enabled){
				start(skinListener);
			}else {
				stop();
				listener = null;
				sensor = null;
				sensorManager = null;
			}
		}

	}

	public void start(SkinListener skinListener) {
		// Does nothing when disabled or when ThemeCacheManager.getLevel() is 1 or less.
		if(!enabled || ThemeCacheManager.getLevel() <= 1)return;
		Logger.trace();
		if (sensorManager == null) {
			sensorManager = (SensorManager)ApplicationInit.appContext
					.getSystemService(Service.SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				sensor = sensors.get(0);
				listener = new AccelerometerListener(BUFFER_SIZE);
			} else {
				// With no accelerometer the manager is cleared, so each later start looks again.
				sensorManager = null;
				return;
			}
		}
		listener.setSkinListener(skinListener);
		sensorManager.registerListener(listener, sensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		if (sensorManager == null || listener == null)
			return;
		Logger.trace();
		// The skin listener is detached before unregistering; the sensor objects are kept for the
		// next start.
		listener.setSkinListener(null);
		sensorManager.unregisterListener(listener);
	}
}
