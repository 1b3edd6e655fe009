// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader: loads native ads. Every
// load answers "no fill" through the AdListener, posted on the main looper, unless a test has
// handed an ad to deliverNextAd: then that load passes the ad to the forNativeAd listener
// (posted on the main looper) and the hook resets.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private static NativeAd nextAd;

    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /** Test hook: the next loadAd delivers ad instead of failing with no fill; null resets. */
    public static void deliverNextAd(NativeAd ad) {
        nextAd = ad;
    }

    public void loadAd(AdRequest adRequest) {
        NativeAd ad = nextAd;
        nextAd = null;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (ad != null) {
            if (nativeAdListener != null) {
                mainHandler.post(() -> nativeAdListener.onNativeAdLoaded(ad));
            }
        } else if (adListener != null) {
            mainHandler.post(() -> adListener.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private NativeAdOptions nativeAdOptions;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
