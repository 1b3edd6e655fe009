// Stand-in for the ads SDK's internal parcel helper (qn): c checks that a call's parcel was read to
// its end, as Parcel.enforceNoDataAvail does from API 33 on.
package com.google.android.gms.internal.ads;

import android.os.BadParcelableException;
import android.os.Parcel;

public final class qn {
    private qn() {}

    public static void c(Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }
}
