/*
 * Round-trips TokenPair and LabeledCount through a Parcel and compares the copies with the
 * originals by written bytes or by getters.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ModelParcelTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Position equals size only if reading stops exactly where the written data ends, so a
        // creator that reads too few or too many values fails here.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        return copy;
    }

    private static byte[] bytes(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // marshall returns the raw bytes, so two objects can be compared by their written form.
        return parcel.marshall();
    }

    @Test
    public void tokenPairAndLabeledCountComeBackEqual() {
        TokenPair pair = new TokenPair("access", "refresh");
        // Equal bytes show that the copy writes back the same fields, in the same order, as the
        // original.
        assertArrayEquals(bytes(pair), bytes(roundTrip(pair, TokenPair.CREATOR)));
        LabeledCount count = roundTrip(new LabeledCount("moonrises", 29), LabeledCount.CREATOR);
        assertEquals("moonrises 29", count.getLabel() + " " + count.getCount());
    }
}
