/*
 * Binder interface through which DownloadManagerService reports task events to a listener,
 * possibly in another process. Stub receives calls: onTransact hands each one to dispatch, which
 * checks the interface token, reads the arguments and calls the local method. Proxy sends calls:
 * each method writes the token and arguments in a fixed order, transacts and rethrows any remote
 * exception. The transaction codes and the order in which arguments are written must match exactly
 * on both sides.
 */
package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of DownloadManagerService (binder interface, may live in another process). Every event
 * names the task by its resource type and key (the DownloadData key, or its name when no key is
 * set).
 */
public interface DownloadListener extends IInterface {
	/** The task list changed: a task was added or removed. */
	public void onListChanged() throws RemoteException;

	/** The task is queued behind another download. */
	public void onWaiting(int type, String key) throws RemoteException;

	/** The task started (or resumed) downloading. */
	public void onStart(int type, String key) throws RemoteException;

	/** The server announced the total length in bytes (-1 when unknown). */
	public void onLengthReceived(int type, String key, long total) throws RemoteException;

	/** Progress in tenths of a percent, 0 to 1000. */
	public void onProgress(int type, String key, int perMille) throws RemoteException;

	/** Bytes received so far, and the total (-1 when unknown). */
	public void onBytesReceived(int type, String key, long received, long total) throws RemoteException;

	/** The task was paused; its partial file stays for a later resume. */
	public void onPause(int type, String key) throws RemoteException;

	/** The file is complete at the task's path. */
	public void onComplete(int type, String key) throws RemoteException;

	/** The download failed; it can be resumed. */
	public void onError(int type, String key) throws RemoteException;

	/** The task was cancelled and removed with its partial file. */
	public void onCancel(int type, String key) throws RemoteException;

	/** Server-side base: onTransact unpacks each call and dispatches it. */
	public static abstract class Stub extends Binder implements DownloadListener {
		/**
		 * Proxy writes this token before each call and dispatch enforces it, so both sides must
		 * use the same string.
		 */
		static final String DESCRIPTOR = "com.tormelin.download.DownloadListener";
		/**
		 * Codes are numbered in order from FIRST_CALL_TRANSACTION. Inserting a method shifts every
		 * later code, so both processes must be built from the same version of this interface.
		 */
		static final int TRANSACTION_onListChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onWaiting = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onLengthReceived = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onBytesReceived = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_onPause = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 9);

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
			// caller is in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when the binder lives in this process, otherwise a proxy. */
		public static DownloadListener asInterface(IBinder obj) {
			// A null binder gives a null listener rather than a proxy.
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// When the object is in the same process it is returned directly, so calls skip Parcel
			// packing altogether.
			if (iin != null && iin instanceof DownloadListener) {
				return (DownloadListener) iin;
			}
			// Otherwise the binder is wrapped so that each call is packed and sent across.
			return new Proxy(obj, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Known codes are handled by dispatch. Anything else goes to Binder's default
			// handling, such as the standard ping and dump requests.
			return dispatch(this, DESCRIPTOR, code, data, reply) || super.onTransact(code, data, reply, flags);
		}

		/** Unpacks one call for target; false for an unknown code. */
		static boolean dispatch(DownloadListener target, String descriptor, int code, Parcel data, Parcel reply)
				throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query without checking a token.
			case INTERFACE_TRANSACTION:
				reply.writeString(descriptor);
				return true;
			case TRANSACTION_onListChanged: {
				// enforceInterface throws a SecurityException when the token Proxy wrote does not
				// match.
				data.enforceInterface(descriptor);
				target.onListChanged();
				// Writing "no exception" into the reply is what lets the caller's readException
				// return normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onWaiting: {
				data.enforceInterface(descriptor);
				// Reads must follow Proxy's write order: type first, then key.
				int type = data.readInt();
				String key = data.readString();
				target.onWaiting(type, key);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onStart: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				String key = data.readString();
				target.onStart(type, key);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onLengthReceived: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				String key = data.readString();
				// The total is read as a long after the key, matching onLengthReceived in Proxy.
				long total = data.readLong();
				target.onLengthReceived(type, key, total);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onProgress: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				String key = data.readString();
				// The per-mille value comes last, as an int.
				int perMille = data.readInt();
				target.onProgress(type, key, perMille);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onBytesReceived: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				String key = data.readString();
				// received comes before total. Swapping the reads would swap the values the
				// listener sees.
				long received = data.readLong();
				long total = data.readLong();
				target.onBytesReceived(type, key, received, total);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onPause: {
				data.enforceInterface(descriptor);
				// Pause, complete, error and cancel all carry only type and key, so these cases
				// differ only in the method they call.
				int type = data.readInt();
				String key = data.readString();
				target.onPause(type, key);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onComplete: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				String key = data.readString();
				target.onComplete(type, key);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				String key = data.readString();
				target.onError(type, key);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onCancel: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				String key = data.readString();
				target.onCancel(type, key);
				reply.writeNoException();
				return true;
			}
			}
			// An unknown code returns false so that onTransact can fall back to the Binder
			// default.
			return false;
		}

		/** Client side: packs each call into a Parcel and transacts synchronously. */
		static class Proxy implements DownloadListener {
			/**
			 * This is the remote binder. asBinder returns it, so asInterface on it gives another
			 * proxy to the same listener.
			 */
			private final IBinder remote;
			private final String descriptor;

			Proxy(IBinder remote, String descriptor) {
				this.remote = remote;
				this.descriptor = descriptor;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onListChanged() throws RemoteException {
				// Parcels come from a pool. The finally block returns both even when transact
				// throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					// Flag 0 makes this a two-way call, so the caller waits until the listener's
					// method has returned.
					remote.transact(TRANSACTION_onListChanged, data, reply, 0);
					// Rethrows an exception written by the remote side. A normal reply holds only
					// the "no exception" marker.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onWaiting(int type, String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					// Arguments are written in the same order dispatch reads them: type first,
					// then key.
					data.writeInt(type);
					data.writeString(key);
					remote.transact(TRANSACTION_onWaiting, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onStart(int type, String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					data.writeInt(type);
					data.writeString(key);
					remote.transact(TRANSACTION_onStart, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onLengthReceived(int type, String key, long total) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					data.writeInt(type);
					data.writeString(key);
					// The long total follows the key, as dispatch expects for onLengthReceived.
					data.writeLong(total);
					remote.transact(TRANSACTION_onLengthReceived, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onProgress(int type, String key, int perMille) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					data.writeInt(type);
					data.writeString(key);
					// The int per-mille value goes last, as dispatch expects for onProgress.
					data.writeInt(perMille);
					remote.transact(TRANSACTION_onProgress, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onBytesReceived(int type, String key, long received, long total) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					data.writeInt(type);
					data.writeString(key);
					// received is written before total to match the reads in dispatch.
					data.writeLong(received);
					data.writeLong(total);
					remote.transact(TRANSACTION_onBytesReceived, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onPause(int type, String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					data.writeInt(type);
					data.writeString(key);
					// Each remaining method sends only type and key, under its own code.
					remote.transact(TRANSACTION_onPause, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onComplete(int type, String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					data.writeInt(type);
					data.writeString(key);
					remote.transact(TRANSACTION_onComplete, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onError(int type, String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					data.writeInt(type);
					data.writeString(key);
					remote.transact(TRANSACTION_onError, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onCancel(int type, String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(descriptor);
					data.writeInt(type);
					data.writeString(key);
					// Cancel uses the last code, FIRST_CALL_TRANSACTION plus 9.
					remote.transact(TRANSACTION_onCancel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
