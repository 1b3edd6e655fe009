package ads.client;

import com.google.android.gms.internal.ads.qf0;

/**
 * Tells a request's callback that the request failed because Google Play services must be
 * installed or updated first.
 */
final class UpdateRequiredRunnable implements Runnable {
    /** The error code handed on: the request could not be served. */
    static final int ERROR_CODE = 1;

    private final qf0 callback;

    UpdateRequiredRunnable(qf0 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onAdFailedToLoad(ERROR_CODE);
    }
}
