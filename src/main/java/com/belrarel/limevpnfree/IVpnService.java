/*
 * Defines a Binder interface with two calls, stop and isRunning, so a service can be controlled
 * from another process. A client wraps the IBinder it gets with Stub.asInterface. That returns the
 * object itself when it lives in this process, and otherwise a Proxy that writes the descriptor
 * token and calls transact with the matching code. On the serving side, Stub.onTransact checks the
 * token and dispatches to the concrete methods. A process-wide default, set once through
 * setDefaultImpl, takes the call when the remote side does not handle a transaction.
 */
package com.belrarel.limevpnfree;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVpnService extends IInterface {
    void stop() throws RemoteException;

    boolean isRunning() throws RemoteException;

    abstract class Stub extends Binder implements IVpnService {
        private static final String DESCRIPTOR = "com.belrarel.limevpnfree.IVpnService";
        /**
         * Proxy and onTransact must agree on these codes; if only one side changes, calls reach
         * the wrong method or fall through to super.onTransact.
         */
        static final int TRANSACTION_isRunning = 1;
        static final int TRANSACTION_stop = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVpnService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // queryLocalInterface is non-null only for a binder that attached this descriptor
                // in this process, so local calls skip parceling; a remote binder gets a new Proxy
                // on each call.
                return (iin != null && iin instanceof IVpnService) ? (IVpnService) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch(code) {
                case TRANSACTION_stop:
                    // enforceInterface throws a SecurityException when the caller wrote a
                    // different descriptor, so a mismatched client is rejected before stop runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_isRunning:
                    data.enforceInterface(DESCRIPTOR);
                    _result = this.isRunning();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; Proxy.isRunning treats any non-zero
                    // value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Throws as soon as any default is set, even for a null impl; a null impl leaves the
         * default unset and returns false, so a later call can still set one.
         */
        public static boolean setDefaultImpl(IVpnService impl) {
            if (IVpnService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IVpnService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static IVpnService getDefaultImpl() {
            return IVpnService.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IVpnService {
            public static IVpnService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_isRunning, _data, _reply, 0);
                    // transact returns false when the remote did not handle the code; only then,
                    // and only if a default is set, the default answers instead of the reply.
                    // readException rethrows any exception the service wrote.
                    if (_status || IVpnService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        result = _reply.readInt() != 0;
                        return result;
                    }

                    result = IVpnService.Stub.getDefaultImpl().isRunning();
                } finally {
                    // Both parcels came from the pool through obtain and go back on every path,
                    // including the early return and thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    if (_status || IVpnService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IVpnService.Stub.getDefaultImpl().stop();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation: asBinder is null, isRunning reports false and stop does nothing.
     */
    class Default implements IVpnService {
        public IBinder asBinder() {
            return null;
        }

        public boolean isRunning() throws RemoteException {
            return false;
        }

        public void stop() throws RemoteException {
        }
    }
}
