/*
 * Renders an OpenGL ES 2.0 view of the sky from a camera at the origin looking out onto a sphere
 * of radius 10. The scene holds an altitude and azimuth grid, a dark horizon disc, the current
 * body's path over one day, two further sun paths for days chosen per year, and a small coloured
 * sphere at the body's present place. update computes the body's horizontal position for a time
 * and place, rebuilds the paths when the day or year changes, and sets the overlay's direction
 * arrows. The setters feed the camera's azimuth, altitude and tilt. onSurfaceCreated builds the GL
 * objects, onSurfaceChanged sets the projection and screen size, and onDrawFrame draws the scene
 * and posts screen-space text labels to the overlay. The inner classes each own a shader program
 * and vertex buffer, and they read the outer body, latitude and longitude fields.
 */
package app.sky;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import astronomy.HorizontalCoordinate;
import astronomy.LunarCalculator;
import astronomy.RiseSetCalculator;
import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import net.e175.klaus.solarpositioning.Grena3;
import sun.position.DeltaTCalculator;

public class SkyRenderer implements GLSurfaceView.Renderer {

    /**
     * Receives the four direction-arrow flags from update and the compass and degree labels from
     * onDrawFrame.
     */
    ArrowOverlay overlay;
    Context context;

    /**
     * Chooses between the solar and lunar calculation in sunOrMoonPosition, and it also sets the
     * path colours and the sphere's colours. Any value other than Sun or Moon gets no position.
     */
    Moonpositionactivity.SkyObject body = Moonpositionactivity.SkyObject.Sun;

    /**
     * Screen size in pixels, stored by onSurfaceChanged and used by project. Both stay 0 before
     * the first surface change, so every projected point lands at 0, 0 until then.
     */
    int width = 0, height = 0;

    /**
     * Time of the last update, or null before it. The path rebuilds in update compare against it.
     */
    GregorianCalendar calendar = null;

    /**
     * Observer position in degrees. It stays 0, 0 until the first update, and the paths built in
     * onSurfaceCreated or setBody use whatever is stored here at that moment.
     */
    double latitude, longitude;

    /**
     * projection is set once per surface change, view and viewProjection once per frame. Each is a
     * column-major 4x4 matrix for android.opengl.Matrix.
     */
    private final float[] viewProjection = new float[16];
    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    /**
     * Camera pointing in degrees, with azimuth measured from north through east. Tilt rolls the up
     * vector in onDrawFrame.
     */
    private float viewAzimuth = 0;
    private float viewAltitude = 0;
    private float tilt = 0;

    /**
     * Altitude in degrees from the last update. onDrawFrame uses it to choose the sphere's colour
     * band.
     */
    private float bodyAltitude;
    /**
     * Body position scaled to the sky radius. It starts at the origin until update sets it.
     */
    private float[] bodyVector = new float[3];

    /**
     * Radius of the sky sphere that holds the grid, the paths and the sphere's centre. It lies
     * between the frustum's near plane at 1 and far plane at 25, so clipping keeps all of it.
     */
    private float radius = 10;

    /**
     * All of these are null until onSurfaceCreated creates them on the GL thread. The grid fields
     * are then dereferenced without checks in onDrawFrame.
     */
    private HorizonRing horizonRing;
    private AzimuthRing[] azimuthRings;
    private AltitudeRing[] altitudeRings;

    private DailyPath dailyPath;

    private SetPath sunsetPath;

    private RisePath risePath;

    private DomeMesh domeMesh;

    /**
     * Field of view in degrees. onSurfaceChanged maps these onto the screen axes according to
     * orientation.
     */
    private double horizontalFov;
    private double verticalFov;

    /**
     * Only stores its arguments. All GL work waits for onSurfaceCreated, where a GL context is
     * current.
     */
    public SkyRenderer(Context context, double horizontalFov, double verticalFov, ArrowOverlay overlay) {
        this.context = context;
        this.overlay = overlay;

        this.horizontalFov = horizontalFov;
        this.verticalFov = verticalFov;
    }

    /**
     * Creates and compiles a shader and returns its handle. It has to run on the GL thread with a
     * current context, and DomeMesh uses it.
     */
    public static int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    /**
     * The point is multiplied with w = 0, so any translation in the matrix is ignored. The eye
     * sits at the origin, so this only rotates and projects a direction. Clip x and y are divided
     * by w and mapped linearly from -1..1 onto 0..width and 0..height, as GL maps them, with y
     * flipped because screen y grows downward. For example, clip x 0 lands at width / 2. A point
     * counts as visible only when w > 0, that is, when it lies in front of the camera.
     */
    private ScreenPoint project(float[] viewProjection, float[] point){
        // The result goes into a fresh 4-element array, so the input point array is left as it
        // was.
        float[] vector = new float[4];
        Matrix.multiplyMV(vector, 0, viewProjection, 0, new float[] {point[0], point[1], point[2], 0}, 0);

        int screenX = (int)Math.round((vector[0] / vector[3] + 1.0f) / 2.0 * width);
        int screenY = (int)Math.round((((-1.0)*(double)vector[1] / vector[3]) + 1.0) / 2.0 * height);

        return new ScreenPoint(vector[3] > 0, screenX, screenY);
    }

    /**
     * Unit vector for a sky direction in the axes noted below. For example, azimuth 90 and
     * altitude 0 give 0, -1, 0, which is east because y points west. Altitude 90 gives 0, 0, 1 for
     * any azimuth.
     */
    private float[] toDirectionVector(float azimuth, float altitude){
        float azRad = (float)Math.toRadians(azimuth);
        float altRad = (float)Math.toRadians(altitude);
        return new float[] {
            (float)Math.cos(azRad) * (float)Math.cos(altRad), //x axis points north
            -1 * (float)Math.sin(azRad) * (float)Math.cos(altRad),  //y axis points west
            (float)Math.sin(altRad) //z axis points up
        };
    }

