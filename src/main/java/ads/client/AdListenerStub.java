package ads.client;

/**
 * The ad events a listener receives; ListenerAdapter hands them on.
 */
public abstract class AdListenerStub {
    public abstract void onAdLoaded(ResponseInfoParcel responseInfoParcel);

    public abstract void onAdClicked();

    public abstract void onAdClosed();

    public abstract void onAdOpened();

    public abstract void onAdImpression();
}
