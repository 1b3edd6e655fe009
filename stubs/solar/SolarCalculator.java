// Stand-in for the outside solar library's calculator that PathdataActivity builds for a place and
// asks for the sun's declination on a day.
package solar;

import java.util.Calendar;
import java.util.TimeZone;

public class SolarCalculator {
    private final double longitude;

    public SolarCalculator(double latitude, double longitude) {
        this.longitude = longitude;
    }

    /**
     * The sun's declination in degrees at local noon of the calendar's day, from the low-precision
     * solar coordinates of the Astronomical Almanac (good to about 0.01 degree).
     */
    public double getDeclination(Calendar calendar) {
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noon.clear();
        noon.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 12, 0);
        // Days from J2000.0 (2000-01-01 12:00 UT, 10957.5 days after the Unix epoch).
        double n = noon.getTimeInMillis() / 86400000.0 - 10957.5 - longitude / 360;
        double meanAnomaly = Math.toRadians(357.528 + 0.9856003 * n);
        double eclipticLongitude = Math.toRadians(280.460 + 0.9856474 * n
                + 1.915 * Math.sin(meanAnomaly) + 0.020 * Math.sin(2 * meanAnomaly));
        double obliquity = Math.toRadians(23.439 - 0.0000004 * n);
        return Math.toDegrees(Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude)));
    }
}
