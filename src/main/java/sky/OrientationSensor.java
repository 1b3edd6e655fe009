package sky;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the device's latest rotation from its sensors and tells the listener of every new reading.
 */
public abstract class OrientationSensor implements SensorEventListener {
    protected final SensorManager sensorManager;
    private final OrientationListener listener;
    /** The latest rotation matrix; the identity until a reading arrives. */
    protected final float[] rotationMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    private final float[] remappedMatrix = new float[9];

    public OrientationSensor(SensorManager sensorManager, OrientationListener listener) {
        this.sensorManager = sensorManager;
        this.listener = listener;
    }

    /** The sensors read by this source; an absent one is null. */
    protected abstract Sensor[] getSensors();

    /** Takes a reading into {@link #rotationMatrix}. */
    protected abstract void onReading(SensorEvent event);

    public void start() {
        for (Sensor sensor : getSensors()) {
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Writes azimuth, pitch and roll in radians of the latest rotation, remapped so that the
     * device's axes axisX and axisY become the world's x and y.
     */
    public void getOrientation(float[] values, int axisX, int axisY) {
        SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, values);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        onReading(event);
        listener.onOrientationUpdate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Thrown when the device lacks the sensor a source needs. */
    public static class SensorUnavailableException extends Exception {
        public SensorUnavailableException(String message) {
            super(message);
        }
    }
}
