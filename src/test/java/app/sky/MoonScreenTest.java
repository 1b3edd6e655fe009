/*
 * Drives the moon position screen under Robolectric with shadowed sensors, geocoder, location and
 * camera. Each test registers sensors and sets a location, starts the screen, then advances
 * main-looper time so the delayed location read, geocoding and layer building run. Helpers pick a
 * date, feed accelerometer and magnetometer readings for a chosen heading, or read private fields
 * by reflection. The camera frame is expected to hold five children: preview, sky view, arrow
 * overlay, slider controls and labels. Which orientation listener is registered depends on the
 * sensors present: accelerometer plus magnetometer, or a rotation vector.
 */
package app.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;
import com.zenlelin.sunmoonpositioncalender.Extra.Mediaprojectionservice;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import sky.AccelerometerOrientationSensor;
import sky.RotationVectorOrientationSensor;

/** The live moon position screen, and its screenshot button. */
@RunWith(AppTestRunner.class)
public class MoonScreenTest {
    /**
     * The default zone from before the test. tearDown restores it because setUp switches the
     * JVM-wide default to UTC, and the "UTC" label and date strings below depend on that.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Lists one back-facing camera under id 0 for the screen to find.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static ShadowSensorManager sensors() {
        // Both the screen and these helpers use the application's sensor manager, so sensors added
        // here are the ones the screen sees.
        return shadowOf((SensorManager) TestSupport.app().getSystemService(Context.SENSOR_SERVICE));
    }

    private static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // Each test adds its sensors before starting the screen, and the listener type the screen
        // then registers is asserted.
        sensors().addSensor(sensor);
        return sensor;
    }

    /** The geocoder names the country; the fix is read after 100 ms, the sensor starts 100 ms later. */
    private static void resolveLocation() {
        Address address = new Address(Locale.US);
        address.setCountryName("Germany");
        // The geocoder is a static field on the activity, so this shadow answer reaches whichever
        // screen instance is running. It returns Germany for any coordinates, including the
        // southern and western ones of the second test.
        shadowOf(Moonpositionactivity.geocoder).setFromLocation(List.of(address));
        // 250 ms covers the 100 ms location read plus the 100 ms sensor start, with 50 ms to
        // spare.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
    }

    private static FrameLayout frame(Activity a) {
        return a.findViewById(R.id.cameraFrame);
    }

    /** The date picker sets 3 February 2024 and the layers are built again. */
    private static void pickDate(Activity a) {
        a.findViewById(R.id.calenderbtnmoonposition).performClick();
        DatePickerDialog picker = (DatePickerDialog) TestSupport.dialog();
        // DatePickerDialog months count from zero, so 1 is February.
        picker.updateDate(2024, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs 1100 ms of queued main-looper work, so the rebuilt layers are in place when the
        // caller inspects the frame.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass. setAccessible opens private fields.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void send(Sensor sensor, float[] values) {
        // Each event carries the current nanoTime, so readings sent after a sleep differ in
        // timestamp by at least the sleep.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(System.nanoTime()).build());
    }

    /** Holds the phone upright with its camera toward this azimuth and altitude (gravity and field readings). */
    private static void point(double azimuth, double altitude, Sensor accel, Sensor magnet) throws InterruptedException {
        double a = Math.toRadians(azimuth), h = Math.toRadians(altitude);
        // The device's axes in the world (east, north, up): x to the right, z out of the screen.
        double[][] axes = new double[3][];
        // This is the screen's right-hand direction for an azimuth counted clockwise from north;
        // at 90 it is (0, -1, 0), south, as expected when facing east.
        axes[0] = new double[]{Math.cos(a), -Math.sin(a), 0};
        // This is the opposite of the camera's view direction (sin a cos h, cos a cos h, sin h),
        // because the back camera looks out of the rear of the screen.
        axes[2] = new double[]{-Math.sin(a) * Math.cos(h), -Math.cos(a) * Math.cos(h), -Math.sin(h)};
        double[] x = axes[0], z = axes[2];
        // y = z × x completes a right-handed set. For azimuth 0 and altitude 0: x = (1, 0, 0), z =
        // (0, -1, 0) and y = (0, 0, 1), so the phone stands upright with the camera looking north
        // at the horizon.
        axes[1] = new double[]{z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0]};
        float[] gravity = new float[3], field = new float[3];
        for (int i = 0; i < 3; i++) {
            // At rest an accelerometer reads the upward reaction to gravity, so each device axis
            // gets 9.81 times its up component; in the example above gravity is (0, 9.81, 0).
            gravity[i] = (float) (axes[i][2] * 9.81);
            // The modelled field points 20 units north and 40 down. Projecting it onto each axis
            // gives (0, -40, -20) for the example heading.
            field[i] = (float) (axes[i][1] * 20 - axes[i][2] * 40);
        }
        // The screen takes at most one reading per 50 ms; the third reading sees the view the second set.
        send(accel, gravity);
        Thread.sleep(60);
        send(magnet, field);
        Thread.sleep(60);
        send(accel, gravity);
    }

