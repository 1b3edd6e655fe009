/*
 * Turns device sensor readings into azimuth, pitch and roll for one listener. start picks the
 * first available source: rotation vector (returns 1), magnetometer with gravity (2), or
 * magnetometer with accelerometer (3). If none is available it returns 0. The two fused sources
 * build a rotation matrix only once both a gravity and a geomagnetic reading have arrived. Every
 * source goes through the same axis remap before angles are read. stop unregisters and drops the
 * listener.
 */
package sun.position;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {

    private final SensorManager sensorManager;
private OrientationListener listener;
/**
 * Latest reading from the gravity sensor or accelerometer. Reset in start so values from an
 * earlier run are not mixed with new ones.
 */
private float[] gravity;
private float[] geomagnetic;

    public OrientationSensor(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        float[] rotationMatrix;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                // A 16-element (4×4) matrix, which both the rotation-vector conversion and
                // getOrientation accept.
                rotationMatrix = new float[16];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                updateOrientation(rotationMatrix);
                return;

            case Sensor.TYPE_ACCELEROMETER:
                // Cloned because the framework may reuse the event and its values array after this
                // call returns.
                gravity = event.values.clone();
                rotationMatrix = computeRotationMatrix();
                if (rotationMatrix != null) {
                    updateOrientation(rotationMatrix);
                }
                return;
            case Sensor.TYPE_GRAVITY:
                gravity = event.values.clone();
                rotationMatrix = computeRotationMatrix();
                if (rotationMatrix != null) {
                    updateOrientation(rotationMatrix);
                }
                return;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                rotationMatrix = computeRotationMatrix();
                if (rotationMatrix != null) {
                    updateOrientation(rotationMatrix);
                }
                return;
            default:
                return;
        }
    }


    private void updateOrientation(float[] rotationMatrix) {
        // The axes are remapped before angles are extracted, so all three sources report angles in
        // the same remapped frame.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
        float[] orientation = new float[3];
        // orientation[0], [1] and [2] are azimuth, pitch and roll in radians.
        SensorManager.getOrientation(rotationMatrix, orientation);
        // The listener is null after stop, so readings that arrive late are dropped.
        if (listener != null) {
            listener.onOrientationChanged(orientation[0], orientation[1], orientation[2]);
        }
    }

    private float[] computeRotationMatrix() {
        // Nothing is reported until both readings exist. getRotationMatrix can also return false,
        // for example in free fall, and that too yields null.
        if (gravity == null || geomagnetic == null) return null;
        float[] rotationMatrix = new float[16];
        return SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic) ? rotationMatrix : null;
    }

    public int start(int samplingPeriodUs, OrientationListener listener) {
        this.listener = listener;
        gravity = null;
        geomagnetic = null;

        Sensor rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, samplingPeriodUs);
            return 1;
        }

        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null) {
            Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            // The gravity sensor is preferred; the raw accelerometer is used only when it is
            // missing.
            if (gravitySensor != null) {
                sensorManager.registerListener(this, magnetometer, samplingPeriodUs);
                sensorManager.registerListener(this, gravitySensor, samplingPeriodUs);
                return 2;
            }
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, magnetometer, samplingPeriodUs);
                sensorManager.registerListener(this, accelerometer, samplingPeriodUs);
                return 3;
            }
        }
        // Nothing was registered. The listener is still stored but is never called.
        return 0;
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        listener = null;
    }
}
