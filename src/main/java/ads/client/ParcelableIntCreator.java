/*
 * Rebuilds a ParcelableInt from a parcel by walking its numbered fields until the reader reports
 * -1 and keeping the int stored under id 2.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

/**
 * Reads a ParcelableInt: its value is field id 2.
 */
public final class ParcelableIntCreator implements Parcelable.Creator<ParcelableInt> {
    @Override
    public ParcelableInt createFromParcel(Parcel source) {
        ParcelReader reader = new ParcelReader(source);
        // Stays 0 when the parcel holds no field 2.
        int value = 0;
        for (int id; (id = reader.nextField()) != -1; ) {
            if (id == 2) {
                value = reader.readInt();
            }
        }
        return new ParcelableInt(value);
    }

    @Override
    public ParcelableInt[] newArray(int size) {
        return new ParcelableInt[size];
    }
}
