package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import b3.a_2;
import b3.c_2;

/**
 * Parcelable holding one int, which is written as field id 2.
 */
public final class ParcelableInt extends a_2 {
public final int value;

    public ParcelableInt(int value) {
        this.value = value;
    }

    public static final Parcelable.Creator<ParcelableInt> CREATOR = new ParcelableIntCreator();

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginObjectHeader = c_2.a(dest);
        // Field id 2 is part of the wire layout, so changing it changes what readers find.
        c_2.k(dest, 2, this.value);
        c_2.b(dest, beginObjectHeader);
    }
}
