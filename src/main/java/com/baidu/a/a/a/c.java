/*
 * Declares a callback interface with one method taking an IBinder, with stub a and proxy a_2, laid
 * out like the other interfaces in this package. The stub constructor registers the object under
 * the descriptor, so a.b on its binder within the same process returns the object itself rather
 * than a proxy.
 */
package com.baidu.a.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface c extends IInterface {
    void a(IBinder binder) throws RemoteException;

    abstract class a extends Binder implements c {
        public static c b(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof c)) {
                return new a_2(binder);
            } else {
                return (c) iInterface;
            }
        }

        private static final String DESCRIPTOR = "com.baidu.mapframework.open.aidl.IOpenClientCallback";

        public a() {
            // Without this registration queryLocalInterface would find no local object, and even
            // callers in the same process would go through a_2 and Parcels.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so passing it through writeStrongBinder gives the
            // receiver a reference that calls back into this object.
            return this;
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
                    a(binder);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class a_2 implements c {
            private IBinder a;

            a_2(IBinder binder) {
                a = binder;
            }

            @Override
            public void a(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument travels as an object reference, not as data, so the receiver
                    // can call into whatever it refers to; a null binder is passed as null.
                    data.writeStrongBinder(binder);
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
