package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import b3.a_2;
import b3.c_2;
import w1.b_2;
import w1.m_2;
import w1.u_2;

/**
 * Parcelable response record that can link to a next response, forming a chain.
 */
public final class ResponseInfoParcel extends a_2 {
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
    public final b_2 toAdapterResponseInfo() {
        b_2 adapterResponseInfo;
        ResponseInfoParcel responseInfoParcel = this.nextResponse;
        if (responseInfoParcel == null) {
            adapterResponseInfo = null;
        } else {
            adapterResponseInfo = new b_2(responseInfoParcel.code, responseInfoParcel.adapterClass, responseInfoParcel.adapterName);
        }
        return new b_2(this.code, this.adapterClass, this.adapterName, adapterResponseInfo);
    }

    /**
     * Same one-level chain rule as toAdapterResponseInfo, plus the binder is turned into an
     * interface.
     */
    public final m_2 toResponseInfo() {
        b_2 adapterResponseInfo;
        ResponseInfoParcel responseInfoParcel = this.nextResponse;
        if (responseInfoParcel == null) {
            adapterResponseInfo = null;
        } else {
            adapterResponseInfo = new b_2(responseInfoParcel.code, responseInfoParcel.adapterClass, responseInfoParcel.adapterName);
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
        return new m_2(code, adapterClass, adapterName, adapterResponseInfo, u_2.d(responseInfoInterface));
    }

    public static final Parcelable.Creator<ResponseInfoParcel> CREATOR = new ResponseInfoParcelCreator();

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field ids 1 to 5 fix the wire layout, and the creator must read the same ids.
        // nextResponse is written as a nested parcelable with the same flags.
        int beginObjectHeader = c_2.a(dest);
        c_2.k(dest, 1, this.code);
        c_2.q(dest, 2, this.adapterClass, false);
        c_2.q(dest, 3, this.adapterName, false);
        c_2.p(dest, 4, this.nextResponse, flags, false);
        c_2.j(dest, 5, this.responseInfoBinder, false);
        c_2.b(dest, beginObjectHeader);
    }
}