    /**
     * Signed shortest turn from angleA to angleB, in degrees, within -180..180. For example, A 350
     * and B 10 give signedDiff -340 and absDiff 340, which folds to 20. The second sign test
     * holds, so the result is +20. A 10 and B 350 give -20. The sign tests assume signedDiff lies
     * between -360 and 360, which holds when both angles are within 0..360.
     */
    private float angleDifference(float angleA, float angleB){
        float signedDiff = angleB - angleA;
        float absDiff = Math.abs(signedDiff) % 360;
        return (absDiff > 180 ? (360 - absDiff) : absDiff) * ((!(signedDiff < 0) && !(signedDiff > 180)) || (!(signedDiff > -180) && !(signedDiff < -360)) ? 1 : -1);
    }

    /**
     * Same mapping as toDirectionVector, multiplied by radius. For example, azimuth 0 and altitude
     * 0 give 10, 0, 0, the north point on the horizon. Every grid ring, path vertex and label
     * anchor goes through this method.
     */
    public float[] toScaledVector(float azimuth, float altitude) {
        float azRad = (float)Math.toRadians(azimuth);
        float altRad = (float)Math.toRadians(altitude);

        return new float[] {
                (float)Math.cos(azRad) * (float)Math.cos(altRad) * radius, //x axis points north
                -1 * (float)Math.sin(azRad) * (float)Math.cos(altRad) * radius,  //y axis points west
                (float)Math.sin(altRad) * radius //z axis points up
        };
    }

    /**
     * Returns azimuth and altitude in degrees for the current body, computed fresh for the given
     * calendar and observer each time it is called.
     */
    public HorizontalCoordinate sunOrMoonPosition(GregorianCalendar cal, double latitude, double longitude) {
        if (body == Moonpositionactivity.SkyObject.Sun) {
            // Grena3 returns azimuth and zenith angle. Altitude is 90 minus the zenith angle, so
            // zenith 30 gives altitude 60.
            AzimuthZenithAngle result = Grena3.calculateSolarPosition(cal, latitude, longitude, DeltaTCalculator.deltaT(cal));

            return new HorizontalCoordinate(
                    result.getAzimuth(),
                    90.0 - result.getZenithAngle()
            );

        } else if (body == Moonpositionactivity.SkyObject.Moon){
            // The lunar calculation returns azimuth and altitude directly, so no conversion is
            // needed.
            LunarCalculator.LunarResult lunarData = LunarCalculator.calculateMoonPosition(cal, latitude, longitude, 100.0);
            return new HorizontalCoordinate(lunarData.azimuth, lunarData.altitude);

        } else {
            // Any other body yields null here. update and the path builders dereference the result
            // without a check.
            return null;
        }
    }

    /**
     * Together with setViewAltitude and setTilt, this takes effect on the next onDrawFrame. The
     * arrow flags change only on the next update.
     */
    protected void setViewAzimuth(float viewAzimuth) {
        this.viewAzimuth = viewAzimuth;
    }

    /**
     * The body is assigned first because the rebuilds below read it for both positions and colour.
     */
    public void setBody(Moonpositionactivity.SkyObject skyObject) {
        this.body = skyObject;

        // A fixed date in year 999 differs in day and year from any current calendar. The next
        // update therefore fails the same-day and same-year checks and rebuilds every path for the
        // new body.
        GregorianCalendar date = new GregorianCalendar();
        date.set(999, 9, 9);

        // The paths stay null until onSurfaceCreated, so a body change before the surface exists
        // only updates the field.
        if (dailyPath != null) dailyPath.updateDay(date);
        if (sunsetPath != null) sunsetPath.updateSchedule(date);
        if (risePath != null) risePath.updateSchedule(date);
    }

    /**
     * Call it with each new time or location. It drives the body's sphere, the path rebuilds and
     * the overlay arrows.
     */
    public void update(GregorianCalendar cal, double latitude, double longitude){

        HorizontalCoordinate bodyPosition = sunOrMoonPosition(cal, latitude, longitude);

        // These must be stored before the rebuild checks below, because the path builders read
        // latitude and longitude from these fields.
        this.calendar = cal;
        this.latitude = latitude;
        this.longitude = longitude;

        // A null position here, which happens for a body other than Sun or Moon, throws before the
        // arrows are set.
        this.bodyAltitude = (float)bodyPosition.getAltitude();
        this.bodyVector = this.toScaledVector((float)bodyPosition.getAzimuth(), (float)bodyPosition.getAltitude());

        // A path is rebuilt only when the day, or the year for the two yearly paths, changes.
        // Repeated updates within one day therefore cost one position calculation each.
        if (dailyPath != null && !dailyPath.isSameDay(calendar)) dailyPath.updateDay(calendar);
        if (sunsetPath != null && !sunsetPath.isSameYear(calendar)) sunsetPath.updateSchedule(calendar);
        if (risePath != null && !risePath.isSameYear(calendar)) risePath.updateSchedule(calendar);

        // A negative difference means the body lies counter-clockwise, toward the west, from the
        // view direction. For example, viewing at 40 with the body at 10 gives -30, which turns on
        // the left arrow. Within ±15 degrees neither horizontal arrow shows.
        if (angleDifference(viewAzimuth, (float)bodyPosition.getAzimuth()) < -15){
            this.overlay.setLeftArrow(true);
        } else {
            this.overlay.setLeftArrow(false);
        }
        if (angleDifference(viewAzimuth, (float)bodyPosition.getAzimuth()) > 15){
            this.overlay.setRightArrow(true);
        } else {
            this.overlay.setRightArrow(false);
        }

        // The same test applied to altitude. Viewing at 20 with the body at 50 gives +30, which
        // turns on the up arrow.
        if (angleDifference(viewAltitude, (float)bodyPosition.getAltitude()) < -15){
            this.overlay.setDownArrow(true);
        } else {
            this.overlay.setDownArrow(false);
        }
        if (angleDifference(viewAltitude, (float)bodyPosition.getAltitude()) > 15){
            this.overlay.setUpArrow(true);
        } else {
            this.overlay.setUpArrow(false);
        }
    }

    /**
     * Camera altitude in degrees. 0 looks at the horizon and 90 at the zenith.
     */
    protected void setViewAltitude(float viewAltitude) {
        this.viewAltitude = viewAltitude;
    }

