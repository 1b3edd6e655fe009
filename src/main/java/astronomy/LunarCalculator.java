package astronomy;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonPosition;

import java.util.Calendar;

/**
 * The moon's place on the sky and its lit fraction for an observer, from commons-suncalc.
 */
public final class LunarCalculator {
    private LunarCalculator() {
    }

    /**
     * @param cal          the instant (its time zone is honoured)
     * @param latitude     observer latitude in degrees
     * @param longitude    observer longitude in degrees
     * @param heightMetres observer elevation above sea level in metres
     */
    public static LunarResult calculateMoonPosition(Calendar cal, double latitude, double longitude, double heightMetres) {
        MoonPosition position = MoonPosition.compute().on(cal).at(latitude, longitude).elevation(heightMetres).execute();
        MoonIllumination illumination = MoonIllumination.compute().on(cal).execute();
        // suncalc's phase angle runs from -180 (new) through 0 (full) to 180 (new): negative while
        // waxing, positive while waning.
        double fraction = illumination.getFraction();
        return new LunarResult(position.getAzimuth(), position.getAltitude(), illumination.getPhase() > 0 ? -fraction : fraction);
    }

    /**
     * Azimuth in degrees from north through east, altitude in degrees, and the illuminated
     * fraction 0..1 of the disc, negative while the moon wanes.
     */
    public static class LunarResult {
        public final double azimuth;
        public final double altitude;
        public final double phase;

        public LunarResult(double azimuth, double altitude, double phase) {
            this.azimuth = azimuth;
            this.altitude = altitude;
            this.phase = phase;
        }
    }
}
