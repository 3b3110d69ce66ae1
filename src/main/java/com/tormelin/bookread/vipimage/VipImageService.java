/*
 * Binder interface for the viewer's service in the usual Android AIDL layout: a stub that the
 * service side extends and a proxy that clients call. The proxy writes the interface token and
 * arguments into a Parcel, transacts with a fixed code, and rethrows any remote exception found in
 * the reply. The stub checks the token, reads the arguments in the same order and calls the real
 * method. Three calls exist: registering a VipClient callback, asking for settings to be resent,
 * and saving a history entry for a path and chapter name.
 */
package com.tormelin.bookread.vipimage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VipImageService extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class VipImageServiceStub extends Binder implements VipImageService {
        /**
         * Both ends must use this exact string. enforceInterface rejects a parcel whose token
         * differs, and queryLocalInterface looks up the local object by it.
         */
        private static final String DESCRIPTOR = "com.tormelin.bookread.vipimage.TestService";

        /** Construct the stub and attach it to the interface. */
        public VipImageServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tormelin.bookread.vipimage.TestService interface, generating a proxy if
         * needed.
         */
        public static VipImageService asInterface(IBinder obj) {
            // A null binder yields a null interface, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process, queryLocalInterface returns the stub itself, so calls run
            // directly without parcels. Across processes, a proxy wraps the binder.
            if (((iin != null) && (iin instanceof VipImageService))) {
                return ((VipImageService) iin);
            }
            return new VipImageServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        /**
         * Each code selects one case in onTransact, and the proxy sends the matching constant.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_resendSettings = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_saveHistory = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers a descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder is read back and converted through
                    // VipClient.ClientStub.asInterface before registration.
                    this
                            .registerCallback(VipClient.ClientStub.asInterface(data
                                    .readStrongBinder()));
                    // writeNoException marks success, so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resendSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resendSettings();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_saveHistory: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads path and then chapterName, the same order the proxy writes them.
                    this.saveHistory(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        private static class VipImageServiceProxy implements VipImageService {
            /**
             * Every call goes through this binder; asBinder returns it rather than the proxy.
             */
            private IBinder mRemote;

            VipImageServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * register for the callback reception
             */
            @Override
            public void registerCallback(VipClient cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // Flags 0 makes this a two-way call that blocks until the reply arrives.
                    mRemote.transact(VipImageServiceStub.TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels come from Parcel.obtain and are recycled in finally, even if
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resendSettings() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(VipImageServiceStub.TRANSACTION_resendSettings, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * save a history record
             */
            @Override
            public void saveHistory(String path, String chapterName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeString(chapterName);
                    // Uses the same two-way call and cleanup as the other proxy methods.
                    mRemote.transact(VipImageServiceStub.TRANSACTION_saveHistory, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * register for the callback reception
     */
    public void registerCallback(VipClient cb) throws RemoteException;

    public void resendSettings() throws RemoteException;

    /**
     * save a history record
     */
    public void saveHistory(String path, String chapterName) throws RemoteException;
}