    /**
     * Roll in degrees. The sign chooses which side onDrawFrame leans the up vector toward.
     */
    protected void setTilt(float tilt) {
        this.tilt = tilt;
    }

    /**
     * Runs on the GL thread for every frame. It builds the view from the camera angles, draws the
     * grid, the paths and the body's sphere, then projects fixed sky points to place text labels.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        //the location we are looking at
        float[] viewDirection = toDirectionVector(viewAzimuth, viewAltitude);

        //the up vector depends on the sign of the tilt
        float upAltitude;
        float upAzimuth;
        // With tilt 0 the up vector points at the zenith, which yields the untilted camera. With
        // tilt 30 it sits at altitude 60 toward the azimuth 90 degrees right of the view. With
        // tilt -30 it sits at altitude 60 toward the left.
        if (tilt < 0){
            upAltitude = tilt + 90;

            //90 degrees to the left of the view direction
            upAzimuth = viewAzimuth - 90;
        } else {
            upAltitude = 90 - tilt;

            //90 degrees to the right of the view direction
            upAzimuth = viewAzimuth + 90;
        }

        //normalize the azimuth angle so that it is positive and between 0 and 360
        if (upAzimuth < 0) upAzimuth += 360;
        // One correction is enough because viewAzimuth ±90 stays within -90..450 while viewAzimuth
        // stays within 0..360.
        if (upAzimuth > 360) upAzimuth -= 360;

        // The up vector ignores viewAltitude. setLookAtM only needs it to be off the view axis,
        // and it re-orthogonalises the vector itself.
        float[] upDirection = toDirectionVector(upAzimuth, upAltitude);

        // The eye sits at the origin at the sky sphere's centre, so only rotation matters. The
        // look-at point is the unit view direction.
        Matrix.setLookAtM(view, 0,
                0, 0, 0,
                viewDirection[0], viewDirection[1], viewDirection[2],
                upDirection[0], upDirection[1], upDirection[2]
        );

        // Projection times view, in that order, so vertices are first rotated into camera space
        // and then projected.
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);

        // A static flag on the activity, read every frame, so toggling it takes effect on the next
        // draw.
        if (Moonpositionactivity.gridShown) {
            horizonRing.draw(viewProjection);

            // Each azimuth ring covers its own meridian and the one 180 degrees opposite, so 18
            // rings show a line every 10 degrees of azimuth.
            azimuthRings[0].draw(viewProjection);
            azimuthRings[1].draw(viewProjection);
            azimuthRings[2].draw(viewProjection);
            azimuthRings[3].draw(viewProjection);
            azimuthRings[4].draw(viewProjection);
            azimuthRings[5].draw(viewProjection);
            azimuthRings[6].draw(viewProjection);
            azimuthRings[7].draw(viewProjection);
            azimuthRings[8].draw(viewProjection);
            azimuthRings[9].draw(viewProjection);
            azimuthRings[10].draw(viewProjection);
            azimuthRings[11].draw(viewProjection);
            azimuthRings[12].draw(viewProjection);
            azimuthRings[13].draw(viewProjection);
            azimuthRings[14].draw(viewProjection);
            azimuthRings[15].draw(viewProjection);
            azimuthRings[16].draw(viewProjection);
            azimuthRings[17].draw(viewProjection);

            // Circles at altitudes 10 to 80. The horizon is drawn by horizonRing and the zenith is
            // a single point.
            altitudeRings[0].draw(viewProjection);
            altitudeRings[1].draw(viewProjection);
            altitudeRings[2].draw(viewProjection);
            altitudeRings[3].draw(viewProjection);
            altitudeRings[4].draw(viewProjection);
            altitudeRings[5].draw(viewProjection);
            altitudeRings[6].draw(viewProjection);
            altitudeRings[7].draw(viewProjection);
        }

        // The yearly paths return early themselves unless the sun is shown or when they have no
        // day.
        if (dailyPath != null) dailyPath.draw(viewProjection);
        if (sunsetPath != null) sunsetPath.draw(viewProjection);
        if (risePath != null) risePath.draw(viewProjection);

        float[] translatedViewProjection = new float[16];
        // Right-multiplying a translation moves the sphere's local origin to the body's place 10
        // units out. Its radius of 0.5 at distance 10 spans about 2 times atan(0.05), roughly 5.7
        // degrees of sky.
        Matrix.translateM(translatedViewProjection, 0, viewProjection, 0, bodyVector[0], bodyVector[1], bodyVector[2]);

        float[] core;
        float[] middle;
        float[] edge;
        // Three RGBA colours per body. The altitude test below picks one of them.
        if (body == Moonpositionactivity.SkyObject.Sun){
            core = new float[] {1.0f, 0.9296875f, (float)(0.33/0.64), 1};
            middle = new float[]{1.0f, (float)(0.47/1.28), (float)(0.2/1.28), 1};
            edge = new float[] {(float)(0.775/1.28), (float)(0.725/1.28), (float)(0.705/1.28), 1};
        } else {
            core = new float[] {(float)(0.47/0.64), (float)(0.535/0.64), 1f, 1};
            middle = new float[]{(float)(0.45/0.64), (float)(0.45/0.64), (float)(0.55/0.64), 1};
            edge = new float[]{(float)(0.45/0.64), (float)(0.45/0.64), (float)(0.55/0.64), 1};
        }



        // The thresholds are in degrees of the body's altitude. Below -6 (the civil twilight
        // limit) the dome takes the edge colour. From -6 up to -0.833 (the usual altitude of
        // apparent rise and set) it takes the middle colour, and above that the core colour.
        // Before the first update bodyAltitude is 0, which gives the core colour.
        if (bodyAltitude < -6){
            domeMesh.draw(translatedViewProjection, edge);
        } else if (bodyAltitude < -0.833f){
            domeMesh.draw(translatedViewProjection, middle);
        } else {
            domeMesh.draw(translatedViewProjection, core);
        }

        // Each cardinal point on the horizon gets a letter of size 70, shifted 10 pixels left.
        // Points behind the camera fail isVisible and get no label.
        ScreenPoint screenPoint;
        screenPoint = project(viewProjection, toScaledVector(0, 0));
        if (screenPoint.isVisible()) overlay.addLabel("N", Color.YELLOW, 70, screenPoint.getX() - 10, screenPoint.getY());
        screenPoint = project(viewProjection, toScaledVector(180, 0));
        if (screenPoint.isVisible()) overlay.addLabel("S", Color.YELLOW, 70, screenPoint.getX() - 10, screenPoint.getY());
        screenPoint = project(viewProjection, toScaledVector(90, 0));
        if (screenPoint.isVisible()) overlay.addLabel("E", Color.YELLOW, 70, screenPoint.getX() - 10, screenPoint.getY());
        screenPoint = project(viewProjection, toScaledVector(270, 0));
        if (screenPoint.isVisible()) overlay.addLabel("W", Color.YELLOW, 70, screenPoint.getX() - 10, screenPoint.getY());

        // Degree labels every 10 degrees round the horizon. Multiples of 90 are skipped because
        // the letters already mark them.
        for (int i = 10; i < 360; i += 10){
            screenPoint = project(viewProjection, toScaledVector(i, 0));
            if (screenPoint.isVisible() && i % 90 != 0) overlay.addLabel(i + "°", Color.YELLOW, 50, screenPoint.getX() - 10, screenPoint.getY());
        }
        // Altitude labels climb the north and south meridians. The south side skips 90 because the
        // zenith is the same point the north loop already labels.
        for (int i = 10; i < 100; i += 10){
            screenPoint = project(viewProjection, toScaledVector(0, i));
            if (screenPoint.isVisible()) overlay.addLabel(i + "°", Color.YELLOW, 50, screenPoint.getX(), screenPoint.getY());
            screenPoint = project(viewProjection, toScaledVector(180, i));
            if (screenPoint.isVisible() && i != 90) overlay.addLabel(i + "°", Color.YELLOW, 50, screenPoint.getX(), screenPoint.getY());
        }


        // Every label and arrow for this frame is set before this call, so the overlay is asked to
        // refresh once per frame.
        overlay.postInvalidateOnUiThread();
    }

    /**
     * Runs on the GL thread whenever the surface size changes, and always before the first frame.
     * It must set width and height for project and rebuild the projection.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        this.height = height;
        this.width = width;

        // The viewport covers the whole surface, which matches the clip-to-pixel mapping used in
        // project.
        GLES20.glViewport(0, 0, width, height);

        // The frustum half-extents at near plane 1 are the tangent of half the field of view. For
        // example, a 60-degree field gives ±0.577.
        float verticalHalfExtent = (float) Math.tan(Math.toRadians(verticalFov / 2));
        float horizontalHalfExtent = (float) Math.tan(Math.toRadians(horizontalFov / 2));


        // In landscape the horizontal field spans the screen's width. In portrait the two fields
        // swap axes, so horizontalFov spans the screen's height.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Near 1 and far 25 bracket the sky sphere at radius 10 and the body's sphere from 9.5
            // to 10.5.
            Matrix.frustumM(projection, 0, horizontalHalfExtent * -1, horizontalHalfExtent, verticalHalfExtent * -1, verticalHalfExtent, 1.0f, 25.0f);
        }
        else {
            Matrix.frustumM(projection, 0, verticalHalfExtent * -1, verticalHalfExtent, horizontalHalfExtent * -1, horizontalHalfExtent, 1.0f, 25.0f);
        }
    }

    /**
     * Runs on the GL thread when the context is created, and again after a context loss. Every GL
     * object is built here because each constructor compiles shaders and needs a current context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Clears to black with alpha 0, so the cleared background is fully transparent.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Azimuth 0 gets its own colour and azimuth 90 another. Because each ring also covers the
        // opposite meridian, those colours also mark 180 and 270.
        azimuthRings = new AzimuthRing[18];
        azimuthRings[0] = new AzimuthRing(0, new float[]{0.0f, 1.0f, 0.0f, 1.0f});
        azimuthRings[1] = new AzimuthRing(10, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[2] = new AzimuthRing(20, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[3] = new AzimuthRing(30, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[4] = new AzimuthRing(40, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[5] = new AzimuthRing(50, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[6] = new AzimuthRing(60, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[7] = new AzimuthRing(70, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[8] = new AzimuthRing(80, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[9] = new AzimuthRing(90, new float[]{0.0f, 0.0f, 1.0f, 1.0f});

        azimuthRings[10] = new AzimuthRing(100, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[11] = new AzimuthRing(110, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[12] = new AzimuthRing(120, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[13] = new AzimuthRing(130, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[14] = new AzimuthRing(140, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[15] = new AzimuthRing(150, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[16] = new AzimuthRing(160, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
        azimuthRings[17] = new AzimuthRing(170, new float[]{1.0f, 0.0f, 0.0f, 1.0f});



        // All altitude rings share one light grey.
        altitudeRings = new AltitudeRing[8];
        altitudeRings[0] = new AltitudeRing(10, new float[]{0.8f, 0.8f, 0.8f, 1.0f});
        altitudeRings[1] = new AltitudeRing(20, new float[]{0.8f, 0.8f, 0.8f, 1.0f});
        altitudeRings[2] = new AltitudeRing(30, new float[]{0.8f, 0.8f, 0.8f, 1.0f});
        altitudeRings[3] = new AltitudeRing(40, new float[]{0.8f, 0.8f, 0.8f, 1.0f});
        altitudeRings[4] = new AltitudeRing(50, new float[]{0.8f, 0.8f, 0.8f, 1.0f});
        altitudeRings[5] = new AltitudeRing(60, new float[]{0.8f, 0.8f, 0.8f, 1.0f});
        altitudeRings[6] = new AltitudeRing(70, new float[]{0.8f, 0.8f, 0.8f, 1.0f});
        altitudeRings[7] = new AltitudeRing(80, new float[]{0.8f, 0.8f, 0.8f, 1.0f});

        horizonRing = new HorizonRing();

        // Recursion level 3 gives 20 strips of 24 vertices each, on a sphere of radius 0.5.
        domeMesh = new DomeMesh(this, 3, 0.5f);

        // The paths start at this fixed date and at whatever latitude and longitude hold now. The
        // first update then rebuilds them, since the day and year differ.
        GregorianCalendar date = new GregorianCalendar();
        date.set(999, 9, 9);

        dailyPath = new DailyPath(date);

        sunsetPath = new SetPath(date);

        risePath = new RisePath(date);
    }

    /**
     * A projected pixel position and whether it lies in front of the camera, as returned by
     * project.
     */
    private class ScreenPoint {

