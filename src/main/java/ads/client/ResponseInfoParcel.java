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

/**
 * Parcelable response record that can link to a next response, forming a chain.
 */
public final class ResponseInfoParcel extends ParcelableBase {
    public final int code;
public final String adapterClass;
public final String adapterName;
public ResponseInfoParcel nextResponse;
public IBinder responseInfoBinder;

    public ResponseInfoParcel(int code, String adapterClass, String adapterName, ResponseInfoParcel nextResponse, IBinder responseInfoBinder) {
        this.code = code;
        this.adapterClass = adapterClass;
        this.adapterName = adapterName;
        this.nextResponse = nextResponse;
        this.responseInfoBinder = responseInfoBinder;
    }

    /**
     * Only one level of nextResponse is converted, and its own nextResponse is not passed on. A
     * chain of three parcels gives two entries.
     */
    public final AdError toAdapterResponseInfo() {
        AdError adapterResponseInfo;
        ResponseInfoParcel responseInfoParcel = this.nextResponse;
        if (responseInfoParcel == null) {
            adapterResponseInfo = null;
        } else {
            adapterResponseInfo = new AdError(responseInfoParcel.code, responseInfoParcel.adapterClass, responseInfoParcel.adapterName);
        }
        return new AdError(this.code, this.adapterClass, this.adapterName, adapterResponseInfo);
    }

    /**
     * Same one-level chain rule as toAdapterResponseInfo, plus the binder is turned into an
     * interface.
     */
    public final LoadAdError toResponseInfo() {
        AdError adapterResponseInfo;
        ResponseInfoParcel responseInfoParcel = this.nextResponse;
        if (responseInfoParcel == null) {
            adapterResponseInfo = null;
        } else {
            adapterResponseInfo = new AdError(responseInfoParcel.code, responseInfoParcel.adapterClass, responseInfoParcel.adapterName);
        }
        int code = this.code;
        String adapterClass = this.adapterClass;
        String adapterName = this.adapterName;
        IBinder binder = this.responseInfoBinder;
        ResponseInfoInterface responseInfoInterface = null;
        // A null binder gives a null interface. A binder from this process is used directly; any
        // other is wrapped in ResponseInfoProxy.
        if (binder != null) {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IResponseInfo");
            if (localInterface instanceof ResponseInfoInterface) {
                responseInfoInterface = (ResponseInfoInterface) localInterface;
            } else {
                responseInfoInterface = new ResponseInfoProxy(binder);
            }
        }
        return new LoadAdError(code, adapterClass, adapterName, adapterResponseInfo, ResponseInfo.d(responseInfoInterface));
    }

    public static final Parcelable.Creator<ResponseInfoParcel> CREATOR = new ResponseInfoParcelCreator();

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field ids 1 to 5 fix the wire layout, and the creator must read the same ids.
        // nextResponse is written as a nested parcelable with the same flags.
        int beginObjectHeader = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeInt(dest, 1, this.code);
        ParcelWriter.writeString(dest, 2, this.adapterClass, false);
        ParcelWriter.writeString(dest, 3, this.adapterName, false);
        ParcelWriter.writeParcelable(dest, 4, this.nextResponse, flags, false);
        ParcelWriter.writeIBinder(dest, 5, this.responseInfoBinder, false);
        ParcelWriter.finishHeader(dest, beginObjectHeader);
    }
}
