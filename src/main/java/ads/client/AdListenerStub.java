package ads.client;

/**
 * The ad events a listener receives; ListenerAdapter hands them on.
 */
public abstract class AdListenerStub {
    public abstract void onAdFailedToShowFullScreenContent(ResponseInfoParcel responseInfoParcel);

    public abstract void onAdClicked();

    public abstract void onAdImpression();

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdShowedFullScreenContent();
}
