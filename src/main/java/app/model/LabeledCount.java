/*
 * Immutable label-and-count value that writes itself into an Android Parcel; CREATOR is the static
 * hook Android uses to rebuild it.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.ParcelableBase;
import parcel.ParcelWriter;

public final class LabeledCount extends ParcelableBase
{
    public static final Parcelable.Creator<LabeledCount> CREATOR = new LabeledCountCreator();

    private final String label;
    private final int count;

    public LabeledCount(String label, int count)
    {
        this.label = label;
        this.count = count;
    }

    public final int getCount()
    {
        return count;
    }

    public final String getLabel()
    {
        return label;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Opens a header block, writes label under id 1 and count under id 2, then hands the value
        // beginHeader returned back to finishHeader to close that block.
        int header = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeString(dest, 1, label, false);
        ParcelWriter.writeInt(dest, 2, count);
        ParcelWriter.finishHeader(dest, header);
    }
}
