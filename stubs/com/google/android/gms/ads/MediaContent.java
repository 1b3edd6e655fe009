// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent: the main image or
// video of a native ad, handed from NativeAd.getMediaContent to MediaView.setMediaContent.
package com.google.android.gms.ads;

public interface MediaContent {
}
