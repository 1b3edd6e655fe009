package helpers;

import us.dustinj.timezonemap.TimeZone;
import us.dustinj.timezonemap.TimeZoneMap;

/**
 * Finds the time zone of a place offline, from the time zone map data.
 */
public final class TimezoneHelper {

    private TimezoneHelper() {
    }

    /**
     * The IANA zone id at this point, or "GMT" where the map has no zone (for example far out at
     * sea). Only the map region one degree around the point is loaded.
     */
    public static String getTimezoneId(double latitude, double longitude) {
        TimeZoneMap map = TimeZoneMap.forRegion(latitude - 0.5, longitude - 0.5, latitude + 0.5, longitude + 0.5);
        TimeZone zone = map.getOverlappingTimeZone(latitude, longitude);
        return zone == null ? "GMT" : zone.getZoneId();
    }
}
