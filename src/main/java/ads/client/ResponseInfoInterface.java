package ads.client;

import android.os.IInterface;

/**
 * Binder-capable handle on an ad response's details, as ResponseInfoParcel carries it.
 */
public interface ResponseInfoInterface extends IInterface {
}
