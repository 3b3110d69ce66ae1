/*
 * Binder interface through which ConnBinder pushes display settings to a client: page mode,
 * background path, color mode, font size, line spacing and a password hint. ClientStub is the
 * receiving side; it registers under DESCRIPTOR, and onTransact turns each transaction code into a
 * call on the local implementation. asInterface returns the local object for a same-process binder
 * and otherwise wraps it in ClientProxy, which writes each call into a Parcel and sends it with
 * transact. Both ends must agree on the codes and on the order of written values.
 */
package com.tormelin.bookread.vipimage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VipClient extends IInterface{

	public void setPageMode(int pageMode) throws RemoteException;

	public void setBackgroundPath(String bgPath) throws RemoteException;

	public void setColorMode(int colorMode) throws RemoteException;

	public void setFontSize(int sizeLevel) throws RemoteException;

	public void setLineSpacing(int spaceLevel) throws RemoteException;

	public void setPasswordHint(String password) throws RemoteException;

	public static abstract class ClientStub extends Binder implements
			VipClient {

		/**
		 * Every proxy call writes this token, and enforceInterface in onTransact checks it; a
		 * mismatch fails the call.
		 */
		private static final String DESCRIPTOR = "com.tormelin.bookread.vipimage.Client";

		public ClientStub() {
			// Registering the descriptor is what lets queryLocalInterface find this object within
			// the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static VipClient asInterface(IBinder obj) {
			if (obj == null)
				return null;
			// In the same process the stub itself comes back, so calls run directly without
			// parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof VipClient) {
				return (VipClient) iin;
			}

			return new ClientProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, and the proxy
		 * methods send these same constants. Both ends of a cross-process call must use identical
		 * numbers.
		 */
		static final int TRANSACTION_setPageMode = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setBackgroundPath = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setColorMode = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setFontSize = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setLineSpacing = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setPasswordHint = (IBinder.FIRST_CALL_TRANSACTION + 5);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_setPageMode: {
				// Each case checks the interface token, reads the argument in the order the proxy
				// wrote it, calls the local method and writes an empty success reply.
				data.enforceInterface(DESCRIPTOR);
				this.setPageMode(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setBackgroundPath: {
				data.enforceInterface(DESCRIPTOR);
				this.setBackgroundPath(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setColorMode: {
				data.enforceInterface(DESCRIPTOR);
				this.setColorMode(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setFontSize: {
				data.enforceInterface(DESCRIPTOR);
				this.setFontSize(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setLineSpacing: {
				data.enforceInterface(DESCRIPTOR);
				this.setLineSpacing(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPasswordHint: {
				data.enforceInterface(DESCRIPTOR);
				this.setPasswordHint(data.readString());
				reply.writeNoException();
				return true;
			}

			// INTERFACE_TRANSACTION answers descriptor queries, and unknown codes fall through to
			// Binder's default handling.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Forwards each VipClient call to a binder in another process.
		 */
		private static class ClientProxy implements VipClient {

			private IBinder remote;

			ClientProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void setPageMode(int pageMode) throws RemoteException {
				// Each proxy method obtains two pooled parcels, writes the token and argument, and
				// makes a blocking transact with flags 0. It then rethrows any exception the
				// remote side wrote. The finally block returns both parcels to the pool even when
				// transact throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pageMode);
					remote.transact(ClientStub.TRANSACTION_setPageMode, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public void setBackgroundPath(String bgPath) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeString accepts null, so a null path arrives as null from readString on
					// the stub side.
					data.writeString(bgPath);
					remote.transact(ClientStub.TRANSACTION_setBackgroundPath, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setColorMode(int colorMode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(colorMode);
					remote.transact(ClientStub.TRANSACTION_setColorMode, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setFontSize(int sizeLevel) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(sizeLevel);
					remote.transact(ClientStub.TRANSACTION_setFontSize, data, reply,
							0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setLineSpacing(int spaceLevel) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(spaceLevel);
					remote.transact(ClientStub.TRANSACTION_setLineSpacing, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setPasswordHint(String password) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(password);
					remote.transact(ClientStub.TRANSACTION_setPasswordHint, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
