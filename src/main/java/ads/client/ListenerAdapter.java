package ads.client;

import w1.l_2;

/**
 * Forwards ad events to an optional listener. With a null listener, every callback does nothing.
 */
public final class ListenerAdapter extends AdListenerStub {
    private final l_2 listener;

    public ListenerAdapter(l_2 adEventListener) {
        this.listener = adEventListener;
    }

    @Override
    public final void onAdLoaded(ResponseInfoParcel responseInfoParcel) {
        l_2 adEventListener = this.listener;
        if (adEventListener != null) {
            // When a listener is set, a null responseInfoParcel throws NullPointerException here.
            adEventListener.c(responseInfoParcel.toAdapterResponseInfo());
        }
    }

    @Override
    public final void onAdClicked() {
        l_2 adEventListener = this.listener;
        if (adEventListener != null) {
            adEventListener.a();
        }
    }

    @Override
    public final void onAdClosed() {
        l_2 adEventListener = this.listener;
        if (adEventListener != null) {
            adEventListener.d();
        }
    }

    @Override
    public final void onAdOpened() {
        l_2 adEventListener = this.listener;
        if (adEventListener != null) {
            adEventListener.b();
        }
    }

    @Override
    public final void onAdImpression() {
        l_2 adEventListener = this.listener;
        if (adEventListener != null) {
            adEventListener.e();
        }
    }
}
