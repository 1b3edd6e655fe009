package astronomy;

import net.e175.klaus.solarpositioning.SPA;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Finds the days of a year with the earliest sunrise and the latest sunset by the clock of a zone.
 */
public final class RiseSetCalculator {
    private RiseSetCalculator() {
    }

    /**
     * @return [0] the day (midnight in {@code zone}) with the earliest sunrise, [1] the day with the
     * latest sunset; an element is null when no day of the year has that event (polar day/night)
     */
    public static GregorianCalendar[] calculateDates(int year, TimeZone zone, double latitude, double longitude, double deltaT) {
        GregorianCalendar[] result = new GregorianCalendar[2];
        long earliestRise = Long.MAX_VALUE;
        long latestSet = Long.MIN_VALUE;
        GregorianCalendar day = new GregorianCalendar(zone);
        day.clear();
        day.set(year, Calendar.JANUARY, 1);
        while (day.get(Calendar.YEAR) == year) {
            GregorianCalendar[] events = SPA.calculateSunriseTransitSet(day, latitude, longitude, deltaT);
            long midnight = wallClock(day, zone);
            if (events[0] != null && wallClock(events[0], zone) - midnight < earliestRise) {
                earliestRise = wallClock(events[0], zone) - midnight;
                result[0] = (GregorianCalendar) day.clone();
            }
            if (events[2] != null && wallClock(events[2], zone) - midnight > latestSet) {
                latestSet = wallClock(events[2], zone) - midnight;
                result[1] = (GregorianCalendar) day.clone();
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return result;
    }

    /** Milliseconds of the local clock in the zone, so daylight time counts as the clock shows it. */
    private static long wallClock(Calendar cal, TimeZone zone) {
        long millis = cal.getTimeInMillis();
        return millis + zone.getOffset(millis);
    }
}
