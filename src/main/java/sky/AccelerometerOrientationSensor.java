package sky;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from gravity (accelerometer) and the earth's field (magnetometer), for devices
 * without a rotation-vector sensor.
 */
public class AccelerometerOrientationSensor extends OrientationSensor {
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private float[] gravity;
    private float[] geomagnetic;

    public AccelerometerOrientationSensor(SensorManager sensorManager, OrientationListener listener) {
        super(sensorManager, listener);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected Sensor[] getSensors() {
        return new Sensor[]{accelerometer, magnetometer};
    }

    @Override
    protected void onReading(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // The matrix is kept as it was when the two readings give no rotation (e.g. free fall).
        if (gravity != null && geomagnetic != null) {
            SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        }
    }
}
