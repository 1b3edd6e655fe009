// Stand-in for the ads SDK's internal ad-loader interface (if0) that ads.client.LiteVersionStub
// implements: the calls it overrides.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

import ads.client.ClientCallback;
import ads.client.ClientListener;
import ads.client.RequestParcel;
import ads.client.ResponseInfoInterface;

public abstract class if0 {
    public abstract String c();

    public abstract void c2(mf0 handler);

    public abstract void D4(IObjectWrapper wrapped, boolean flag);

    public abstract void P(IObjectWrapper wrapped);

    public abstract void z1(boolean enabled);

    public abstract void X0(ClientListener clientListener);

    public abstract void v1(ClientCallback clientCallback);

    public abstract void G4(RequestParcel request, qf0 callback);

    public abstract void M4(RequestParcel request, qf0 callback);

    public abstract void Y2(xf0 data);

    public abstract void S3(rf0 observer);

    public abstract gf0 i();

    public abstract Bundle b();

    public abstract ResponseInfoInterface d();

    public abstract boolean o();
}
