/*
 * Holds the power-saving settings as a lazily created singleton that is loaded from and saved to
 * private SharedPreferences. These are the day and night hour ranges and brightness levels, the
 * low-battery and screen brightness, and the wifi and location flags. A separate static ModeSet
 * snapshot records the system brightness and wifi state when first needed, so restoreLight and
 * MODE_NORMAL can return to them. currentState picks the brightness that applyState uses:
 * refreshState recomputes it from the current hour unless battery mode is set, and refreshAndApply
 * or applyCurrentState then applies it. Static helpers set the window brightness at once, or post
 * it to a shared Handler after 50 ms, replacing any pending message.
 */
package com.tormelin.setting.power;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.setting.ModeSet;

import java.util.Calendar;
import java.util.Date;

public class SavePower implements Parcelable {
	/**
	 * Static, so it outlives the singleton being cleared in restoreLight. getModeSet fills it on
	 * first use.
	 */
	private static ModeSet modeSet;
	public static int SETTING_ON = 1;
	public static int SETTING_OFF = 0;

	/**
	 * loadPreferences and savePreferences both address keys by index, so the two must agree on
	 * which index stores which field.
	 */
	private static String []PREF_KEYS = { "p0","p1","p2","p3",
		"p4","p5","p6","p7","p8","p9","p10","p11","p12",};
	/**
	 * Guards singleton creation in getInstance.
	 */
	private static Object LOCK = new Object();
	/**
	 * restoreLight sets this back to null, so the next getInstance builds a new instance that
	 * reloads the saved preferences.
	 */
	static SavePower instance = null;
	
	public static final int MSG_SCREEN_LIGHT = 1120;
	public static final int MSG_BATTERY_LIGHT = 1130;
	/**
	 * Delay for both message types. A newer request within this window replaces the pending one.
	 */
	public static final int DELAY_MS = 50;
	
	public static final int MODE_DAY = 0;
	public static final int MODE_NIGHT = 3;
	public static final int MODE_NORMAL = 2;
	public static final int MODE_BATTERY = 1;
	
	public static final int PERCENT_STEP = 20;
	private static final String PREFS_NAME = "myPowerSetParams";
	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;
	public static final int NO_VALUE = -1;
	
	/**
	 * Shared by every static schedule and cancel method. It is created once, with the class.
	 */
	private static Handler handler = new BrightnessHandler();

	public static final Parcelable.Creator CREATOR = new SavePowerCreator();

    /**
     * These initializers match the defaults in loadPreferences, which overwrites them during
     * private construction.
     */
    private int dayStartHour = 8;
    private int dayEndHour = 18;
    private int dayLight = 63;
    private int nightStartHour = 18;
    private int nightEndHour = 8;
    private int nightLight = 96;
    
    private int lowBatteryLight = 56;
    private int screenLight = 56;
    private boolean wifiEnabled = true;
    private boolean networkLocation = false;
    private boolean gpsLocation = false;
	/**
	 * Written only by applyDayNightLight. It starts at 0, which equals MODE_DAY.
	 */
	private int currentMode = 0;
	
	/**
	 * One of MODE_DAY, MODE_NIGHT, MODE_NORMAL or MODE_BATTERY. applyState applies its light.
	 */
	private int currentState = MODE_NORMAL;


	/**
	 * Instances come from getInstance or the Parcel constructor. This one loads the saved
	 * preferences right away.
	 */
	private SavePower(){
		this.initialize();
	}

	/**
	 * Restores only the four hours and the day and night brightness that writeToParcel writes.
	 * loadPreferences is not called, so all other fields keep their declared defaults. The Bundle
	 * keys must match writeToParcel.
	 */
	SavePower(Parcel parcel) {
		Bundle bundle = parcel.readBundle();
		dayStartHour = bundle.getInt("dayStartHour");
		dayEndHour = bundle.getInt("dayEndHour");
		nightStartHour = bundle.getInt("nightStartHour");
		nightEndHour = bundle.getInt("nightEndHour");
		dayLight = bundle.getInt("dayScreenLight");
		nightLight = bundle.getInt("nightScreenLight");
    }

	
	/**
	 * Returns the system brightness from the ModeSet snapshot, which is captured on the first call
	 * if needed.
	 */
	public int getSavedSystemLight(Activity activity) {
		return getModeSet().getSystemLight();
	}
	
