/*
 * Checks the lunar phase sign near first quarter and the days of earliest sunrise and latest
 * sunset for Berlin in 2024. The utc helper clears every field before setting the date, so no
 * instant carries leftover seconds or milliseconds.
 */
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
        // Months count from zero here too, so 0 is January and 5 is June.
        cal.set(year, month, day, hour, minute);
        return cal;
    }

    @Test
    public void waxingMoonHasPositivePhase() {
        // At first quarter (18 January 2024) the moon waxes: positive phase.
        assertEquals(0.565, LunarCalculator.calculateMoonPosition(utc(2024, 0, 18, 18, 0), 52.52, 13.405, 100).phase, 0.005);
    }

    @Test
    public void earliestSunriseAndLatestSunsetDays() {
        // Berlin: earliest sunrise 17 June, latest sunset 24 June (by the local clock, summer time).
        GregorianCalendar[] berlin = RiseSetCalculator.calculateDates(2024, TimeZone.getTimeZone("Europe/Berlin"), 52.52, 13.405, 69);
        // Index 0 of the result holds the earliest sunrise and index 1 the latest sunset.
        assertDay(berlin[0], 2024, Calendar.JUNE, 17);
        assertDay(berlin[1], 2024, Calendar.JUNE, 24);
    }

    private static void assertDay(GregorianCalendar cal, int year, int month, int day) {
        // Comparing one joined string reports all three fields when it fails. The month is
        // zero-based, so June prints as 5.
        assertEquals(year + "-" + month + "-" + day,
                cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH));
    }
}
