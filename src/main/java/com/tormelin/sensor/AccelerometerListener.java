package com.tormelin.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tormelin.setting.SettingManager;

/**
 * Watches the accelerometer for a shake. The last bufferSize readings are kept; when enough of
 * them in a row are far from gravity, the day/night mode is switched and the skin listener told.
 */
public class AccelerometerListener implements SensorEventListener {
	/** Acceleration (m/s2) beyond gravity that counts as a jolt. */
	private static final float SHAKE_THRESHOLD = 11.0f;
	/** Jolts needed within the buffer for a shake. */
	private static final int SHAKE_COUNT = 4;
	/** Quiet time after a shake before another counts, in ms. */
	private static final long SHAKE_INTERVAL = 1500;

	private final boolean[] jolts;
	private int index;
	private int joltCount;
	private long lastShakeTime;
	private SkinListener skinListener;

	public AccelerometerListener(int bufferSize) {
		jolts = new boolean[Math.max(1, bufferSize)];
	}

	public void setSkinListener(SkinListener skinListener) {
		this.skinListener = skinListener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		boolean jolt = force > SHAKE_THRESHOLD;

		// Ring buffer of the last readings with a running count of the jolts in it.
		if (jolts[index]) {
			joltCount--;
		}
		jolts[index] = jolt;
		if (jolt) {
			joltCount++;
		}
		index = (index + 1) % jolts.length;

		long now = System.currentTimeMillis();
		if (joltCount >= SHAKE_COUNT && now - lastShakeTime > SHAKE_INTERVAL) {
			lastShakeTime = now;
			clear();
			SettingManager settings = SettingManager.getInstance();
			settings.setNightMode(settings.isDayMode());
			if (skinListener != null) {
				skinListener.onSkinChanged(true);
			}
		}
	}

	private void clear() {
		for (int i = 0; i < jolts.length; i++) {
			jolts[i] = false;
		}
		joltCount = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
