/*
 * Defines the download service's operations and the Binder plumbing that carries them within or
 * between processes. Each proxy method writes the DESCRIPTOR token and its arguments into a Parcel
 * in a fixed order, transacts with that method's code and reads back the exception marker and any
 * result. On the receiving side, the stub's onTransact checks the token, reads the arguments in
 * the same order, calls the implementation and writes the no-exception marker and any result.
 * Transaction codes and argument order must match on both sides.
 */
package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
	/**
	 * The proxy sends the listener's binder, or a null binder for a null listener.
	 */
	public void addCallback(DownloadListener callback) throws RemoteException;

	public void addListener(TaskListener listener) throws RemoteException;

	/**
	 * Pause, start and cancel each identify the download by both a task id and a URL.
	 */
	public void pauseDownload(int id, String url) throws RemoteException;

	public void startDownload(int id, String url) throws RemoteException;

	/**
	 * Travels as an int on the wire and is decoded as true for any nonzero value.
	 */
	public boolean isDownloading(String url) throws RemoteException;

	public void cancelDownload(int id, String url) throws RemoteException;

	/**
	 * The four values travel in this order: int, URL, path, file name.
	 */
	public void addTask(int id, String url, String filePath, String fileName)
			throws RemoteException;

	/** True while a download writes into the folder dir or below it. */
	public boolean isDirectoryInUse(String dir) throws RemoteException;

	/**
	 * Server-side base: a service subclasses it, implements the interface methods, and onTransact
	 * routes incoming codes to them.
	 */
	public static abstract class DownloadServiceStub extends Binder implements
			IDownloadService {

		/**
		 * Interface token written by every proxy call and checked by enforceInterface in every
		 * stub case; both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.tormelin.download.DownloadService";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by stub and proxy, so
		 * renumbering one changes which method every incoming call reaches.
		 */
		static final int TRANSACTION_addCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_cancelDownload = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_startDownload = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_addTask = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_pauseDownload = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_addListener = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_isDownloading = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_isDirectoryInUse = (IBinder.FIRST_CALL_TRANSACTION + 7);

		public DownloadServiceStub() {
			// Registers this object as the local implementation for DESCRIPTOR, which lets
			// queryLocalInterface in asInterface find it within the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local object when the binder lives in this process,
		 * and otherwise a proxy that marshals each call.
		 */
		public static IDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDownloadService) {
				return (IDownloadService) iin;
			}
			return new DownloadServiceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with DESCRIPTOR.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_startDownload: {
				// enforceInterface throws when the caller's token differs, so a mismatched
				// interface fails before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int taskId = data.readInt();
				String url = data.readString();
				startDownload(taskId, url);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_cancelDownload: {
				data.enforceInterface(DESCRIPTOR);
				int taskId = data.readInt();
				String url = data.readString();
				cancelDownload(taskId, url);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_isDownloading: {
				data.enforceInterface(DESCRIPTOR);
				String url = data.readString();
				boolean res = isDownloading(url);
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false, matching the proxy's
				// nonzero test.
				reply.writeInt(res ? 1 : 0);
				return true;

			}

			case TRANSACTION_isDirectoryInUse: {
				data.enforceInterface(DESCRIPTOR);
				String dir = data.readString();
				boolean res = isDirectoryInUse(dir);
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
			}

			case TRANSACTION_addCallback: {
				data.enforceInterface(DESCRIPTOR);
				IBinder b = data.readStrongBinder();
				DownloadListener callback = DownloadListener.Stub
						.asInterface(b);
				addCallback(callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addListener: {
				data.enforceInterface(DESCRIPTOR);
				IBinder b = data.readStrongBinder();
				TaskListener listener = TaskListener.Stub.asInterface(b);
				addListener(listener);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addTask: {
				data.enforceInterface(DESCRIPTOR);
				// Read in the order the proxy's addTask writes them.
				int taskType = data.readInt();
				String remoteUrl = data.readString();
				String localPath = data.readString();
				String fileName = data.readString();

				addTask(taskType, remoteUrl, localPath, fileName);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pauseDownload: {
				data.enforceInterface(DESCRIPTOR);
				int taskId = data.readInt();
				String url = data.readString();
				pauseDownload(taskId, url);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class DownloadServiceProxy implements IDownloadService {
			private IBinder mRemote;

			DownloadServiceProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void addCallback(DownloadListener callback)
					throws RemoteException {
				// Both Parcels are recycled in finally, so they go back to the pool even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((callback != null ? callback
							.asBinder() : null));
					mRemote.transact(TRANSACTION_addCallback, _data, _reply, 0);
					// Rethrows an exception the remote side wrote into the reply; otherwise it
					// consumes the no-exception marker.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startDownload(int id, String url)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeString(url);
					// Flags 0 make this a blocking two-way call that waits for the reply.
					mRemote.transact(TRANSACTION_startDownload, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void cancelDownload(int id, String url)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeString(url);
					mRemote.transact(TRANSACTION_cancelDownload, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void addTask(int taskId, String url, String filePath,
					String fileName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(taskId);
					_data.writeString(url);
					_data.writeString(filePath);
					_data.writeString(fileName);
					mRemote.transact(TRANSACTION_addTask, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void pauseDownload(int taskId, String url)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(taskId);
					_data.writeString(url);
					mRemote.transact(TRANSACTION_pauseDownload, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void addListener(TaskListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((listener != null ? listener
							.asBinder() : null));
					mRemote.transact(TRANSACTION_addListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isDownloading(String url) throws RemoteException {
				boolean v = false;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					mRemote.transact(TRANSACTION_isDownloading, _data, _reply,
							0);
					_reply.readException();
					// Read after readException, matching the stub, which writes the no-exception
					// marker before the int.
					v = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return v;
			}

			@Override
			public boolean isDirectoryInUse(String dir) throws RemoteException {
				boolean v = false;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(dir);
					mRemote.transact(TRANSACTION_isDirectoryInUse, _data, _reply,
							0);
					_reply.readException();
					v = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return v;
			}
		}

	}

}
