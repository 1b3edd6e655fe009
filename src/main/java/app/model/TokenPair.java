/*
 * Immutable pair of two strings that serializes itself into an Android Parcel, exposing CREATOR
 * for rebuilding instances.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.ParcelableBase;
import parcel.ParcelWriter;

public final class TokenPair extends ParcelableBase
{
    public static final Parcelable.Creator<TokenPair> CREATOR = new TokenPairCreator();
    private final String first;
    private final String second;

    public TokenPair(String first, String second)
    {

        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Writes first under id 1 and second under id 2 between the paired beginHeader and
        // finishHeader calls.
        int header = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeString(dest, 1, this.first, false);
        ParcelWriter.writeString(dest, 2, this.second, false);
        ParcelWriter.finishHeader(dest, header);
    }
}