	/**
	 * Creates the instance under LOCK. After restoreLight clears it, the next call builds a fresh
	 * instance from the saved preferences.
	 */
	public static SavePower getInstance(){
		synchronized(LOCK) {
			if(instance == null) {
				instance = new SavePower();
			}
		}
		return instance;
	}

	/**
	 * Calling this again reloads the stored values and discards any setter changes not yet written
	 * by savePreferences.
	 */
	public void initialize()
	{
		Logger.info("init");
		loadPreferences();
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	/**
	 * When restoreBrightness is true, the window gets back the system brightness captured in ModeSet. Wifi and
	 * location are then reapplied from the same snapshot. Last, the singleton is dropped.
	 */
	public void restoreLight(Activity activity, boolean restoreBrightness, boolean flag2)
    {
		if(restoreBrightness)
		{
			Logger.debug("$$  restoreSystemLightValue:"+ getModeSet().getSystemLight());
			applySystemLight(activity, getModeSet().getSystemLight());
		}
		
		// applyWifi can only switch wifi off. If the snapshot recorded wifi as on, nothing changes
		// here.
		applyWifi(ApplicationInit.appContext, getModeSet().isWifiEnabled());
		
		onGpsLocationChanged(getModeSet().isGpsEnabled());
		onNetworkLocationChanged(getModeSet().isNetworkEnabled());
		// Only the singleton is dropped. modeSet is kept, so later restores use the same snapshot.
		instance=null;
    }

	private void loadPreferences() {
		SharedPreferences settings = 
				ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 	
		dayStartHour=settings.getInt(PREF_KEYS[0], 8);		
		dayEndHour=settings.getInt(PREF_KEYS[1], 18);		
		dayLight=settings.getInt(PREF_KEYS[2], 63);		
		nightStartHour=settings.getInt(PREF_KEYS[3], 18);		
		nightEndHour=settings.getInt(PREF_KEYS[4], 8);		
		nightLight=settings.getInt(PREF_KEYS[5], 96);		
		lowBatteryLight=settings.getInt(PREF_KEYS[6], 56);		
		screenLight=settings.getInt(PREF_KEYS[7], 56);
		wifiEnabled = settings.getBoolean(PREF_KEYS[10],true);
		networkLocation = settings.getBoolean(PREF_KEYS[11],false);
		gpsLocation = settings.getBoolean(PREF_KEYS[12],false);
	}

	/**
	 * Writes every field that loadPreferences reads, under the same keys. commit writes
	 * synchronously on the calling thread.
	 */
	public void savePreferences() {
		SharedPreferences settings = 
				ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(PREF_KEYS[0], dayStartHour);
	    editor.putInt(PREF_KEYS[1], dayEndHour);
	    editor.putInt(PREF_KEYS[2], dayLight);
	    editor.putInt(PREF_KEYS[3], nightStartHour);
	    editor.putInt(PREF_KEYS[4], nightEndHour);
	    editor.putInt(PREF_KEYS[5], nightLight);
	    editor.putInt(PREF_KEYS[6], lowBatteryLight);
	    editor.putInt(PREF_KEYS[7], screenLight);
	    editor.putBoolean(PREF_KEYS[10], wifiEnabled);
	    editor.putBoolean(PREF_KEYS[11], networkLocation);
	    editor.putBoolean(PREF_KEYS[12], gpsLocation);
	    editor.commit();
	}

	

	public int getDayStartHour() {
		return dayStartHour;
	}

	public void setDayStartHour(int dayStartHour) {
		this.dayStartHour = dayStartHour;
	}

	public int getDayEndHour() {
		return dayEndHour;
	}

	public void setDayEndHour(int dayEndHour) {
		this.dayEndHour = dayEndHour;
	}

	public int getDayLight() {
		return dayLight;
	}

	public void setDayLight(int dayLight) {
		this.dayLight = dayLight;
	}

	public int getNightStartHour() {
		return nightStartHour;
	}

	public void setNightStartHour(int nightStartHour) {
		this.nightStartHour = nightStartHour;
	}

	public int getNightEndHour() {
		return nightEndHour;
	}

	public void setNightEndHour(int nightEndHour) {
		this.nightEndHour = nightEndHour;
	}

	public int getNightLight() {
		return nightLight;
	}

	public void setNightLight(int nightLight) {
		this.nightLight = nightLight;
	}
	
	public int getLowBatteryLight() {
		return lowBatteryLight;
	}

	public void setLowBatteryLight(int light) {
		this.lowBatteryLight = light;
	}

	public int getScreenLight() {
		return screenLight;
	}

	/**
	 * Unlike the other setters, this applies the value to the window at once. applyState calls it,
	 * so applying any mode also overwrites screenLight.
	 */
	public void setScreenLight(Activity activity, int light) {
		this.screenLight = light;
		applySystemLight(activity, light);
	}

	public boolean isWifiEnabled() {
	    return wifiEnabled;
	}

	/**
	 * The flag is stored even when applying fails. The result is applyWifi's: false only when the
	 * system refused to switch wifi off.
	 */
	public boolean setWifiEnabled(Context context, boolean enabled) {
		wifiEnabled = enabled;
		return applyWifi(context, enabled);
	}

	public boolean isNetworkLocation() {
	    return networkLocation;
	}

	public void setNetworkLocation(boolean networkLocation) {
	    this.networkLocation = networkLocation;
	    onNetworkLocationChanged(networkLocation);
	}
	
	public boolean isGpsLocation() {
	    return gpsLocation;
	}

	public void setGpsLocation(boolean gpsLocation) {
	    this.gpsLocation = gpsLocation;
	    onGpsLocationChanged(gpsLocation);
	}
	
	/**
	 * Reads the system brightness setting, which is 0 to 255 on standard Android. It returns -1
	 * when the setting cannot be read, and that -1 is passed on into the ModeSet snapshot.
	 */
	public static int readBrightness(Context context) {
		int brightness;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
		} catch (Exception e) {
			Logger.error(e);
			brightness = -1;
		}

		return brightness;
	}
	
