/*
 * Shows a camera's live preview on a SurfaceView. The view registers itself for surface callbacks
 * and starts the preview when the surface appears. On each size or format change it stops the
 * preview, rebinds it, rotates it by a stored angle and restarts it. Every step on that path
 * dismisses the activity's shared progress dialog, whether it succeeds or fails.
 */
package sun.position;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenlelin.sunmoonpositioncalender.Activities.Sunpositionactivity;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final SurfaceHolder holder = getHolder();
    /**
     * Read once per view from the activity's preferences under "degree", with a default of 90.
     * Sunpositionactivity.rotationPrefs must be set before construction, and later preference
     * changes only take effect in a new view.
     */
    int displayRotation = Sunpositionactivity.rotationPrefs.getInt("degree", 90);

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        this.holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // An IOException here is swallowed, so the preview simply stays off.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // This checks the field holder, not the parameter; with no surface there is nothing to
        // bind.
        if (this.holder.getSurface() == null) {
            return;
        }
        try {
            // Any exception from stopping is swallowed, so the rebuild below still runs.
            camera.stopPreview();
            Sunpositionactivity.progressDialog.dismiss();
        } catch (Exception e) {
            Sunpositionactivity.progressDialog.dismiss();
        }
        try {
            camera.setPreviewDisplay(this.holder);
            camera.setDisplayOrientation(displayRotation);
            camera.startPreview();
            // The dialog is dismissed on both success and failure, so a failed restart never
            // leaves it showing.
            Sunpositionactivity.progressDialog.dismiss();
        } catch (Exception e) {
            Sunpositionactivity.progressDialog.dismiss();
        }
    }
}
