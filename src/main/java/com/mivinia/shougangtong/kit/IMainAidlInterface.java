/*
 * Carries two calls across a binder between processes. A client turns a binder into this interface
 * with Stub.asInterface; calls then go straight to a local Stub or through Proxy, which writes a
 * token and any argument into a parcel for Stub.onTransact to check and dispatch to the abstract
 * methods a service subclass implements. Both sides must agree on the transaction codes and parcel
 * layout.
 */
package com.mivinia.shougangtong.kit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The main process's interface for pages running in other processes (web and uni-app): clear the
 * web view cache, and tell the main process that a uni-app was closed. Written as the AIDL tool
 * generates it: Stub is the service side, Proxy the client side of the binder.
 */
public interface IMainAidlInterface extends IInterface {

    void clearWebViewCache() throws RemoteException;

    void onUniAppClosed(String url) throws RemoteException;

    abstract class Stub extends Binder implements IMainAidlInterface {
        private static final String DESCRIPTOR = "com.mivinia.shougangtong.kit.IMainAidlInterface";
        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so clearWebViewCache is 1 and
         * onUniAppClosed is 2; Proxy and onTransact both read these constants.
         */
        static final int TRANSACTION_clearWebViewCache = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUniAppClosed = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; in the Stub's own process queryLocalInterface returns the
         * Stub itself and calls skip parceling, otherwise each call is marshalled by a new Proxy.
         */
        public static IMainAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMainAidlInterface) {
                return (IMainAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for which interface this binder implements, with
                // no token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_clearWebViewCache:
                    // enforceInterface reads the token Proxy wrote first and throws
                    // SecurityException if it names another interface, before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    clearWebViewCache();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUniAppClosed:
                    data.enforceInterface(DESCRIPTOR);
                    // The url is read from the position Proxy wrote it, right after the token; a
                    // null url arrives as null.
                    onUniAppClosed(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMainAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void clearWebViewCache() throws RemoteException {
                call(TRANSACTION_clearWebViewCache, null);
            }

            @Override
            public void onUniAppClosed(String url) throws RemoteException {
                call(TRANSACTION_onUniAppClosed, url);
            }

            private void call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only onUniAppClosed has a string argument, so only its parcel gets one,
                    // matching what onTransact reads for each code.
                    if (code == TRANSACTION_onUniAppClosed) {
                        data.writeString(arg);
                    }
                    // Flags 0 makes the call synchronous: this thread waits until onTransact in
                    // the other process has filled the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply, so remote
                    // failures surface at the caller.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact
                    // throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
