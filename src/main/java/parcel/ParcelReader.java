package parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads one object written by ParcelWriter: nextField moves to each field in turn and gives its id;
 * the read methods then take that field's value. Fields left unread are skipped.
 */
public final class ParcelReader {
    private final Parcel source;
    private final int end;
    private int fieldEnd;

    public ParcelReader(Parcel source) {
        this.source = source;
        int length = source.readInt();
        this.fieldEnd = source.dataPosition();
        this.end = this.fieldEnd + length;
    }

    /** Returns the next field's id, or -1 once the object ends (the parcel is then just past it). */
    public int nextField() {
        source.setDataPosition(fieldEnd);
        if (fieldEnd >= end) {
            return -1;
        }
        int id = source.readInt();
        int length = source.readInt();
        fieldEnd = source.dataPosition() + length;
        return id;
    }

    public int readInt() {
        return source.readInt();
    }

    public String readString() {
        return source.readString();
    }

    public IBinder readIBinder() {
        return source.readStrongBinder();
    }

    /** A field of length 0 gives null. */
    public <T> T readParcelable(Parcelable.Creator<T> creator) {
        return source.dataPosition() == fieldEnd ? null : creator.createFromParcel(source);
    }
}
