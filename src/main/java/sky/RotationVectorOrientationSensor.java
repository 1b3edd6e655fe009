/*
 * Fills the base class's shared rotation matrix from one fused sensor: construction throws when
 * the device lacks it, so the sensor list is never null, and each event overwrites the matrix
 * before the listener hears of it.
 */
package sky;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from the fused rotation-vector sensor.
 */
public class RotationVectorOrientationSensor extends OrientationSensor {
    private final Sensor rotationSensor;

    public RotationVectorOrientationSensor(SensorManager sensorManager, OrientationListener listener) throws SensorUnavailableException {
        super(sensorManager, listener);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationSensor == null) {
            throw new SensorUnavailableException("No rotation vector sensor");
        }
    }

    @Override
    protected Sensor[] getSensors() {
        return new Sensor[]{rotationSensor};
    }

    @Override
    protected void onReading(SensorEvent event) {
        // The nine-element matrix receives the 3x3 rotation form.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
    }
}
