package com.zenlelin.sunmoonpositioncalender.sunpathcamera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview for FixcamerarotationActivity: runs the preview turned by the degree the screen
 * hands over, so each choice can be seen before it is kept.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final SurfaceHolder holder = getHolder();
    private final int degree;

    public CameraPreview(Context context, Camera camera, int degree) {
        super(context);
        this.camera = camera;
        this.degree = degree;
        this.holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The preview is stopped before the orientation changes; stopping throws when none runs.
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(degree);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
