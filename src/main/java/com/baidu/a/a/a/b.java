/*
 * Declares a one-call Binder interface whose method hands a callback of type c to the other side,
 * together with its stub a and proxy a_2. The proxy sends the callback as its binder object under
 * FIRST_CALL_TRANSACTION; the stub reads that binder back and turns it into a c through c.a.b, so
 * the implementation receives either the caller's own object or a proxy that calls back across
 * processes.
 */
package com.baidu.a.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface b extends IInterface {
    void a(c callback) throws RemoteException;

    abstract class a extends Binder implements b {
        private static final String DESCRIPTOR = "com.baidu.mapframework.open.aidl.IMapOpenService";

        public static b a(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof b)) {
                return new a_2(binder);
            } else {
                return (b) iInterface;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    c callback = c.a.b(binder);
                    // Nothing is written beyond the no-exception marker, which is all the proxy
                    // reads back.
                    a(callback);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class a_2 implements b {

            private IBinder a;

            a_2(IBinder remote) {
                a = remote;
            }

            @Override
            public void a(c callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and c.a.b turns it back into null
                    // on the receiving side.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    a.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return a;
            }
        }
    }
}
