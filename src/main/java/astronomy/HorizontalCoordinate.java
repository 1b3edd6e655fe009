package astronomy;

/**
 * A place on the sky seen from the observer: azimuth in degrees from north through east and
 * altitude in degrees above the horizon.
 */
public class HorizontalCoordinate {
    private final double azimuth;
    private final double altitude;

    public HorizontalCoordinate(double azimuth, double altitude) {
        this.azimuth = azimuth;
        this.altitude = altitude;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getAltitude() {
        return altitude;
    }
}
