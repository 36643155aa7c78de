/*
 * Declares the account calls other apps make over Binder, and in Stub unpacks each incoming
 * transaction into the matching method. Every call reads its arguments in the order the caller
 * wrote them, and every reply starts with writeNoException before the result. An AuthToken
 * argument is never read from the caller: a fresh one is filled by the implementation and written
 * back after the boolean result.
 */
package com.torbedor.iReader.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account interface that {@link AccountService} offers other apps through binding (as an
 * AIDL interface would be generated): authorization by code or token for an app id, the user's id
 * for an app, the signed-in user's auth code and name for the app's own family of apps, and
 * whether a login screen may be shown. The AuthToken arguments are filled in ("out").
 */
public interface IAccountProvider extends IInterface {

    /**
     * The token each request must carry; enforceInterface compares it, and INTERFACE_TRANSACTION
     * answers with it.
     */
    String DESCRIPTOR = "com.torbedor.iReader.account.IAccountProvider";

    boolean authByCode(String appId, AuthToken token) throws RemoteException;

    boolean authByToken(String appId, boolean reLogin, AuthToken token) throws RemoteException;

    void enbaleShowLogin(boolean show) throws RemoteException;

    String getUID(String appId) throws RemoteException;

    String getUserAuth(String appId) throws RemoteException;

    String getTorbedorUID(String appId) throws RemoteException;

    /** The service side: unpacks calls from a Parcel and answers into the reply. */
    abstract class Stub extends Binder implements IAccountProvider {
        /**
         * The codes run in sequence from FIRST_CALL_TRANSACTION and must match the numbers the
         * calling side uses, so reordering them sends calls to the wrong method.
         */
        static final int TRANSACTION_authByCode = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_authByToken = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_enbaleShowLogin = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getUID = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getUserAuth = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getTorbedorUID = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under the descriptor, so that a caller in the same process can
            // look it up locally instead of going through a Parcel.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a client ask which interface this binder implements; no token check is done
                // for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_authByCode: {
                    // Checks that the caller wrote the same descriptor first; a mismatch throws a
                    // SecurityException and the method is not called.
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    // The token is an "out" argument: nothing is read for it, and the
                    // implementation fills this empty one.
                    AuthToken token = new AuthToken();
                    boolean result = authByCode(appId, token);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    // The 1 marks that a non-null token follows, so the caller reads the token's
                    // fields after the boolean result.
                    reply.writeInt(1);
                    token.writeToParcel(reply, 0);
                    return true;
                }
                case TRANSACTION_authByToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    // Booleans travel as ints, where any nonzero value means true.
                    boolean reLogin = data.readInt() != 0;
                    AuthToken token = new AuthToken();
                    boolean result = authByToken(appId, reLogin, token);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    reply.writeInt(1);
                    token.writeToParcel(reply, 0);
                    return true;
                }
                case TRANSACTION_enbaleShowLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    enbaleShowLogin(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUID: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUID(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUserAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUserAuth(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getTorbedorUID: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getTorbedorUID(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Codes not handled here go to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
