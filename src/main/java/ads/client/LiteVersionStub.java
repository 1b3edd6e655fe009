/*
 * Implements the ad service interface without doing any ad work. Almost every method does nothing
 * or returns an empty or null value. The two request methods, G4 and M4, log a notice and post an
 * update-required callback to the main thread instead of loading anything.
 */
package ads.client;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.internal.ads.gf0;
import com.google.android.gms.internal.ads.if0;
import com.google.android.gms.internal.ads.mf0;
import com.google.android.gms.internal.ads.qf0;
import com.google.android.gms.internal.ads.rf0;
import com.google.android.gms.internal.ads.xf0;

import android.os.Handler;
import android.os.Looper;

public final class LiteVersionStub extends if0 {
    @Override
    public final String c() {
        return "";
    }

    @Override
    public final void c2(mf0 handler) {
    }

    @Override
    public final void D4(IObjectWrapper wrapped, boolean flag) {
    }

    @Override
    public final void P(IObjectWrapper wrapped) {
    }

    @Override
    public final void z1(boolean enabled) {
    }

    @Override
    public final void X0(ClientListener clientListener) {
    }

    @Override
    public final void v1(ClientCallback clientCallback) {
    }

    @Override
    public final void G4(RequestParcel request, qf0 callback) {
        // The request is ignored; the only effect is the log line and the callback posted through
        // UpdateRequiredRunnable.
        notifyUpdateRequired(callback);
    }

    @Override
    public final void M4(RequestParcel request, qf0 callback) {
        notifyUpdateRequired(callback);
    }

    @Override
    public final void Y2(xf0 data) {
    }

    @Override
    public final void S3(rf0 observer) {
    }

    @Override
    public final gf0 i() {
        // Returns null, as d() does, so callers of either method must cope with a missing object.
        return null;
    }

    /**
     * Logs first, then posts to the main looper so the callback runs later rather than inside the
     * caller's stack.
     */
    private static void notifyUpdateRequired(qf0 callback) {
        // This is logged at debug level under the tag "Ads", so it can be hidden by log filtering.
        android.util.Log.d("Ads", "This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        // Posting to the main looper means the callback always runs on the main thread, even when
        // the request arrived on a binder thread.
        new Handler(Looper.getMainLooper()).post(new UpdateRequiredRunnable(callback));
    }

    @Override
    public final Bundle b() {
        // Each call returns a fresh empty Bundle, so entries a caller adds do not show up in later
        // results.
        return new Bundle();
    }

    @Override
    public final ResponseInfoInterface d() {
        return null;
    }

    @Override
    public final boolean o() {
        return false;
    }
}