	/**
	 * Raw window brightness, unlike applySystemLight, which uses the curved mapping.
	 */
	public static void applyWindowLight(Activity activity,
			int brightness) {
		BrightnessRegulator.setWindowBrightness(activity,
				brightness);
	}

	public static void applySystemLight(Activity activity,
			int brightness) {
		BrightnessRegulator.setWindowBrightnessCurved(activity,
				brightness);
		
	}
	
	/**
	 * Any pending MSG_SCREEN_LIGHT is removed first, so of several calls within 50 ms only the
	 * last brightness is delivered. The value goes in both arg1 and arg2, with the activity as
	 * obj.
	 */
	public static void scheduleScreenLight(Activity activity, int brightness) {
		if(handler!=null){
			if(handler.hasMessages(MSG_SCREEN_LIGHT)) handler.removeMessages(MSG_SCREEN_LIGHT);
			Message msg = handler.obtainMessage(MSG_SCREEN_LIGHT, brightness, brightness, activity);
			handler.sendMessageDelayed(msg, DELAY_MS);				
		}
	}

	/**
	 * The pending message is dropped first so that a queued delayed value cannot override this
	 * immediate one about 50 ms later.
	 */
	public static void cancelPendingAndApply(Activity activity, int brightness) {
		if(handler!=null && handler.hasMessages(MSG_SCREEN_LIGHT)) {
			handler.removeMessages(MSG_SCREEN_LIGHT);
		}
		applySystemLight(activity, brightness);
	}
	
