/*
 * Immutable pair of sun angles, azimuth and zenith, which toString prints as degrees.
 */
package sun.position;

public class AzimuthZenithAngle {
    private final double zenith;
    private final double azimuth;

    /**
     * The parameters come azimuth first, then zenith, so swapping the arguments silently swaps the
     * angles.
     */
    public AzimuthZenithAngle(double azimuth, double zenith) {
        this.zenith = zenith;
        this.azimuth = azimuth;
    }

    public final double getAzimuth() {
        return this.azimuth;
    }

    public final double getZenith() {
        return this.zenith;
    }

    public String toString() {
        // Six decimals in the default locale, e.g. azimuth 123.5 prints as "azimuth 123.500000°";
        // some locales use a comma as the decimal separator.
        return String.format("azimuth %.6f°, zenith angle %.6f°", Double.valueOf(this.azimuth), Double.valueOf(this.zenith));
    }
}