    @Test
    public void moonForPlaceDateAndTimeSteersArrowsWithAccelerometerFallback() throws Exception {
        // There is no rotation-vector sensor, so the screen falls back to the accelerometer and
        // magnetometer pair, as asserted below.
        Sensor accel = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        TestSupport.locationFix(52.52, 13.405);
        Moonpositionactivity a = TestSupport.start(Moonpositionactivity.class);
        resolveLocation();
        assertEquals("Germany", ((TextView) a.findViewById(R.id.countrynamemoonpositiontxt)).getText().toString());
        // The loading dialog is private and read by reflection. It must be closed once the
        // location has resolved.
        assertFalse(((Dialog) field(a, "loadingDialog")).isShowing());
        assertEquals(5, frame(a).getChildCount());
        assertTrue(frame(a).getChildAt(0) instanceof CameraPreview);
        assertTrue(frame(a).getChildAt(2) instanceof ArrowOverlay);
        // Kept so the test can show that picking a date replaces the sky view instead of updating
        // it in place.
        View firstSky = frame(a).getChildAt(1);
        assertTrue(sensors().getListeners().get(0) instanceof AccelerometerOrientationSensor);

        pickDate(a);
        assertEquals("03/02/2024", ((TextView) a.findViewById(R.id.datemoonpositiontxt)).getText().toString());
        assertEquals(5, frame(a).getChildCount());
        assertNotSame(firstSky, frame(a).getChildAt(1));

        // The child order in the frame fixes these casts; if the layers were added in another
        // order, these lines would fail with a ClassCastException.
        LinearLayout controls = (LinearLayout) frame(a).getChildAt(3);
        Button mode = (Button) controls.getChildAt(0);
        SeekBar slider = (SeekBar) controls.getChildAt(1);
        RelativeLayout labels = (RelativeLayout) frame(a).getChildAt(4);
        TextView info = (TextView) labels.getChildAt(0);
        // Minute of day: 209 of 1000 is 05:01.
        slider.setProgress(209);
        // 209 × 1440 / 1000 = 300.96 minutes, shown as 05:01 on the picked date. The zone label
        // reads UTC because of setUp.
        assertEquals("03-02-2024 05:01\nUTC", info.getText().toString());
        // This is a few hours after the last quarter of 2 February 23:18 UTC listed in the phase
        // test, so just under half is lit and the moon is waning.
        assertEquals("Moon phase: 48% (waning)", ((TextView) labels.getChildAt(3)).getText().toString());
        assertEquals(100, ((BitmapDrawable) ((ImageView) labels.getChildAt(2)).getDrawable()).getBitmap().getWidth());

        // The moon stands low in the south (azimuth 178, altitude 18.4) on the renderer's dome.
        float[] moon = (float[]) field(field(frame(a).getChildAt(1), "renderer"), "bodyVector");
        // The dome has radius 10 with x north, y west and z up, so the altitude is asin(z / 10)
        // and the azimuth east of north is atan2(-y, x).
        assertEquals(18.4, Math.toDegrees(Math.asin(moon[2] / 10)), 0.3);
        assertEquals(178.2, Math.toDegrees(Math.atan2(-moon[1], moon[0])), 0.5);
        ArrowOverlay arrows = (ArrowOverlay) frame(a).getChildAt(2);
        assertEquals("RU", SkyRendererTest.arrows(arrows)); // still looking north at the horizon
        point(175, 18, accel, magnet); // Berlin's declination adds about 5 degrees
        assertEquals("", SkyRendererTest.arrows(arrows));
        point(100, 18, accel, magnet);
        // Facing 100 at the moon's height, the moon lies roughly 75 degrees to the right, so only
        // the right arrow shows.
        assertEquals("R", SkyRendererTest.arrows(arrows));

        // Day of year: 500 of 1000 is day 183, 1 July.
        mode.performClick();
        assertEquals("Day of year", mode.getText().toString());
        slider.setProgress(500);
        // The time of day 05:01 carries over from the earlier setting. Day 183 follows the 182
        // days of January to June in leap year 2024.
        assertEquals("01-07-2024 05:01\nUTC", info.getText().toString());
    }

