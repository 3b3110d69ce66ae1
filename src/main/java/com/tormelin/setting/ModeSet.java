package com.tormelin.setting;

import android.content.Context;
import android.location.LocationManager;

import com.tormelin.ApplicationInit;

/**
 * What the device was set to before power saving changed it: the system brightness, Wi-Fi and
 * the GPS and network location providers. SavePower restores these when saving is turned off.
 */
public class ModeSet {
	private int systemLight = -1;
	private boolean wifiEnabled;
	private boolean gpsEnabled;
	private boolean networkEnabled;

	public ModeSet() {
		try {
			LocationManager lm = (LocationManager) ApplicationInit.appContext
					.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			// Providers cannot be read: both count as off.
		}
	}

	/** System brightness 0..255, -1 when unknown. */
	public int getSystemLight() {
		return systemLight;
	}

	public void setSystemLight(int light) {
		systemLight = light;
	}

	/** Takes a new reading of the system brightness; a failed reading (-1) keeps the old one. */
	public void updateSystemLight(int light) {
		if (light >= 0) {
			systemLight = light;
		}
	}

	/** Same as updateSystemLight. */
	public void setBrightness(int light) {
		updateSystemLight(light);
	}

	public boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public void setWifiEnabled(boolean enabled) {
		wifiEnabled = enabled;
	}

	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public boolean isNetworkEnabled() {
		return networkEnabled;
	}
}
