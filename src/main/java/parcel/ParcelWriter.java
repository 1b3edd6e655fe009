package parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes an object as a header holding its length in bytes, then its fields. Each field is its id
 * and its own length header before the value, so ParcelReader finds fields by id and skips those
 * it does not know. A null value is left out unless writeNull is set.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Opens a header; returns the position finishHeader needs. */
    public static int beginHeader(Parcel dest) {
        dest.writeInt(0);
        return dest.dataPosition();
    }

    /** Stores the length of what was written since beginHeader in that header. */
    public static void finishHeader(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    public static void writeInt(Parcel dest, int id, int value) {
        int start = beginField(dest, id);
        dest.writeInt(value);
        finishHeader(dest, start);
    }

    public static void writeString(Parcel dest, int id, String value, boolean writeNull) {
        if (value != null || writeNull) {
            int start = beginField(dest, id);
            dest.writeString(value);
            finishHeader(dest, start);
        }
    }

    /** A null value written with writeNull is a field of length 0. */
    public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags, boolean writeNull) {
        if (value != null || writeNull) {
            int start = beginField(dest, id);
            if (value != null) {
                value.writeToParcel(dest, flags);
            }
            finishHeader(dest, start);
        }
    }

    public static void writeIBinder(Parcel dest, int id, IBinder value, boolean writeNull) {
        if (value != null || writeNull) {
            int start = beginField(dest, id);
            dest.writeStrongBinder(value);
            finishHeader(dest, start);
        }
    }

    private static int beginField(Parcel dest, int id) {
        dest.writeInt(id);
        return beginHeader(dest);
    }
}