    @Test
    public void placeSouthAndWestBuildsSkyOnceFollowsPickedDateAndStopsSensorAtDestroy() {
        // Only a rotation-vector sensor is present, so the screen uses it instead of the
        // accelerometer fallback.
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        TestSupport.locationFix(-34.6, -58.4);
        ActivityController<Moonpositionactivity> screen = Robolectric.buildActivity(Moonpositionactivity.class).setup();
        Moonpositionactivity a = screen.get();
        resolveLocation();
        // An extra second of main-looper time lets every delayed step finish before the frame is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The shadow geocoder's answer ignores the coordinates, so the country is still Germany
        // here.
        assertEquals("Germany", ((TextView) a.findViewById(R.id.countrynamemoonpositiontxt)).getText().toString());
        assertEquals(5, frame(a).getChildCount());
        assertTrue(sensors().getListeners().get(0) instanceof RotationVectorOrientationSensor);

        pickDate(a);
        assertEquals(5, frame(a).getChildCount());
        screen.destroy();
        // Destroying the screen unregisters its orientation listener, leaving the sensor manager
        // with none.
        assertTrue(sensors().getListeners().isEmpty());
    }

    @Test
    public void noAddressStillBuildsSkyAndNoFixEndsTheWait() throws Exception {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        TestSupport.locationFix(52.52, 13.405);
        Moonpositionactivity a = TestSupport.start(Moonpositionactivity.class);
        // With no shadow answer the geocoder returns no address, and the sky is built anyway.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // the geocoder finds no address
        assertEquals(5, frame(a).getChildCount());
        assertFalse(((Dialog) field(a, "loadingDialog")).isShowing());

        TestSupport.locationFix(0, 0); // no fix yet
        a = TestSupport.start(Moonpositionactivity.class);
        // After a full second without a position, the screen stops waiting: the dialog closes and
        // an error toast appears.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(((Dialog) field(a, "loadingDialog")).isShowing());
        assertEquals("Something went wrong, Try again", TestSupport.toast());
    }

    @Test
    public void locationOffOpensSettingsThenBuildsSkyAndKeepsGrid() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        TestSupport.locationOff();
        Moonpositionactivity a = TestSupport.start(Moonpositionactivity.class);
        AlertDialog gps = (AlertDialog) TestSupport.dialog();
        assertEquals("Location is disable, do you want enable it?", shadowOf(gps).getMessage().toString());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work so the settings request is recorded before the test reads it.
        TestSupport.idle();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        TestSupport.locationFix(52.52, 13.405);
        // Even a cancelled settings result makes the screen look for a location again; with one
        // now set, it resolves as in the other tests.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        resolveLocation();
        assertEquals(5, frame(a).getChildCount());
        assertTrue(sensors().getListeners().get(0) instanceof RotationVectorOrientationSensor);

        // gridShown is static, so it outlives the activity instance. It is reset to false below so
        // that the next start must restore it from preferences.
        assertFalse(Moonpositionactivity.gridShown);
        a.findViewById(R.id.gridenableimgmoon).performClick();
        // The click stores true under "gridshowmoon" in the private "gridshowshardmoon"
        // preferences.
        assertTrue(a.getSharedPreferences("gridshowshardmoon", Context.MODE_PRIVATE).getBoolean("gridshowmoon", false));
        Moonpositionactivity.gridShown = false;
        TestSupport.start(Moonpositionactivity.class);
        // A fresh start reads that preference back into the static flag.
        assertTrue(Moonpositionactivity.gridShown);
    }

    @Test
    public void cameraButtonAsksPermissionThenStartsCaptureService() {
        String permission = Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION;
        TestSupport.locationOff();
        TestSupport.deny(permission);
        Moonpositionactivity a = TestSupport.start(Moonpositionactivity.class);
        a.findViewById(R.id.screenshotimgmoon).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Robolectric does not answer permission requests itself, so the test delivers a denial by
        // hand, using the recorded request code and permissions.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow the permission to use this application.",
                shadowOf((AlertDialog) TestSupport.dialog()).getMessage().toString());

        TestSupport.grant(permission);
        a.findViewById(R.id.screenshotimgmoon).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        // The capture request uses code 122, and the result delivered below must carry the same
        // code to be handled.
        assertEquals(122, capture.requestCode);
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // While a capture is running, the screen hides the switch, calendar and back controls and
        // disables the screenshot button.
        assertEquals(View.GONE, a.findViewById(R.id.changesunmoonleniarmoonpos).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.calenderbtnmoonposition).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.back_btn_moonposition).getVisibility());
        assertFalse(a.findViewById(R.id.screenshotimgmoon).isEnabled());
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(Mediaprojectionservice.class.getName(), service.getComponent().getClassName());
        // The service gets the capture result code, the result intent and the screen's name as
        // extras.
        assertEquals(Activity.RESULT_OK, service.getIntExtra("resultcode", 0));
        assertNotNull(service.getParcelableExtra("data", Intent.class));
        assertEquals("moonposition", service.getStringExtra("activityname"));
    }
}
