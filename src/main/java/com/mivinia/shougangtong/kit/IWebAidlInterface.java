/*
 * Marshals eighteen calls across a binder between processes. A client gets the interface from
 * Stub.asInterface, which returns the Stub itself in its own process or else a Proxy; each Proxy
 * method goes through call, which writes the interface token and an optional string, sends the
 * transaction and returns the reply, from which the method reads one string or long. On the other
 * side onTransact checks the token, reads any argument, runs the abstract method a service
 * subclass implements and writes a no-exception marker followed by any result. Both sides rely on
 * the transaction codes and on the order of values in each parcel.
 */
package com.mivinia.shougangtong.kit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface that pages in the web and uni-app processes use to reach the main process: the
 * session's user, tokens and encryption values, the skin in use, log out, account switch and opening
 * a mini program. Written as the AIDL tool generates it: Stub is the service side, Proxy the client
 * side of the binder.
 */
public interface IWebAidlInterface extends IInterface {

    String getCurrentUserId() throws RemoteException;

    String getUserName() throws RemoteException;

    long getUerTokenChangeTime() throws RemoteException;

    String getUserAuthWord() throws RemoteException;

    String getAccessToken() throws RemoteException;

    void setAccessToken(String value) throws RemoteException;

    String getRefreshToken() throws RemoteException;

    void setRefreshToken(String value) throws RemoteException;

    String getEncryptSting(String value) throws RemoteException;

    long getAccessTokenChangeTime() throws RemoteException;

    void setTokenChangeTime() throws RemoteException;

    void setNewToken(String value) throws RemoteException;

    void changeAssceeToken() throws RemoteException;

    String getSkinName() throws RemoteException;

    void logOut() throws RemoteException;

    String getEncryptKey() throws RemoteException;

    void switchAccount(String value) throws RemoteException;

    void openUniApp(String value) throws RemoteException;

