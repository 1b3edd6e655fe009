/*
 * Rebuilds a ResponseInfoParcel by walking the parcel's numbered fields until the reader returns
 * -1, keeping each known field and leaving the others at their defaults, then passing all five
 * values to the constructor.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

/**
 * Reads a ResponseInfoParcel by the field ids its writeToParcel uses (1 to 5); the next response
 * is read with this creator.
 */
public final class ResponseInfoParcelCreator implements Parcelable.Creator<ResponseInfoParcel> {
    @Override
    public ResponseInfoParcel createFromParcel(Parcel source) {
        ParcelReader reader = new ParcelReader(source);
        // Absent fields leave these defaults: code 0 and null for the rest.
        int code = 0;
        String message = null;
        String domain = null;
        ResponseInfoParcel nextResponse = null;
        IBinder responseInfoBinder = null;
        for (int id; (id = reader.nextField()) != -1; ) {
            switch (id) {
                case 1:
                    code = reader.readInt();
                    break;
                case 2:
                    message = reader.readString();
                    break;
                case 3:
                    domain = reader.readString();
                    break;
                case 4:
                    // Passing this creator reads a nested response the same way, so responses form
                    // a chain that ends where a parcel has no field 4.
                    nextResponse = reader.readParcelable(this);
                    break;
                case 5:
                    responseInfoBinder = reader.readIBinder();
                    break;
            }
        }
        return new ResponseInfoParcel(code, message, domain, nextResponse, responseInfoBinder);
    }

    @Override
    public ResponseInfoParcel[] newArray(int size) {
        return new ResponseInfoParcel[size];
    }
}
