/*
 * OpenGL ES 2 surface that draws the sky through a SkyRenderer and is steered by device
 * orientation. setDirection turns sensor angles into view azimuth, altitude and tilt for the
 * renderer and requests one frame. updateTime and setSkyObject pass time, location and the chosen
 * body straight to the renderer without requesting a frame, so their changes show on the next
 * render.
 */
package app.sky;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.Surface;

import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class SkyView extends GLSurfaceView
{
    private final SkyRenderer renderer;
    ArrowOverlay overlay;
    Display display;
    Paint paint = new Paint();
    Moonpositionactivity.SkyObject skyObject = Moonpositionactivity.SkyObject.Sun;
    ArrayList azimuthSamples = new ArrayList();
    ArrayList pitchSamples = new ArrayList();
    ArrayList rollSamples = new ArrayList();
    float degreeOffset;

    public SkyView(Context context, Display display, double horizontalFov, double verticalFov, ArrowOverlay overlay, float degreeOffset)
    {
        super(context);
        this.display = display;
        this.overlay = overlay;

        setEGLContextClientVersion(2);
        // 8 bits per color and alpha channel, a 16-bit depth buffer and no stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // A translucent surface lets views beneath it show through wherever the rendered pixels
        // are transparent.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        renderer = new SkyRenderer(context, horizontalFov, verticalFov, overlay);
        setRenderer(renderer);

        // Frames are drawn only on requestRender, so each setDirection call produces one frame.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        this.degreeOffset = degreeOffset;

    }

    private float[] getAverageOrientation()
    {
        float avgAzimuth = 0;
        float avgPitch = 0;
        float avgRoll = 0;

        int divisor = azimuthSamples.size();
        for (Object sample : azimuthSamples)
        {
            float value = (float) sample;
            avgAzimuth += value;
        }

        avgAzimuth /= divisor;
        divisor = pitchSamples.size();
        for (Object sample : pitchSamples)
        {
            float value = (float) sample;
            avgPitch += value;
        }

        avgPitch /= divisor;
        divisor = rollSamples.size();
        for (Object sample : rollSamples)
        {
            float value = (float) sample;
            avgRoll += value;
        }
        avgRoll /= divisor;

        return new float[]{avgAzimuth, avgPitch, avgRoll};
    }

    public void updateTime(GregorianCalendar gc, double lat, double lng)
    {
        renderer.update(gc, lat, lng);
    }

    public void setDirection(float[] orientation)
    {
        int rotation = display.getRotation();
        // orientation holds radians; azimuth becomes degrees plus the configured offset, and one
        // +360 turns a negative value such as -90 into 270.
        float azimuth = (float) Math.toDegrees(orientation[0]) + degreeOffset;
        if (azimuth < 0)
        {
            azimuth += 360;
        }
        // An azimuth of exactly 180 is nudged to 180.1 before it reaches the renderer.
        if (azimuth == 180)
        {
            azimuth = 180.1f;
        }

        // Pitch is negated to give altitude: a pitch of -30 degrees becomes an altitude of 30.
        float altitude = (float) Math.toDegrees(orientation[1]) * -1;
        float roll = (float) Math.toDegrees(orientation[2]);
        // Roll is corrected by the screen rotation: +90 for ROTATION_90, +180 for ROTATION_180,
        // -90 for ROTATION_270 and none for ROTATION_0.
        switch (rotation)
        {
            case Surface.ROTATION_0:
                break;

            case Surface.ROTATION_90:
                roll = roll + 90;
                break;

            case Surface.ROTATION_180:
                roll = roll + 180;
                break;

            case Surface.ROTATION_270:
                roll = roll - 90;
                break;
        }

        renderer.setViewAzimuth(azimuth);
        renderer.setViewAltitude(altitude);
        renderer.setTilt(roll);
        requestRender();
    }

    public void setSkyObject(Moonpositionactivity.SkyObject skyObject)
    {
        this.skyObject = skyObject;
        renderer.setBody(skyObject);
    }
}
