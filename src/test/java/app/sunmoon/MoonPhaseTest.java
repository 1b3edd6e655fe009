/*
 * Checks the moon's illumination, age and phase sign against known January and February 2024 phase
 * times, and the Julian day of the J2000 epoch. Illumination is signed: the first quarter gives
 * about +50 and the last quarter about -50, so a waning moon shows negative. Near full, only the
 * size is checked.
 */
package app.sunmoon;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;

public class MoonPhaseTest {

    private static Calendar utc(int month, int day, int hour, int minute) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, milliseconds included, before the date is set, so each
        // instant is exact to the minute.
        calendar.clear();
        calendar.set(2024, month, day, hour, minute, 0);
        return calendar;
    }

    @Test
    public void knownPhasesOfJanuary2024() {
        // Full moon 2024-01-25 17:54 UTC; new moon 01-11 11:57; quarters 01-18 03:53 and 02-02 23:18.
        MoonIllumination full = new MoonIllumination(utc(0, 25, 17, 54));
        assertEquals(100, Math.abs(full.getIllumination()), 0.5);
        // At full moon the age is half a synodic month: 29.53 / 2 = 14.77 days after new moon.
        assertEquals(14.77, full.getMoonAge(), 0.3);
        assertEquals(100, Math.abs(new MoonPhase(utc(0, 25, 17, 54)).getIllumination()), 0.5);
        assertEquals(0, new MoonPhase(utc(0, 11, 11, 57)).getIllumination(), 0.5);
        assertEquals(50, new MoonIllumination(utc(0, 18, 3, 53)).getIllumination(), 3);
        assertEquals(-50, new MoonPhase(utc(1, 2, 23, 18)).getIllumination(), 3);
        // Each object keeps its own date, whatever is built after it.
        MoonPhase fullPhase = new MoonPhase(utc(0, 25, 17, 54));
        // Built and discarded only to check that fullPhase keeps its value.
        new MoonPhase(utc(0, 11, 11, 57));
        assertEquals(100, Math.abs(fullPhase.getIllumination()), 0.5);
        // This calendar is built in the JVM default time zone, not UTC; 2000-01-01 12:00 is
        // expected to map to Julian day 2451545.0.
        assertEquals(2451545.0, MoonPhase.toJulianDay(new GregorianCalendar(2000, 0, 1, 12, 0)), 1e-9);
    }
}
