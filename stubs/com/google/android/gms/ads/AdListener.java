// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: callbacks of a banner or
// native ad load; here only the failure is ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
