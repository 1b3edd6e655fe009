// Stand-in for the ads SDK's internal request callback (qf0): told when an ad request fails.
package com.google.android.gms.internal.ads;

public interface qf0 {
    void onAdFailedToLoad(int errorCode);
}
