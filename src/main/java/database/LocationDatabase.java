package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import model.LocationItem;

/**
 * The saved places, one row per latitude and longitude pair, kept in the order they were saved.
 * Coordinates are stored as the strings the screens pass in; rows are found by latitude.
 */
public class LocationDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "locations";

    public LocationDatabase(Context context) {
        super(context, "locations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " latitude TEXT, longitude TEXT, timezone TEXT, note TEXT, UNIQUE (latitude, longitude))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Throws SQLiteConstraintException when the same latitude and longitude are saved already.
     */
    public void addLocation(String name, String latitude, String longitude, String timezone, String note) {
        getWritableDatabase().insertOrThrow(TABLE, null, values(name, latitude, longitude, timezone, note));
    }

    /**
     * Rewrites the row saved under oldLatitude. The latitudes are compared as numbers, so "10" as
     * saved matches "10.0" as String.valueOf gives it back.
     */
    public void updateLocation(String oldLatitude, String name, String latitude, String longitude, String timezone, String note) {
        getWritableDatabase().update(TABLE, values(name, latitude, longitude, timezone, note),
                "CAST(latitude AS REAL) = CAST(? AS REAL)", new String[]{oldLatitude});
    }

    public void deleteLocation(String latitude) {
        getWritableDatabase().delete(TABLE, "CAST(latitude AS REAL) = CAST(? AS REAL)", new String[]{latitude});
    }

    public ArrayList<LocationItem> getAllLocations() {
        ArrayList<LocationItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name", "latitude", "longitude", "note"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                items.add(new LocationItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return items;
    }

    private static ContentValues values(String name, String latitude, String longitude, String timezone, String note) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("timezone", timezone);
        values.put("note", note);
        return values;
    }
}
