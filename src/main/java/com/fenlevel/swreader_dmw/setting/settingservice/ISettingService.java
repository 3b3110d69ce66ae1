package com.fenlevel.swreader_dmw.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The settings service of the outside reader: an activity registers a callback to hear about
 * changed settings and unregisters it again. The service runs in the process of the app, so
 * the binder is used directly.
 */
public interface ISettingService extends IInterface {

	/**
	 * Told when a setting changed.
	 */
	interface Callback {
		void onSettingChanged(String key);
	}

	void register(Callback callback);

	void unregister();

	abstract class SettingServiceStub extends Binder implements ISettingService {
		private static final String DESCRIPTOR = "com.fenlevel.swreader_dmw.setting.settingservice.ISettingService";

		public SettingServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISettingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISettingService) {
				return (ISettingService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
