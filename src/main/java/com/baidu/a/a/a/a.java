/*
 * Defines a two-method Binder interface and the code that carries its calls across processes.
 * Callers get an instance through a_2.a(IBinder), which returns the local object when the binder's
 * owner lives in this process and otherwise a a_3 proxy. The proxy writes the interface token and
 * then each argument into a Parcel and sends it with a transaction code; the stub's onTransact
 * checks the token, reads the arguments in the same order, calls the matching method and writes
 * the result back. Both sides must agree on codes and field order, since nothing in the Parcel
 * names the fields.
 */
package com.baidu.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a extends IInterface {
    /**
     * Carried as transaction FIRST_CALL_TRANSACTION: one string in, one string out.
     */
    String a(String param) throws RemoteException;

    /**
     * Carried as FIRST_CALL_TRANSACTION + 1; the Bundle may be null, and the boolean result
     * travels as an int, 1 for true and 0 for false.
     */
    boolean a(String first, String second, Bundle bundle) throws RemoteException;

    abstract class a_2 extends Binder implements a {

        private static final String DESCRIPTOR = "com.baidu.mapframework.open.aidl.IComOpenClient";

        public static a a(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // A non-null result that implements a means the object lives in this process, so calls
            // go straight to it without parceling.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof a)) {
                return new a_3(binder);
            } else {
                return (a) iInterface;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);
                    String param = data.readString();
                    String result = a(param);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION + 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String first = data.readString();
                    String second = data.readString();
                    Bundle bundle = null;
                    // The int before the Bundle is a presence flag written by the proxy: zero
                    // means a null Bundle and no Bundle data follows.
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean result = a(first, second, bundle);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }

            // Unknown codes fall through to Binder, which handles the system-defined transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class a_3 implements a {
            private IBinder a;

            a_3(IBinder binder) {
                a = binder;
            }

            @Override
            public String a(String param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(param);
                    a.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // readException rethrows an exception reported by the remote side before the
                    // result is read, and the finally block recycles both Parcels on every path.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean a(String first, String second, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(first);
                    data.writeString(second);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    a.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();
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
