// Stand-in for Google Mobile Ads' com.google.android.gms.ads.ResponseInfo: wraps the response
// record of an ad load. Its factory keeps the short name d its callers use.
package com.google.android.gms.ads;

import ads.client.ResponseInfoInterface;

public final class ResponseInfo {
    private final ResponseInfoInterface responseInfo;

    private ResponseInfo(ResponseInfoInterface responseInfo) {
        this.responseInfo = responseInfo;
    }

    /** A ResponseInfo for the given record, or null for null. */
    public static ResponseInfo d(ResponseInfoInterface responseInfo) {
        return responseInfo == null ? null : new ResponseInfo(responseInfo);
    }
}
