// Stand-in for the ads SDK's internal binder base (pn): a Binder that is its own interface, checks
// the caller's interface token and hands each call to f6.
package com.google.android.gms.internal.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class pn extends Binder implements IInterface {
    protected pn(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return f6(code, data, reply, flags);
    }

    /** Handles call {@code code}; false when the code is unknown. */
    protected abstract boolean f6(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
