/*
 * SurfaceView that shows a Camera's live preview and keeps Moonpositionactivity.cameraHandle
 * pointing at the camera it drives. The constructor registers the view as holder callback;
 * surfaceCreated attaches the camera to the surface and starts the preview, and surfaceChanged
 * stops it, sets the display orientation and starts it again.
 */
package app.sky;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private SurfaceHolder holder;
    private Camera camera;
    int displayDegree;
    Context context;
    private int cameraId;

    public CameraPreview(Context context, Camera camera,int cameraId)
    {
        super(context);
        this.context = context;
        this.camera = camera;
        holder = getHolder();
        // Stored preview rotation in degrees from shared preferences, 90 when the key is absent;
        // surfaceChanged applies it last, so it is the orientation that remains set.
        displayDegree =Moonpositionactivity.rotationPrefs.getInt("degree",90);
        Moonpositionactivity.cameraHandle = camera;
        this.cameraId=cameraId;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder.addCallback(this);
        // deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // Without a surface there is nothing to attach the preview to, so the change is ignored.
        if (this.holder.getSurface() == null)
        {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try
        {
            // The preview is stopped before its display settings change; the call may throw if no
            // preview is running, and that is ignored.
            camera.stopPreview();
        }
        catch (Exception e)
        {
            // ignore
        }

        // rotate the preview to match the display
        Camera.CameraInfo info = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);


        WindowManager windowManager = ((Activity) getContext()).getWindowManager();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Maps the display rotation constant to degrees: ROTATION_90 gives 90, ROTATION_270 gives
        // 270.
        int degrees = 0;
        switch (rotation)
        {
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
        }

        int result = 0;
        try
        {
            // Offsets the sensor orientation by the display rotation and adds 360 before the
            // modulo to stay in 0 to 359: sensor 90 with rotation 270 gives (90 - 270 + 360) % 360
            // = 180.
            result = ((info.orientation - degrees) + 360) % 360;
            camera.setDisplayOrientation(result);
        }
        catch (Exception e)
        {

        }
        camera.setDisplayOrientation(displayDegree);


        // start preview with new settings
        try
        {
            // Reattaches the holder and restarts the preview with the new orientation, then
            // republishes the camera handle.
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
            Moonpositionactivity.cameraHandle = camera;
        }
        catch (Exception e)
        {
        }
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // The Surface has been created, now tell the camera where to draw the preview.
        try
        {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            Moonpositionactivity.cameraHandle = camera;
        }
        catch (Exception e)
        {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}
