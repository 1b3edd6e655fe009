/*
 * Turns a parcel back into a LabeledCount by scanning its numbered fields until the reader reports
 * -1 and taking the label and count by id.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.ParcelReader;

/**
 * Reads a LabeledCount as LabeledCount.writeToParcel wrote it: label under id 1, count under id 2.
 */
public final class LabeledCountCreator implements Parcelable.Creator<LabeledCount>
{
    @Override
    public LabeledCount createFromParcel(Parcel source)
    {
        ParcelReader reader = new ParcelReader(source);
        // A missing field leaves a null label or a zero count; other ids are not read here.
        String label = null;
        int count = 0;
        for (int id; (id = reader.nextField()) != -1; )
        {
            if (id == 1)
            {
                label = reader.readString();
            }
            else if (id == 2)
            {
                count = reader.readInt();
            }
        }
        return new LabeledCount(label, count);
    }

    @Override
    public LabeledCount[] newArray(int size)
    {
        return new LabeledCount[size];
    }
}
