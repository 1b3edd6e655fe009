package model;

/**
 * One saved place as LocationDatabase reads it back. The coordinates stay the strings they were
 * saved as.
 */
public class LocationItem {
    private final String locationName;
    private final String latitude;
    private final String longitude;
    private final String note;

    public LocationItem(String locationName, String latitude, String longitude, String note) {
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.note = note;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNote() {
        return note;
    }
}
