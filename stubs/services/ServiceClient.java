// Stand-in for the base of clients bound to a Play service. No such service runs here, so a client
// can only report, on its looper, that the connection failed.
package services;

import android.os.Handler;
import android.os.Looper;

public abstract class ServiceClient {
    /** The code handed to ConnectionFailedListener: the service is missing. */
    public static final int SERVICE_MISSING = 1;

    private final Handler handler;
    private final ConnectionFailedListener failedListener;

    protected ServiceClient(Looper looper, ConnectionFailedListener failedListener) {
        this.handler = new Handler(looper);
        this.failedListener = failedListener;
    }

    protected void reportServiceMissing() {
        if (failedListener != null) {
            handler.post(() -> failedListener.onConnectionFailed(SERVICE_MISSING));
        }
    }

    /** Told of a made connection; none is made here. */
    public interface ConnectionCallbacks {
    }

    public interface ConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }
}
