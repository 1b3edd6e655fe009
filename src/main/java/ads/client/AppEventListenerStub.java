/*
 * Receives app events sent over a binder. asInterface returns the listener directly when the
 * binder lives in this process and wraps it in an AppEventListenerProxy otherwise. f6 unpacks
 * transaction code 1 into an event name and data string and hands them to onAppEvent, which
 * subclasses implement.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.pn;
import com.google.android.gms.internal.ads.qn;

public abstract class AppEventListenerStub extends pn implements AppEventListener {

    public AppEventListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAppEventListener");
    }

    public static AppEventListener asInterface(IBinder binder) {
        // A same-process AppEventListener is returned as is, so calls skip marshalling; a null or
        // foreign result falls through to the proxy.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
        if (localInterface instanceof AppEventListener) {
            return (AppEventListener) localInterface;
        } else {
            return new AppEventListenerProxy(binder);
        }
    }

    @Override
    protected final boolean f6(int code, Parcel data, Parcel reply, int flags) {
        // Only code 1 is consumed; returning false for any other code tells the binder layer that
        // this class did not handle it.
        if (code == 1) {
            // The strings must be read in the order the sender wrote them: name first, then data.
            String eventName = data.readString();
            String eventData = data.readString();
            qn.c(data);
            onAppEvent(eventName, eventData);
            // This runs only after onAppEvent returns, so an exception thrown by the listener
            // leaves no reply marker written.
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