	/**
	 * When delayed is true, the request is delayed and replaces any pending one. When delayed is false, the
	 * pending message is dropped and the raw window brightness is set immediately.
	 */
	public static void scheduleBatteryLight(Activity activity, int brightness, boolean delayed) {
		if (delayed) {
			if (handler != null) {
				if (handler.hasMessages(MSG_BATTERY_LIGHT))
					handler.removeMessages(MSG_BATTERY_LIGHT);
				Message msg = handler.obtainMessage(MSG_BATTERY_LIGHT, brightness,
						brightness, activity);
				handler.sendMessageDelayed(msg, DELAY_MS);
			}
		} else {
			if (handler != null && handler.hasMessages(MSG_BATTERY_LIGHT)) {
				handler.removeMessages(MSG_BATTERY_LIGHT);
			}
			// This branch uses the raw setter, while cancelPendingAndApply uses the curved one.
			applyWindowLight(activity, brightness);
		}
	}

	public static boolean isWifiOn(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(
					Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	// Only switches wifi off; a request to turn it on is reported as done.
	public boolean applyWifi(Context context, boolean enabled) {
		Logger.info("wifi"+enabled);

		boolean result = true;
		WifiManager wifiManager = (WifiManager) context.getSystemService(
					Context.WIFI_SERVICE);
		if (!enabled) {
			if (wifiManager.isWifiEnabled()) {
				// A false result here is what WirelessConfirmListener reports as device busy.
				result = wifiManager.setWifiEnabled(enabled);
			}
		}
		return result;
	}
	
	/**
	 * The allowed-providers setting is a comma-separated list. A provider counts as allowed when
	 * its name appears anywhere in that string.
	 */
	public boolean isGpsAllowed(Context context) {
		String locationsEnabled = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		return locationsEnabled.contains("gps");
	}
	
	public void onGpsLocationChanged(boolean enabled) {
	}
	
	public boolean isNetworkAllowed(Context context) {
		String locationsEnabled = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		return locationsEnabled.contains("network");
	}
	
	public void onNetworkLocationChanged(boolean enabled) {
	}

	public void onPause() {
		
	}


	/**
	 * Hour 0 to 23 in the default time zone.
	 */
	private int currentHour() {
		Calendar cale=Calendar.getInstance();
		int hour=cale.get(Calendar.HOUR_OF_DAY);
		Logger.debug("getHour:"+hour);
		return hour;
	}

	// The range wraps past midnight when endHour is not after startHour.
	private boolean isHourInRange(int startHour, int endHour, int currentHour) {
		if(endHour > startHour){
			// Example with a day range of 8 to 18: hour 8 is in the range and hour 18 is out,
			// because endHour is exclusive.
			if(currentHour < startHour || currentHour >= endHour) return false;
		}else{
			// Example with a night range of 18 to 8: at hour 3, 3 < 18 is true but 3 >= 8 is
			// false, so the hour is in range; at hour 12, both are true, so it is out. Equal start
			// and end hours also take this branch, and then every hour is in range.
			if(currentHour < startHour && currentHour >= endHour) return false;
		}

		return true;
	}

	/**
	 * The day range is checked first, so an hour in both ranges counts as day. An hour outside
	 * both ranges changes neither currentMode nor the brightness.
	 */
	public void applyDayNightLight(Activity context) {
		int currentHour=currentHour();
		boolean isDay=this.isHourInRange(dayStartHour, dayEndHour, currentHour);
		Logger.debug("myThread"+"isDay:"+isDay+","+currentMode+","+dayLight);
		if(isDay){
				currentMode=MODE_DAY;
				SavePower.applySystemLight(context,dayLight);
		}else{
			boolean isNight=this.isHourInRange(nightStartHour, nightEndHour, currentHour);
			Logger.debug("myThread"+"isNight:"+isNight+","+currentMode+","+nightLight);
			if(isNight){
					currentMode=MODE_NIGHT;
					SavePower.applySystemLight(context,nightLight);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		Bundle bundle = new Bundle();
		bundle.putInt("dayStartHour", dayStartHour);
		bundle.putInt("dayEndHour", dayEndHour);
		bundle.putInt("nightStartHour", nightStartHour);
		bundle.putInt("nightEndHour", nightEndHour);
		bundle.putInt("dayScreenLight", dayLight);
		bundle.putInt("nightScreenLight", nightLight);
		parcel.writeBundle(bundle);

	}
	
	/**
	 * Battery mode sticks: refreshState leaves it alone, and only refreshBatteryState moves out of
	 * it.
	 */
	public void setBatteryMode() {
		currentState = MODE_BATTERY;
	}
	
	/**
	 * Does nothing unless in battery mode. It then picks the state from the local hour with the
	 * same day-first order as refreshState.
	 */
	public void refreshBatteryState() {
		if (currentState == MODE_BATTERY) {
			if (isHourInRange(dayStartHour, dayEndHour, new Date(
					System.currentTimeMillis()).getHours()))
				currentState = MODE_DAY;
			else if (isHourInRange(nightStartHour, nightEndHour, new Date(
					System.currentTimeMillis()).getHours()))
				currentState = MODE_NIGHT;
			else
				currentState = MODE_NORMAL;
		}
	}
	
	/**
	 * With the default ranges, day 8 to 18 and night 18 to 8, every hour falls in one of them.
	 * MODE_NORMAL therefore appears only when the user's ranges leave a gap.
	 */
	public void refreshState()
	{
		if (currentState != MODE_BATTERY) {
			if (isHourInRange(dayStartHour, dayEndHour,
					new Date(System.currentTimeMillis()).getHours())) {
				currentState = MODE_DAY;
				
			} else if (isHourInRange(nightStartHour, nightEndHour,
					new Date(System.currentTimeMillis()).getHours())) {
				currentState = MODE_NIGHT;
				
			} else {
				currentState = MODE_NORMAL;
			
			}
		}
	}

	/**
	 * Lazily built under the class lock. It captures the system brightness and wifi state at first
	 * use, and setModeSet can replace it.
	 */
	public static ModeSet getModeSet() {
		if(modeSet==null){
			synchronized(SavePower.class) {
				if(modeSet == null) {
					modeSet = new ModeSet();
					modeSet.setSystemLight(readBrightness(ApplicationInit.appContext));
					modeSet.setWifiEnabled(isWifiOn(ApplicationInit.appContext));
				}
			}
		}
		return modeSet;
	}
	
	static public void setModeSet(ModeSet m) {
		modeSet = m;
	}
	
	/**
	 * State must be refreshed before applyState reads it. Reapplying the stored wifi flag can only
	 * switch wifi off.
	 */
	public void refreshAndApply(Activity activity)
	{
		refreshState();
		applyState(activity);
		setWifiEnabled(activity, wifiEnabled);
	}
	
	/**
	 * Applies the light of currentState on every call, so changed light levels take effect at once.
	 * MODE_NORMAL restores the brightness from the ModeSet snapshot.
	 */
	public void applyState(Activity activity) {
		
		switch (currentState) {
		case MODE_DAY:
			setScreenLight(activity, dayLight);
			break;
		case MODE_NIGHT:
			setScreenLight(activity, nightLight);
			break;
		case MODE_NORMAL:
			// The snapshot holds -1 when readBrightness failed, and that value is passed on as is.
			setScreenLight(activity, getModeSet().getSystemLight());
			break;
		case MODE_BATTERY:
			setScreenLight(activity, lowBatteryLight);
			break;
		default:
			break;
		}

		
	}
	
	/**
	 * Drops a pending delayed screen light so it cannot override the mode's light afterward.
	 * Nothing is applied when handler is null.
	 */
	public static void applyCurrentState(Activity activity){
		if(handler!=null) {
			if(handler.hasMessages(MSG_SCREEN_LIGHT)) {
				handler.removeMessages(MSG_SCREEN_LIGHT);
			}
			getInstance().applyState(activity);

		}
	}
	
	/**
	 * Refreshes before returning, so consecutive calls can give different answers across an hour
	 * boundary. Battery mode is returned unchanged.
	 */
	public int getState() {
		refreshState();
		return currentState;
	}

    
}
