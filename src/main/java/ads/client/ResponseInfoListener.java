/*
 * Binder callback interface that delivers one ResponseInfoParcel.
 */
package ads.client;

import android.os.IInterface;

public interface ResponseInfoListener extends IInterface {
    void onResponseInfo(ResponseInfoParcel responseInfoParcel);
}
