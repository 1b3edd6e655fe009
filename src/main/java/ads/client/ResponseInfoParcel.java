/*
 * Carries an ad error across a binder and turns it into the public error types. code, message and
 * domain describe this error, nextResponse may hold a cause, and responseInfoBinder may point at a
 * response-info object. The converters keep only one level of cause. writeToParcel stores all five
 * fields under ids 1 to 5.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import parcel.ParcelableBase;
import parcel.ParcelWriter;

public final class ResponseInfoParcel extends ParcelableBase {
    public final int code;
public final String message;
public final String domain;
/**
 * This field is not final, so it can be set after construction. Only its code, message and domain
 * are read when a cause is built; its own nextResponse is ignored.
 */
public ResponseInfoParcel nextResponse;
/**
 * May be null; toLoadAdError then passes a null interface on.
 */
public IBinder responseInfoBinder;

    public ResponseInfoParcel(int code, String message, String domain, ResponseInfoParcel nextResponse, IBinder responseInfoBinder) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.nextResponse = nextResponse;
        this.responseInfoBinder = responseInfoBinder;
    }

    public final AdError toAdError() {
        AdError cause;
        // Example: a chain A → B → C gives an AdError for A whose cause is B; C and anything
        // beyond it are dropped.
        ResponseInfoParcel responseInfoParcel = this.nextResponse;
        if (responseInfoParcel == null) {
            cause = null;
        } else {
            cause = new AdError(responseInfoParcel.code, responseInfoParcel.message, responseInfoParcel.domain);
        }
        // The four-argument constructor is used, so no response info is attached on this path.
        return new AdError(this.code, this.message, this.domain, cause);
    }

    /**
     * Same one-level chain rule as toAdError, plus the binder is turned into an
     * interface.
     */
    public final LoadAdError toLoadAdError() {
        AdError cause;
        ResponseInfoParcel responseInfoParcel = this.nextResponse;
        if (responseInfoParcel == null) {
            cause = null;
        } else {
            cause = new AdError(responseInfoParcel.code, responseInfoParcel.message, responseInfoParcel.domain);
        }
        IBinder binder = this.responseInfoBinder;
        ResponseInfoInterface responseInfoInterface = null;
        if (binder != null) {
            // Same lookup rule as a binder asInterface: a same-process implementation is used
            // directly, and anything else goes through ResponseInfoProxy.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IResponseInfo");
            if (localInterface instanceof ResponseInfoInterface) {
                responseInfoInterface = (ResponseInfoInterface) localInterface;
            } else {
                responseInfoInterface = new ResponseInfoProxy(binder);
            }
        }
        return new LoadAdError(this.code, this.message, this.domain, cause, ResponseInfo.d(responseInfoInterface));
    }

    public static final Parcelable.Creator<ResponseInfoParcel> CREATOR = new ResponseInfoParcelCreator();

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Ids 1 to 5 must match what the reading side expects. Every field write must sit between
        // beginHeader and finishHeader.
        int beginObjectHeader = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeInt(dest, 1, this.code);
        ParcelWriter.writeString(dest, 2, this.message, false);
        ParcelWriter.writeString(dest, 3, this.domain, false);
        ParcelWriter.writeParcelable(dest, 4, this.nextResponse, flags, false);
        ParcelWriter.writeIBinder(dest, 5, this.responseInfoBinder, false);
        ParcelWriter.finishHeader(dest, beginObjectHeader);
    }
}
