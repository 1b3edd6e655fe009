package astronomy;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class AstronomyTest {

    private static GregorianCalendar utc(int year, int month, int day, int hour, int minute) {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal;
    }

    @Test
    public void moonPositionAndSignedPhase() {
        // Full moon of 25 January 2024 (17:54 UT) seen from Berlin three hours later: high in the
        // east-southeast, fully lit and just past full, so the phase is already waning.
        LunarCalculator.LunarResult full = LunarCalculator.calculateMoonPosition(utc(2024, 0, 25, 21, 0), 52.52, 13.405, 100);
        assertEquals(121.3, full.azimuth, 0.1);
        assertEquals(49.2, full.altitude, 0.1);
        assertEquals(-0.998, full.phase, 0.002);
        // A week earlier, at first quarter, the moon waxes: positive phase.
        assertEquals(0.565, LunarCalculator.calculateMoonPosition(utc(2024, 0, 18, 18, 0), 52.52, 13.405, 100).phase, 0.005);
        // Morning after last quarter: low in the south and waning.
        LunarCalculator.LunarResult waning = LunarCalculator.calculateMoonPosition(utc(2024, 1, 3, 5, 0), 52.52, 13.405, 100);
        assertEquals(178.0, waning.azimuth, 0.2);
        assertEquals(18.4, waning.altitude, 0.2);
        assertEquals(-0.477, waning.phase, 0.005);
        // The time zone of the calendar is honoured: the same instant in Berlin time.
        GregorianCalendar berlin = new GregorianCalendar(TimeZone.getTimeZone("Europe/Berlin"));
        berlin.setTimeInMillis(utc(2024, 1, 3, 5, 0).getTimeInMillis());
        assertEquals(waning.azimuth, LunarCalculator.calculateMoonPosition(berlin, 52.52, 13.405, 100).azimuth, 1e-9);
    }

    @Test
    public void earliestSunriseAndLatestSunsetDays() {
        // Berlin: earliest sunrise 17 June, latest sunset 24 June (by the local clock, summer time).
        GregorianCalendar[] berlin = RiseSetCalculator.calculateDates(2024, TimeZone.getTimeZone("Europe/Berlin"), 52.52, 13.405, 69);
        assertDay(berlin[0], 2024, Calendar.JUNE, 17);
        assertDay(berlin[1], 2024, Calendar.JUNE, 24);
        // On the equator the equation of time alone decides: early November and mid February.
        GregorianCalendar[] equator = RiseSetCalculator.calculateDates(2024, TimeZone.getTimeZone("UTC"), 0, 0, 69);
        assertDay(equator[0], 2024, Calendar.NOVEMBER, 3);
        assertDay(equator[1], 2024, Calendar.FEBRUARY, 11);
    }

    private static void assertDay(GregorianCalendar cal, int year, int month, int day) {
        assertEquals(year + "-" + month + "-" + day,
                cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH));
    }
}
