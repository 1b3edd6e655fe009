package sky;

/**
 * Hears each new reading of an {@link OrientationSensor}.
 */
public interface OrientationListener {
    void onOrientationUpdate();
}