    /**
     * A service extends Stub and implements the eighteen methods; the Stub is then the binder
     * handed to clients, and incoming transactions reach those methods through onTransact.
     */
    abstract class Stub extends Binder implements IWebAidlInterface {
        private static final String DESCRIPTOR = "com.mivinia.shougangtong.kit.IWebAidlInterface";
        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) upward in declaration order, so
         * getCurrentUserId is 1 and openUniApp is 1 + 17 = 18; every value must stay distinct,
         * which the switch in onTransact enforces at compile time since duplicate constant case
         * labels do not compile.
         */
        static final int TRANSACTION_getCurrentUserId = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getUserName = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getUerTokenChangeTime = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getUserAuthWord = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAccessToken = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setAccessToken = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getRefreshToken = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setRefreshToken = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getEncryptSting = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getAccessTokenChangeTime = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setTokenChangeTime = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setNewToken = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_changeAssceeToken = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getSkinName = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_logOut = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getEncryptKey = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_switchAccount = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_openUniApp = IBinder.FIRST_CALL_TRANSACTION + 17;

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it within the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. In the Stub's own process the Stub itself comes back, so
         * methods run directly on the calling thread with no parcels; across processes each call
         * is marshalled by a new Proxy and runs on a binder thread of the service's process.
         */
        public static IWebAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWebAidlInterface) {
                return (IWebAidlInterface) local;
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
                // The framework's descriptor query is answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCurrentUserId: {
                    // Every case first checks the token that call wrote, so a parcel built for
                    // another interface raises SecurityException before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCurrentUserId();
                    // The no-exception marker must precede the result, because the Proxy side
                    // calls readException before reading the value; swapping the two would misread
                    // the reply.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUserName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUerTokenChangeTime: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two change-time getters return a long, written with writeLong here and
                    // read with readLong in Proxy; the type must match on both sides or the reply
                    // bytes are misread.
                    long result = getUerTokenChangeTime();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getUserAuthWord: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserAuthWord();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getAccessToken();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    // Setters take one string from right after the token and write no result, only
                    // the success marker.
                    setAccessToken(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRefreshToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getRefreshToken();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setRefreshToken: {
                    data.enforceInterface(DESCRIPTOR);
                    setRefreshToken(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEncryptSting: {
                    data.enforceInterface(DESCRIPTOR);
                    // getEncryptSting is the one call that both sends a string and returns one:
                    // the argument is read first, then the result is written after the marker.
                    String result = getEncryptSting(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getAccessTokenChangeTime: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getAccessTokenChangeTime();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_setTokenChangeTime: {
                    data.enforceInterface(DESCRIPTOR);
                    // setTokenChangeTime, changeAssceeToken and logOut read nothing beyond the
                    // token and return nothing.
                    setTokenChangeTime();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setNewToken: {
                    data.enforceInterface(DESCRIPTOR);
                    setNewToken(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_changeAssceeToken: {
                    data.enforceInterface(DESCRIPTOR);
                    changeAssceeToken();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSkinName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSkinName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_logOut: {
                    data.enforceInterface(DESCRIPTOR);
                    logOut();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEncryptKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getEncryptKey();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_switchAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    // switchAccount and openUniApp carry their string the same way as the token
                    // setters; its meaning is left to the service's implementation.
                    switchAccount(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openUniApp: {
                    data.enforceInterface(DESCRIPTOR);
                    openUniApp(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed here are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy holds only the remote binder and caches no values, so each getter is a fresh call
         * into the other process.
         */
        private static class Proxy implements IWebAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getCurrentUserId() throws RemoteException {
                // The reply comes back already past its exception marker, so the next read is the
                // result string; recycling in finally returns it to the pool even if the read
                // throws.
                Parcel reply = call(TRANSACTION_getCurrentUserId, false, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getUserName() throws RemoteException {
                Parcel reply = call(TRANSACTION_getUserName, false, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getUerTokenChangeTime() throws RemoteException {
                // readLong matches the writeLong that onTransact uses for this code.
                Parcel reply = call(TRANSACTION_getUerTokenChangeTime, false, null);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getUserAuthWord() throws RemoteException {
                Parcel reply = call(TRANSACTION_getUserAuthWord, false, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getAccessToken() throws RemoteException {
                Parcel reply = call(TRANSACTION_getAccessToken, false, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setAccessToken(String value) throws RemoteException {
                // Setters have no result to read, so the reply is recycled at once; when call
                // fails it has already recycled the reply before throwing.
                call(TRANSACTION_setAccessToken, true, value).recycle();
            }

            @Override
            public String getRefreshToken() throws RemoteException {
                Parcel reply = call(TRANSACTION_getRefreshToken, false, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setRefreshToken(String value) throws RemoteException {
                call(TRANSACTION_setRefreshToken, true, value).recycle();
            }

            @Override
            public String getEncryptSting(String value) throws RemoteException {
                // The value is written after the token and the returned string is read from the
                // reply, as in the other getters.
                Parcel reply = call(TRANSACTION_getEncryptSting, true, value);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getAccessTokenChangeTime() throws RemoteException {
                Parcel reply = call(TRANSACTION_getAccessTokenChangeTime, false, null);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setTokenChangeTime() throws RemoteException {
                // Calls without an argument pass false, so only the token is written.
                call(TRANSACTION_setTokenChangeTime, false, null).recycle();
            }

            @Override
            public void setNewToken(String value) throws RemoteException {
                call(TRANSACTION_setNewToken, true, value).recycle();
            }

            @Override
            public void changeAssceeToken() throws RemoteException {
                call(TRANSACTION_changeAssceeToken, false, null).recycle();
            }

            @Override
            public String getSkinName() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSkinName, false, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void logOut() throws RemoteException {
                // logOut waits for the service to return, like every call here, since no call uses
                // the one-way flag.
                call(TRANSACTION_logOut, false, null).recycle();
            }

            @Override
            public String getEncryptKey() throws RemoteException {
                Parcel reply = call(TRANSACTION_getEncryptKey, false, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void switchAccount(String value) throws RemoteException {
                call(TRANSACTION_switchAccount, true, value).recycle();
            }

            @Override
            public void openUniApp(String value) throws RemoteException {
                call(TRANSACTION_openUniApp, true, value).recycle();
            }

            /** Sends one call with its string argument, if the method has one; the caller reads and recycles the reply. */
            private Parcel call(int code, boolean hasValue, String value) throws RemoteException {
                // Both parcels are taken from the pool; data is given back in finally on every
                // path, while reply leaves this method only on success.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because onTransact's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // hasValue, not a null check, decides whether a string is written, so a null
                    // value is still sent and arrives as null, keeping the layout the service
                    // reads.
                    if (hasValue) {
                        data.writeString(value);
                    }
                    // Flag 0 makes this a two-way call: the thread waits until onTransact on the
                    // other side has filled the reply, and a dead remote process surfaces as
                    // RemoteException.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; on success it
                    // consumes the marker, leaving the result at the read position.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // Runs after the return value is computed, so data goes back to the pool on
                    // both the success and failure paths.
                    data.recycle();
                }
            }
        }
    }
}
