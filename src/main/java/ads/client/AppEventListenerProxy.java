/*
 * Forwards app events to a binder in another process: onAppEvent packs the interface token, the
 * name and the data, makes a blocking call and rethrows any exception the far side wrote into the
 * reply.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hands each app event to a binder in another process as transaction 1, the code
 * AppEventListenerStub dispatches to onAppEvent.
 */
public final class AppEventListenerProxy implements AppEventListener {
    private final IBinder remote;

    AppEventListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onAppEvent(String name, String data) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeInterfaceToken("com.google.android.gms.ads.internal.client.IAppEventListener");
            // The receiving side reads the name and then the data in this same order.
            request.writeString(name);
            request.writeString(data);
            remote.transact(1, request, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            // Binder failures reach the caller as unchecked exceptions.
            throw e.rethrowAsRuntimeException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
}
