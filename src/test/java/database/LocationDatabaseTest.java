/*
 * Checks that LocationDatabase returns places in the order they were added and that updateLocation
 * finds its row by latitude compared as a number. The all helper turns the whole table into one
 * string, so a single assertEquals checks names, coordinates, notes and order together.
 */
package database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import model.LocationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LocationDatabaseTest {

    private static String all(LocationDatabase database) {
        StringBuilder rows = new StringBuilder();
        ArrayList<LocationItem> items = database.getAllLocations();
        for (LocationItem item : items) {
            // Each row becomes name, latitude, longitude and note, ended by '|'; an empty note
            // leaves a space before the bar, as in "Quito 0 -78.47 |".
            rows.append(item.getLocationName()).append(' ').append(item.getLatitude()).append(' ')
                    .append(item.getLongitude()).append(' ').append(item.getNote()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void placesKeepTheirOrderAndAreFoundByLatitudeAsANumber() {
        LocationDatabase database = new LocationDatabase(RuntimeEnvironment.getApplication());
        database.addLocation("Quito", "0", "-78.47", "", "");
        database.addLocation("Mitad", "0", "-78.45", "", "");
        database.addLocation("Ten", "10", "20", "", "note");

        // The edit screen hands back the saved latitude as String.valueOf(double).
        database.updateLocation("10.0", "Eleven", "11.5", "21", "", "moved");
        // Both latitude-0 places must stay unchanged, and the row saved as "10" must be edited in
        // place by the key "10.0" and keep its third position.
        assertEquals("Quito 0 -78.47 |Mitad 0 -78.45 |Eleven 11.5 21 moved|", all(database));
        database.close();
    }
}
