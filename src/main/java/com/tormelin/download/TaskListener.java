package com.tormelin.download;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener of the download tasks, registered with IDownloadService.addListener. Same events as
 * DownloadListener, under its own binder descriptor.
 */
public interface TaskListener extends DownloadListener {

	/** Server-side base: onTransact unpacks each call and dispatches it. */
	public static abstract class Stub extends android.os.Binder implements TaskListener {
		static final String DESCRIPTOR = "com.tormelin.download.TaskListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when the binder lives in this process, otherwise a proxy. */
		public static TaskListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof TaskListener) {
				return (TaskListener) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return DownloadListener.Stub.dispatch(this, DESCRIPTOR, code, data, reply)
					|| super.onTransact(code, data, reply, flags);
		}

		private static class Proxy extends DownloadListener.Stub.Proxy implements TaskListener {
			Proxy(IBinder remote) {
				super(remote, DESCRIPTOR);
			}
		}
	}
}
