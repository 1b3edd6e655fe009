package ads.client;

import android.os.IBinder;

/**
 * ResponseInfoInterface for a binder from another process.
 */
public final class ResponseInfoProxy implements ResponseInfoInterface {
    private final IBinder remote;

    ResponseInfoProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
