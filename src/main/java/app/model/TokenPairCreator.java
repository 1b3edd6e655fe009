/*
 * Turns a parcel back into a TokenPair by scanning its numbered fields until the reader reports -1
 * and taking both strings by id.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.ParcelReader;

/**
 * Reads a TokenPair as TokenPair.writeToParcel wrote it: first under id 1, second under id 2.
 */
public final class TokenPairCreator implements Parcelable.Creator<TokenPair>
{
    @Override
    public TokenPair createFromParcel(Parcel source)
    {
        ParcelReader reader = new ParcelReader(source);
        // Either string stays null when its id is absent; when an id repeats, the last value wins.
        String first = null;
        String second = null;
        for (int id; (id = reader.nextField()) != -1; )
        {
            if (id == 1)
            {
                first = reader.readString();
            }
            else if (id == 2)
            {
                second = reader.readString();
            }
        }
        return new TokenPair(first, second);
    }

    @Override
    public TokenPair[] newArray(int size)
    {
        return new TokenPair[size];
    }
}
