/*
 * Wraps a single int so it can cross a binder. writeToParcel stores the int as field 2 inside a
 * header, and CREATOR rebuilds instances when a parcel is read.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;
import parcel.ParcelWriter;

public final class ParcelableInt extends ParcelableBase {
public final int value;

    public ParcelableInt(int value) {
        this.value = value;
    }

    public static final Parcelable.Creator<ParcelableInt> CREATOR = new ParcelableIntCreator();

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginObjectHeader = ParcelWriter.beginHeader(dest);
        // Field id 2 is what the reading side must look for; the value is written between
        // beginHeader and finishHeader, which takes the position beginHeader returned.
        ParcelWriter.writeInt(dest, 2, this.value);
        ParcelWriter.finishHeader(dest, beginObjectHeader);
    }
}
