/*
 * Opens a camera by id and rotates its preview to match the screen. The rotation combines the
 * screen rotation with the camera's mounting angle and facing.
 */
package sun.position;

import android.hardware.Camera;
import android.view.Surface;

public abstract class CameraUtils {
    public static Camera openCamera(int cameraId) {
        try {
            // Any failure, such as a camera in use or an invalid id, turns into null, so callers
            // must check the result.
            return Camera.open(cameraId);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setCameraDisplayOrientation(int rotation, int cameraId, Camera camera) {
        int degrees;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // Unknown rotation constants fall back to 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera preview is mirrored, so the sum is inverted. Example: orientation
            // 270 and screen 90 give (270+90)%360 = 0, then (360-0)%360 = 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the %. Example: orientation 90 and
            // screen 270 give (90-270+360)%360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
