package parcel;

import android.os.Parcelable;

/**
 * Base of the parcelables written field by field through ParcelWriter and read back through
 * ParcelReader.
 */
public abstract class ParcelableBase implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
