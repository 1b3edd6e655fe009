/*
 * Forwards full-screen ad events from the binder side to a public FullScreenContentCallback. Each
 * override passes its event through only when a callback was supplied, so a null callback turns
 * every event into a no-op. The failure path first converts the parcel into an AdError.
 */
package ads.client;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class ListenerAdapter extends AdListenerStub {
    /**
     * May be null; every override checks it before forwarding.
     */
    private final FullScreenContentCallback listener;

    public ListenerAdapter(FullScreenContentCallback adEventListener) {
        this.listener = adEventListener;
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(ResponseInfoParcel responseInfoParcel) {
        FullScreenContentCallback adEventListener = this.listener;
        if (adEventListener != null) {
            // toAdError keeps at most one level of cause, taken from the parcel's nextResponse.
            // The parcel itself is not null-checked, so a null parcel throws here once a callback
            // is set.
            adEventListener.onAdFailedToShowFullScreenContent(responseInfoParcel.toAdError());
        }
    }

    @Override
    public final void onAdClicked() {
        FullScreenContentCallback adEventListener = this.listener;
        if (adEventListener != null) {
            adEventListener.onAdClicked();
        }
    }

    @Override
    public final void onAdImpression() {
        FullScreenContentCallback adEventListener = this.listener;
        if (adEventListener != null) {
            adEventListener.onAdImpression();
        }
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        FullScreenContentCallback adEventListener = this.listener;
        if (adEventListener != null) {
            adEventListener.onAdDismissedFullScreenContent();
        }
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        FullScreenContentCallback adEventListener = this.listener;
        if (adEventListener != null) {
            adEventListener.onAdShowedFullScreenContent();
        }
    }
}