        private boolean visible;
        private int x, y;

        private ScreenPoint(boolean visible, int x, int y) {
            this.visible = visible;
            this.x = x;
            this.y = y;
        }

        public boolean isVisible() {
            return visible;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * A closed line through the current body's position at each hour of one day, rebuilt by
     * updateDay whenever update sees a new day.
     */
    private class DailyPath {

        float[] color;
        GregorianCalendar day;

        private int program;
        /**
         * 25 samples of x, y and z, one for each hour from midnight through the next midnight.
         */
        private float vertices[] = new float[25 * 3];

        private FloatBuffer vertexBuffer;

        private final String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * vPosition;" +
                "}";

        private final String fragmentShaderCode =
                "precision mediump float;" +
                "uniform vec4 vColor;" +
                "void main() {" +
                "  gl_FragColor = vColor;" +
                "}";

        private int positionHandle;
        private int colorHandle;
        private int mvpHandle;

        /**
         * The vertices are computed before the program is built. Both steps run in the
         * constructor, so it needs the GL thread.
         */
        public DailyPath(GregorianCalendar day) {
            updateDay(day);

            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

            program = GLES20.glCreateProgram();

            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
        }

        /**
         * Same steps as the outer static compileShader.
         */
        public int compileShader(int type, String shaderCode){
            int shader = GLES20.glCreateShader(type);

            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            return shader;
        }

        /**
         * Binds this path's own program, buffer, colour and matrix on every call, so draw order
         * relative to the other objects doesn't matter.
         */
        public void draw(float[] viewProjection) {
            GLES20.glUseProgram(program);

            positionHandle = GLES20.glGetAttribLocation(program, "vPosition");

            GLES20.glEnableVertexAttribArray(positionHandle);

            // Three floats per vertex, 12 bytes apart, read from the direct buffer in client
            // memory.
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

            // Drivers may cap line width, so the drawn width can be smaller than 10.
            GLES20.glLineWidth(10.0f);

            colorHandle = GLES20.glGetUniformLocation(program, "vColor");

            GLES20.glUniform4fv(colorHandle, 1, color, 0);

            mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewProjection, 0);

            // Draws the first 24 of the 25 samples as a loop, joining the last drawn vertex back
            // to the first.
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 8 * 3);

            GLES20.glDisableVertexAttribArray(positionHandle);
        }

