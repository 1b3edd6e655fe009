package sunposition;

import android.app.Fragment;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlelin.sunmoonpositioncalender.Activities.Sunpositionactivity;
import com.zenlelin.sunmoonpositioncalender.sunpathcamera.SunViewpath;

import sun.position.CameraPreview;
import sun.position.CameraUtils;
import sun.position.OrientationSensor;

/**
 * Shows the back camera's preview with the sun's path for the given place and date drawn over it,
 * steered by the device orientation while the screen is resumed.
 */
public class SunPositionFragment extends Fragment {
    private static final String ARG_LOCATION = "location";

    private Camera camera;
    private SunViewpath sunViewpath;
    private OrientationSensor orientationSensor;

    /** The location carries the place and, as its time, the date to show. */
    public static SunPositionFragment newInstance(Location location) {
        SunPositionFragment fragment = new SunPositionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        sunViewpath = new SunViewpath(getActivity(), null);
        sunViewpath.setDisplayRotation(rotation);
        sunViewpath.setLocation(getArguments().getParcelable(ARG_LOCATION));

        int cameraId = findBackCamera();
        camera = cameraId < 0 ? null : CameraUtils.openCamera(cameraId);
        Sunpositionactivity.camera = camera;
        if (camera != null) {
            CameraUtils.setCameraDisplayOrientation(rotation, cameraId, camera);
            try {
                // The camera's angles are along its sensor, which lies across an upright screen.
                Camera.Parameters params = camera.getParameters();
                boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
                sunViewpath.setScale(upright ? params.getVerticalViewAngle() : params.getHorizontalViewAngle(),
                        upright ? params.getHorizontalViewAngle() : params.getVerticalViewAngle());
            } catch (RuntimeException e) {
                // Without view angles the path keeps its default scale.
            }
            Sunpositionactivity.cameraPreview = new CameraPreview(getActivity(), camera);
            layout.addView(Sunpositionactivity.cameraPreview);
        } else {
            // No preview will dismiss the waiting dialog, so it goes here.
            Sunpositionactivity.progressDialog.dismiss();
        }
        layout.addView(sunViewpath);
        orientationSensor = new OrientationSensor((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationSensor.start(SensorManager.SENSOR_DELAY_GAME, sunViewpath);
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationSensor.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The id of the first back-facing camera, or -1 when there is none. */
    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }
}
