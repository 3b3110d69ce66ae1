// Stand-in for the binder interface of an outside TTS app's service (com.snda.tts.service.a_2,
// an AIDL interface). Only in-process binders are served: Stub.asInterface gives the local
// implementation, such as the one TtsService returns from onBind.
package com.snda.tts.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {

	/** Readies the engine for the caller. */
	void activate() throws RemoteException;

	/** Speaks task.text; 0 or more when queued, -1 when the engine is not ready. */
	int speak(TtsTask task) throws RemoteException;

	/** Stops what is spoken for packageName. */
	void stop(String packageName) throws RemoteException;

	abstract class Stub extends Binder implements a_2 {
		private static final String DESCRIPTOR = "com.snda.tts.service.a_2";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static a_2 asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof a_2) {
				return (a_2) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