        /**
         * True only when both day of year and year match the stored day.
         */
        public boolean isSameDay(GregorianCalendar date){
            if (date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) && date.get(Calendar.YEAR) == day.get(Calendar.YEAR)){
                return true;
            } else {
                return false;
            }
        }

        /**
         * Clones the argument so that later changes to the caller's calendar leave the stored day
         * unchanged. Hour and minute are then zeroed to start from midnight.
         */
        public void updateDay(GregorianCalendar newDay) {
            day = (GregorianCalendar)newDay.clone();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);

            // A separate copy is stepped forward, so day keeps the midnight start that isSameDay
            // compares against.
            GregorianCalendar time = (GregorianCalendar)day.clone();

            // Each sample calls sunOrMoonPosition for the outer body and observer, then scales the
            // result to the sky radius.
            for (int i = 0; i < 25; i++) {
                HorizontalCoordinate currentPosition = sunOrMoonPosition(time, latitude, longitude);
                float[] position = toScaledVector((float)currentPosition.getAzimuth(), (float)currentPosition.getAltitude());

                vertices[3 * i + 0] = position[0];
                vertices[3 * i + 1] = position[1];
                vertices[3 * i + 2] = position[2];

                time.add(Calendar.HOUR, 1);
            }

            // The buffer is direct and in native byte order, so GL can read it from client memory.
            // It holds 4 bytes per float.
            ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);

            bb.order(ByteOrder.nativeOrder());

            vertexBuffer = bb.asFloatBuffer();

            vertexBuffer.put(vertices);

            // Rewinds to 0 after the put, so glVertexAttribPointer reads from the first float.
            vertexBuffer.position(0);

            // The colour is fixed when the path is built, so a change of body shows only after the
            // next rebuild.
            color = body == Moonpositionactivity.SkyObject.Sun
                    ? new float[]{0.93f, 0.6f, 0, 1}
                    : new float[]{0.29803923f, 0.6117647f, 1, 1};
        }
    }

    /**
     * A line through hourly sun positions on one day of the year, the day taken from the second
     * entry of RiseSetCalculator's result. It is rebuilt only when update sees a new year.
     */
    private class SetPath {

        float[] color;
        GregorianCalendar day;

        private int program;
        private float vertices[] = new float[25 * 3];

        private FloatBuffer vertexBuffer;

        private final String vertexShaderCode =
                        "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "}";

        private final String fragmentShaderCode =
                        "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}";

        private int positionHandle;
        private int colorHandle;
        private int mvpHandle;

        /**
         * Builds the vertices first, then compiles and links its own program on the GL thread.
         */
        public SetPath(GregorianCalendar calendar) {
            updateSchedule(calendar);

            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

            program = GLES20.glCreateProgram();

            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
        }

        public int compileShader(int type, String shaderCode){
            int shader = GLES20.glCreateShader(type);

            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            return shader;
        }

        /**
         * Drawn only while the sun is the body and a day and buffer exist.
         */
        public void draw(float[] viewProjection) {

            // With no day, draw returns here, so a year for which the calculator returns no date
            // draws nothing.
            if (day == null || body != Moonpositionactivity.SkyObject.Sun || vertexBuffer == null) return;

            GLES20.glUseProgram(program);

            positionHandle = GLES20.glGetAttribLocation(program, "vPosition");

            GLES20.glEnableVertexAttribArray(positionHandle);

            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

            GLES20.glLineWidth(5.0f);

            colorHandle = GLES20.glGetUniformLocation(program, "vColor");

            GLES20.glUniform4fv(colorHandle, 1, color, 0);

            mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewProjection, 0);

            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 8 * 3);

            GLES20.glDisableVertexAttribArray(positionHandle);
        }

        /**
         * A null day or a null date gives false, which makes update retry the calculation on each
         * call for such a year.
         */
        public boolean isSameYear(GregorianCalendar date){
            if (day == null || date == null) return false;
            if (date.get(Calendar.YEAR) == day.get(Calendar.YEAR)){
                return true;
            } else {
                return false;
            }
        }

        /**
         * Asks RiseSetCalculator for dates in the year of newDay, in newDay's time zone, at the
         * stored observer position and with a deltaT value for newDay.
         */
        public void updateSchedule(GregorianCalendar newDay) {
            int year = newDay.get(Calendar.YEAR);

            double delta;
            delta = DeltaTCalculator.deltaT(newDay);

            GregorianCalendar[] sunData = RiseSetCalculator.calculateDates(year, newDay.getTimeZone(), latitude, longitude, delta);

            // Only the second returned date is used here. RisePath uses the first.
            day = sunData[1];

            // On null the old vertex buffer is kept, but draw skips it because day is null.
            if (day == null) return;

            // The returned calendar itself is set to midnight and becomes the stored day.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);

            GregorianCalendar time = (GregorianCalendar)day.clone();

            // Same hourly sampling as DailyPath: 25 positions from midnight, each scaled to the
            // sky radius.
            for (int i = 0; i < 25; i++) {
                HorizontalCoordinate currentPosition = sunOrMoonPosition(time, latitude, longitude);
                float[] position = toScaledVector((float)currentPosition.getAzimuth(), (float)currentPosition.getAltitude());

                vertices[3 * i + 0] = position[0];
                vertices[3 * i + 1] = position[1];
                vertices[3 * i + 2] = position[2];

                time.add(Calendar.HOUR, 1);
            }

            ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);

            bb.order(ByteOrder.nativeOrder());

            vertexBuffer = bb.asFloatBuffer();

            vertexBuffer.put(vertices);

            vertexBuffer.position(0);

            // Both yearly paths share this colour.
            color = new float[] { 0.63f, 0.57f, 0.22f, 1 };
        }
    }

    /**
     * Same as SetPath, except that the day comes from the first entry of RiseSetCalculator's
     * result.
     */
    private class RisePath {

        float[] color;
        GregorianCalendar day;

        private int program;
        private float vertices[] = new float[25 * 3];

        private FloatBuffer vertexBuffer;

        private final String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * vPosition;" +
                "}";

        private final String fragmentShaderCode =
                "precision mediump float;" +
                "uniform vec4 vColor;" +
                "void main() {" +
                "  gl_FragColor = vColor;" +
                "}";

        private int positionHandle;
        private int colorHandle;
        private int mvpHandle;

        public RisePath(GregorianCalendar calendar) {
            updateSchedule(calendar);

            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

            program = GLES20.glCreateProgram();

            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
        }

        public int compileShader(int type, String shaderCode){
            int shader = GLES20.glCreateShader(type);

            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            return shader;
        }

        public void draw(float[] viewProjection) {

            // The same guard as SetPath's draw: sun only, and a day and buffer present.
            if (day == null || body != Moonpositionactivity.SkyObject.Sun || vertexBuffer == null) return;

            GLES20.glUseProgram(program);

            positionHandle = GLES20.glGetAttribLocation(program, "vPosition");

            GLES20.glEnableVertexAttribArray(positionHandle);

            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

            GLES20.glLineWidth(5.0f);

            colorHandle = GLES20.glGetUniformLocation(program, "vColor");

            GLES20.glUniform4fv(colorHandle, 1, color, 0);

            mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewProjection, 0);

            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 8 * 3);

            GLES20.glDisableVertexAttribArray(positionHandle);
        }

        /**
         * Returns false while day is null, so update keeps retrying the calculation.
         */
        public boolean isSameYear(GregorianCalendar date){
            if (day == null) return false;
            if (date.get(Calendar.YEAR) == day.get(Calendar.YEAR)){
                return true;
            } else {
                return false;
            }
        }

        /**
         * Identical steps to SetPath.updateSchedule except for the index taken from the result.
         */
        public void updateSchedule(GregorianCalendar newDay) {
            int year = newDay.get(Calendar.YEAR);

            double delta;
            delta = DeltaTCalculator.deltaT(newDay);

            GregorianCalendar[] sunData = RiseSetCalculator.calculateDates(year, newDay.getTimeZone(), latitude, longitude, delta);

            // The first returned date chooses the day sampled here.
            day = sunData[0];

            if (day == null) return;

            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);

            GregorianCalendar time = (GregorianCalendar)day.clone();

            for (int i = 0; i < 25; i++) {
                HorizontalCoordinate currentPosition = sunOrMoonPosition(time, latitude, longitude);
                float[] position = toScaledVector((float)currentPosition.getAzimuth(), (float)currentPosition.getAltitude());

                vertices[3 * i + 0] = position[0];
                vertices[3 * i + 1] = position[1];
                vertices[3 * i + 2] = position[2];

                time.add(Calendar.HOUR, 1);
            }

            ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);

            bb.order(ByteOrder.nativeOrder());

            vertexBuffer = bb.asFloatBuffer();

            vertexBuffer.put(vertices);

            vertexBuffer.position(0);

            color = new float[] { 0.63f, 0.57f, 0.22f, 1 };
        }
    }

    /**
     * A disc drawn as a triangle fan from a centre below the horizon out to a rim on the horizon
     * circle at radius 10.
     */
    private class HorizonRing{
        /**
         * Alpha 0.7 with dark RGB values.
         */
        float[] color = new float[]{0.05f, 0.05f, 0.05f, 0.7f};
        private float borderX = 0.5f;
        private float borderY = 0.5f;
        /**
         * Equal to the outer radius, so the rim lies on the same sphere as the grid.
         */
        private float radius = 10;
        private float vertices[] = new float[364 * 3];

        private FloatBuffer vertexBuffer;

        private final String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * vPosition;" +
                "}";

        private final String fragmentShaderCode =
                "precision mediump float;" +
                "uniform vec4 vColor;" +
                "void main() {" +
                "  gl_FragColor = vColor;" +
                "}";

        private int program;
        private int positionHandle;
        private int colorHandle;
        private int mvpHandle;

        /**
         * Vertex 0 is the fan's centre at z = -5, below the observer. The rim vertices follow in
         * the z = 0 plane.
         */
        public HorizonRing() {
            vertices[0] = 0;
            vertices[1] = 0;
            vertices[2] = -5;

            // The 363 rim points step one degree each, using 3.14 as the degree-to-radian factor.
            // They wrap slightly past a full turn, so the fan closes.
            for (int i = 1; i < 364; i++) {
                vertices[3 * i + 0] = (float)(radius * Math.cos(i * (3.14 / 180)));
                vertices[3 * i + 1] = (float)(radius * Math.sin(i * (3.14 / 180)));
                vertices[3 * i + 2] = 0;
            }

            ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);

            bb.order(ByteOrder.nativeOrder());

            vertexBuffer = bb.asFloatBuffer();

            vertexBuffer.put(vertices);

            vertexBuffer.position(0);

            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

            program = GLES20.glCreateProgram();

            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
        }

        public int compileShader(int type, String shaderCode){
            int shader = GLES20.glCreateShader(type);

            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            return shader;
        }

        public void draw(float[] viewProjection) {
            GLES20.glUseProgram(program);

            positionHandle = GLES20.glGetAttribLocation(program, "vPosition");

            GLES20.glEnableVertexAttribArray(positionHandle);

            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

            GLES20.glLineWidth(20.0f);

            colorHandle = GLES20.glGetUniformLocation(program, "vColor");

            GLES20.glUniform4fv(colorHandle, 1, color, 0);

            mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewProjection, 0);

            // A triangle fan joins vertex 0 to each neighbouring pair of rim points, giving a
            // shallow cone that faces up toward the horizon.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 364);

            GLES20.glDisableVertexAttribArray(positionHandle);
        }
    }

    /**
     * Each ring is a vertical great circle through the zenith. The constructor
     * argument goes to toScaledVector as the azimuth and the loop index as the altitude, so the
     * altitude runs from 0 to 363 degrees all the way round.
     */
    private class AzimuthRing{

        /**
         * The RGBA colour given to the constructor, stored as given.
         */
        float[] color;
        private float vertices[] = new float[364 * 3];

        private FloatBuffer vertexBuffer;

        private final String vertexShaderCode =
                        "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "}";

        private final String fragmentShaderCode =
                        "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}";

        private int program;
        private int positionHandle;
        private int colorHandle;
        private int mvpHandle;

        /**
         * For example, azimuth 10 gives points up the 10-degree meridian to the zenith at i = 90.
         * The points then run down the 190-degree meridian and round below the horizon back to the
         * start.
         */
        public AzimuthRing(float azimuth, float[] color) {

            this.color = color;

            // 364 steps of one degree, so the last point reaches 363 degrees and overlaps the
            // first.
            for (int i = 0; i < 364; i++) {
                float[] position = toScaledVector(azimuth, i);

                vertices[3 * i + 0] = position[0];
                vertices[3 * i + 1] = position[1];
                vertices[3 * i + 2] = position[2];
            }

            ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);

            bb.order(ByteOrder.nativeOrder());

            vertexBuffer = bb.asFloatBuffer();

            vertexBuffer.put(vertices);

            vertexBuffer.position(0);

            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

            program = GLES20.glCreateProgram();

            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
        }

        public int compileShader(int type, String shaderCode){
            int shader = GLES20.glCreateShader(type);

            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            return shader;
        }

        public void draw(float[] viewProjection) {
            GLES20.glUseProgram(program);

            positionHandle = GLES20.glGetAttribLocation(program, "vPosition");

            GLES20.glEnableVertexAttribArray(positionHandle);

            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

            GLES20.glLineWidth(2.0f);

            colorHandle = GLES20.glGetUniformLocation(program, "vColor");

            GLES20.glUniform4fv(colorHandle, 1, color, 0);

            mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewProjection, 0);

            // The loop closes the ring by joining the last vertex back to the first.
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 364);

            GLES20.glDisableVertexAttribArray(positionHandle);
        }
    }

    /**
     * Each ring is a circle of constant altitude. The loop index is the azimuth
     * and the constructor argument is the altitude.
     */
    private class AltitudeRing {

        /**
         * The RGBA colour given to the constructor.
         */
        float[] color;
        private float vertices[] = new float[364 * 3];

        private FloatBuffer vertexBuffer;

        private final String vertexShaderCode =
                        "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "}";

        private final String fragmentShaderCode =
                        "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}";

        private int program;
        private int positionHandle;
        private int colorHandle;
        private int mvpHandle;

        /**
         * For example, altitude 30 gives a circle at height 10 times sin 30, which is 5, with
         * radius 10 times cos 30, about 8.66.
         */
        public AltitudeRing(float altitude, float[] color) {

            this.color = color;

            // The loop index is the azimuth, stepping one degree per vertex with a slight overlap
            // past 360.
            for (int i = 0; i < 364; i++) {
                float[] position = toScaledVector(i, altitude);

                vertices[3 * i + 0] = position[0];
                vertices[3 * i + 1] = position[1];
                vertices[3 * i + 2] = position[2];
            }

            ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);

            bb.order(ByteOrder.nativeOrder());

            vertexBuffer = bb.asFloatBuffer();

            vertexBuffer.put(vertices);

            vertexBuffer.position(0);

            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

            program = GLES20.glCreateProgram();

            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
        }

        public int compileShader(int type, String shaderCode){
            int shader = GLES20.glCreateShader(type);

            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            return shader;
        }

        public void draw(float[] viewProjection) {
            GLES20.glUseProgram(program);

            positionHandle = GLES20.glGetAttribLocation(program, "vPosition");

            GLES20.glEnableVertexAttribArray(positionHandle);

            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);

            GLES20.glLineWidth(2.0f);

            colorHandle = GLES20.glGetUniformLocation(program, "vColor");

            GLES20.glUniform4fv(colorHandle, 1, color, 0);

            mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewProjection, 0);

            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 364);

            GLES20.glDisableVertexAttribArray(positionHandle);
        }
    }

    /**
     * A small sphere built from vertical triangle strips. onDrawFrame draws it at the body's
     * position, in one colour per frame.
     */
    private class DomeMesh{

        /**
         * Raw lists, each with one entry per strip: the float arrays and their direct buffers,
         * indexed together in draw.
         */
        private List stripVertices, stripBuffers;
        private int stripCount;

        private String vertexShaderCode, fragmentShaderCode;
        private int program;

        private int positionHandle;
        private int colorHandle;

        private int mvpHandle;

        SkyRenderer renderer;

        /**
         * The radius given here is the sphere's size in its own frame. onDrawFrame's translation
         * moves the sphere to the body's place.
         */
        public DomeMesh(SkyRenderer renderer, int recursionLevel, float radius) {

            this.renderer = renderer;
            stripBuffers = new ArrayList<FloatBuffer>();
            stripVertices = new ArrayList<float[]>();

            vertexShaderCode =
                    "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "}";

            fragmentShaderCode =
                            "precision mediump float;" +
                            "uniform vec4 vColor;" +
                            "void main() {" +
                            "  gl_FragColor = vColor;" +
                            "}";

            // The level is clamped to 1..5. For level 3, stripCount is 5 times 2 to the power 2,
            // which is 20, and triangleCount is 3 times 2 to the power 3, which is 24. Each strip
            // then holds 24 vertices.
            recursionLevel = Math.max(1, Math.min(5, recursionLevel));
            this.stripCount = 5 * power(2, recursionLevel - 1);
            int triangleCount = 3 * power(2, recursionLevel);

            // phi is the latitude step, 360/24 = 15 degrees at level 3. dPhi is the longitude
            // spacing between strips, 360/20 = 18 degrees.
            double phi = 2 * Math.PI / triangleCount;
            double dPhi = 2 * Math.PI / this.stripCount;

            for (int i = 0; i < this.stripCount; i++) {
                float vertices[] = new float[triangleCount * 3];

                double p = i * dPhi;
                int start = 0;
                // Each strip starts at the pole where t is +90 degrees. After 12 steps of 15
                // degrees it ends at -90.
                double t = Math.PI / 2;

                // two vertices per step, sweeping from +90 to -90 degrees
                for (int j = 0; j < triangleCount; j += 2) {
                    // Local y is the polar axis, with t as latitude and p as longitude. Since the
                    // shape is a sphere, the axis choice doesn't change how it looks.
                    vertices[start++] = (float)(radius * Math.cos(t) * Math.cos(p));
                    vertices[start++] = (float)(radius * Math.sin(t));
                    vertices[start++] = (float)(radius * Math.cos(t) * Math.sin(p));

                    // Between the two vertices of a pair, latitude drops one step and longitude
                    // moves back dPhi/2. Adding dPhi afterwards leaves the next pair 9 degrees
                    // further east at level 3, so each strip spirals from pole to pole.
                    t -= phi;
                    p -= dPhi / 2;

                    vertices[start++] = (float)(radius * Math.cos(t) * Math.cos(p));
                    vertices[start++] = (float)(radius * Math.sin(t));
                    vertices[start++] = (float)(radius * Math.cos(t) * Math.sin(p));

                    p += dPhi;
                }

                stripVertices.add(vertices);

                // A direct native-order buffer, filled from the array just added, so GL can read
                // it from client memory.
                ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4 * 8);
                bb.order(ByteOrder.nativeOrder());

                FloatBuffer vertexBuffer = bb.asFloatBuffer();

                vertexBuffer.put((float[])stripVertices.get(i));

                vertexBuffer.position(0);

                stripBuffers.add(vertexBuffer);
            }

            // Uses the outer static compiler. All strips share this single program.
            int vertexShader = SkyRenderer.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = SkyRenderer.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

            program = GLES20.glCreateProgram();

            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
        }

        /**
         * Integer power by repeated squaring on the bits of y, with y read as unsigned. For
         * example, power(2, 2): bit 0 is clear, xx becomes 4, bit 1 is set, so the result is 4.
         * Results past the int range wrap.
         */
        public int power(int x, int y) {
            int result = 1;
            long full = 0xffffffffL;
            long xx = x;
            long yy = y & full;

            while (yy != 0) {
                if ((yy & 1) != 0) {
                    result *= xx;
                }
                yy >>>= 1;
                xx *= xx;
            }

            return result;
        }

        /**
         * The colour is passed on each call, so onDrawFrame can switch colour bands without
         * rebuilding the mesh.
         */
        public void draw(float[] viewProjection, float[] color) {
            GLES20.glUseProgram(program);

            positionHandle = GLES20.glGetAttribLocation(program, "vPosition");



            GLES20.glEnableVertexAttribArray(positionHandle);

            colorHandle = GLES20.glGetUniformLocation(program, "vColor");

            GLES20.glUniform4fv(colorHandle, 1, color, 0);

            // Each strip is bound and drawn in turn with the same matrix. The overlapping strips
            // fill the sphere in a single flat colour.
            for (int i = 0; i < stripCount; i++) {
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, (FloatBuffer)stripBuffers.get(i));

                mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

                GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewProjection, 0);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, ((float[])stripVertices.get(i)).length / 3);
            }

            GLES20.glDisableVertexAttribArray(positionHandle);
        }
    }
}
