/*
 * Converts a calendar instant into a Julian day number and measures time from the J2000 epoch
 * (2451545.0) in centuries or millennia. The instant is moved to UTC before conversion, and a
 * separate seconds value is added only by the seconds-aware getters.
 */
package sun.position;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class JulianDate {
private final double julianDay;
/**
 * getJulianDay, getCenturiesSinceJ2000 and toString ignore this value; the WithSeconds, Precise
 * and Millennia getters include it.
 */
private final double secondOfDay;

    public JulianDate(double julianDay, double secondOfDay) {
        this.julianDay = julianDay;
        this.secondOfDay = secondOfDay;
    }

    /**
     * The Julian day comes from the calendar's instant as seen in UTC. secondOfDay is kept apart
     * and added only by the seconds-aware getters.
     */
    public JulianDate(GregorianCalendar date, double secondOfDay) {
        this.julianDay = julianDayOf(copyToUtc(date));
        this.secondOfDay = secondOfDay;
    }

    /**
     * Moves the same instant into a UTC calendar and carries the source era over.
     */
    static GregorianCalendar copyToUtc(GregorianCalendar date) {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(date.getTimeInMillis());
        utc.set(Calendar.ERA, date.get(Calendar.ERA));
        return utc;
    }

    private double julianDayOf(GregorianCalendar utc) {
        // Era 1 is AD; BC years are negated with no year-zero shift, as in DeltaTCalculator.
        double year = utc.get(Calendar.ERA) == 1 ? utc.get(Calendar.YEAR) : -utc.get(Calendar.YEAR);
        double month = utc.get(Calendar.MONTH) + 1;
        // The fraction of the day covers hours, minutes and seconds but not milliseconds. Example:
        // 12:00:00 adds 0.5.
        double day = utc.get(Calendar.DAY_OF_MONTH) + ((utc.get(Calendar.HOUR_OF_DAY) + ((utc.get(Calendar.MINUTE) + (utc.get(Calendar.SECOND) / 60.0d)) / 60.0d)) / 24.0d);
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the shifted year.
        if (month < 3.0d) {
            year -= 1.0d;
            month += 12.0d;
        }
        double jd = day + (Math.floor((year + 4716.0d) * 365.25d) + Math.floor((month + 1.0d) * 30.6001d)) - 1524.5d;
        // Gregorian calendar correction after 1582-10-15
        if (jd > 2299160.0d) {
            double century = Math.floor(year / 100.0d);
            // Example: 2000-01-01 12:00 UTC gives year 1999, month 13 and day 1.5. That yields 1.5
            // + 2452653 + 428 - 1524.5 = 2451558. With century 19 the correction is 2-19+4 = -13,
            // so the result is 2451545.
            jd += (2.0d - century) + Math.floor(century / 4.0d);
        }
        return jd;
    }

    public double getJulianDay() {
        return this.julianDay;
    }

    public double getJulianDayWithSeconds() {
        return this.julianDay + (this.secondOfDay / 86400.0d);
    }

    public double getCenturiesSinceJ2000() {
        // Divides by 36525, the days in a Julian century, using julianDay without secondOfDay.
        return (this.julianDay - 2451545.0d) / 36525.0d;
    }

    public double getPreciseCenturiesSinceJ2000() {
        return (getJulianDayWithSeconds() - 2451545.0d) / 36525.0d;
    }

    public double getMillenniaSinceJ2000() {
        return getPreciseCenturiesSinceJ2000() / 10.0d;
    }

    public String toString() {
        // Five decimals in the default locale; secondOfDay is not shown.
        return String.format("%.5f", Double.valueOf(this.julianDay));
    }
}
