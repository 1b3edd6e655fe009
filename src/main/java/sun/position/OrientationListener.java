package sun.position;

/**
 * Hears each new device orientation from OrientationSensor: azimuth, pitch and roll in radians.
 */
public interface OrientationListener {
    void onOrientationChanged(float azimuth, float pitch, float roll);
}
