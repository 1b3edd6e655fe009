/*
 * Robolectric tests for the live sun position screen. They pick a date and check sunrise, noon and
 * sunset, the geocoded country, and the camera preview inside the fragment. A rotation-vector
 * event must steer azimuth and pitch, and the grid toggle must be stored and restored. Further
 * tests cover the GPS prompt and the retries when no fix or no address arrives, and the screenshot
 * permission flow that starts the capture service. The last test draws SunViewpath for other days
 * and checks its hour labels. The default time zone is set to UTC before each test and restored
 * after it, and the screen's static fields are read directly. Delayed work is run by advancing the
 * main looper's clock.
 */
package com.zenlelin.sunmoonpositioncalender.sun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.zenlelin.sunmoonpositioncalender.Activities.Sunpositionactivity;
import com.zenlelin.sunmoonpositioncalender.Extra.Mediaprojectionservice;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;
import com.zenlelin.sunmoonpositioncalender.sunpathcamera.SunViewpath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import sun.position.CameraPreview;
import sunposition.SunPositionFragment;

/** The live sun position screen, and the screen's part of the screenshot. */
@RunWith(AppTestRunner.class)
public class SunpositionactivityTest {
    private static final double LAT = 51.5074, LON = -0.1278; // London
    /**
     * The default zone found at setup, put back in tearDown so the UTC switch does not leak into
     * other tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // UTC makes the almanac times and the hour labels below comparable as plain UTC clock
        // times.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A back camera with sensor orientation 90 is registered before each test, since the
        // screen opens a camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static void geocoderAnswers(Address... addresses) {
        // The geocoder is a static field on the screen; its shadow returns the given addresses, or
        // an empty list when none are passed.
        shadowOf(Sunpositionactivity.geocoder).setFromLocation(java.util.Arrays.asList(addresses));
    }

    private static void waitFor(long ms) {
        // Advances the main looper's clock by ms, running posted tasks that fall due in that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void pickDate(Sunpositionactivity activity, int year, int month, int day) {
        // The picker month is zero-based, so pickDate(…, 2024, 5, 21) means 21 June and the label
        // reads 21/06/2024. The 1500 ms wait lets the screen's delayed setup finish.
        Sunpositionactivity.calendarButton.performClick();
        DatePickerDialog picker = (DatePickerDialog) TestSupport.dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(1500);
    }

    private static <T extends View> T child(View root, Class<T> type) {
        // Looks only at direct children and returns the first of the given class, or null when
        // there is none.
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
        }
        return null;
    }

    private static void assertNear(String expectedUtc, GregorianCalendar actual) {
        // Tolerates under two minutes either way, e.g. an expected 03:43 passes at 03:44:30 but
        // not at 03:45:00.
        long diff = Math.abs(actual.getTimeInMillis() - Instant.parse(expectedUtc).toEpochMilli());
        assertTrue(expectedUtc + " vs " + actual.getTime().toInstant(), diff < 2 * 60 * 1000);
    }

    @Test
    public void showsSunPathForPickedDateSteeredBySensorsAndKeepsGrid() {
        TestSupport.locationFix(LAT, LON);
        // The rotation-vector sensor must be present before start so the screen can register for
        // it.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        SensorManager sensors = (SensorManager) TestSupport.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(rotation);
        Sunpositionactivity activity = TestSupport.start(Sunpositionactivity.class);
        Address address = new Address(Locale.UK);
        address.setCountryName("United Kingdom");
        // The answer is set after start but before the date pick, and it fills the country text.
        geocoderAnswers(address);
        pickDate(activity, 2024, 5, 21);

        assertEquals("21/06/2024", Sunpositionactivity.dateText.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adlayout).getVisibility());
        assertEquals("United Kingdom", Sunpositionactivity.countryText.getText().toString());
        SunPositionFragment fragment = (SunPositionFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        assertNotNull(child(fragment.getView(), CameraPreview.class));
        // The preview in the fragment must be the very object held in the static cameraPreview,
        // with its camera still open.
        assertEquals(Sunpositionactivity.cameraPreview, child(fragment.getView(), CameraPreview.class));
        assertFalse(shadowOf(Sunpositionactivity.camera).isReleased());
        SunViewpath path = child(fragment.getView(), SunViewpath.class);
        // Almanac for London, 21 June 2024: sunrise 03:43, solar noon 12:02, sunset 20:21 UTC.
        GregorianCalendar[] today = ReflectionHelpers.getField(path, "todayPath");
        assertNear("2024-06-21T03:43:00Z", today[0]);
        assertNear("2024-06-21T12:02:00Z", today[1]);
        assertNear("2024-06-21T20:21:00Z", today[2]);

        // Phone upright, back camera facing east: rotation vector of the quaternion (0.5, -0.5, -0.5, 0.5).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[] {0.5f, -0.5f, -0.5f, 0.5f}).setTimestamp(1).build());
        // The expected azimuth is due east (90) minus GeomagneticField's declination for London on
        // that date, within half a degree; pitch is 0 with the phone upright.
        float declination = new GeomagneticField((float) LAT, (float) LON, 0, Instant.parse("2024-06-21T00:00:00Z").toEpochMilli()).getDeclination();
        assertEquals(90 - declination, (float) ReflectionHelpers.getField(path, "azimuth"), 0.5f);
        assertEquals(0, (float) ReflectionHelpers.getField(path, "pitch"), 0.5f);

        // Grid toggle: stored in gridshowshard and restored by the next visit.
        Sunpositionactivity.gridButton.performClick();
        assertTrue(activity.getSharedPreferences("gridshowshard", Context.MODE_PRIVATE).getBoolean("gridshow", false));
        assertEquals(R.drawable.ic_gridenable, shadowOf(Sunpositionactivity.gridButton.getDrawable()).getCreatedFromResId());
        // The static flag is reset so that only the stored preference can make it true on the next
        // start.
        Sunpositionactivity.gridShown = false;
        TestSupport.start(Sunpositionactivity.class);
        assertTrue(Sunpositionactivity.gridShown);
        assertEquals(R.drawable.ic_gridenable, shadowOf(Sunpositionactivity.gridButton.getDrawable()).getCreatedFromResId());
        // A second click turns the grid off; reading with default true makes a stored false the
        // only way to pass.
        Sunpositionactivity.gridButton.performClick();
        assertFalse(TestSupport.app().getSharedPreferences("gridshowshard", Context.MODE_PRIVATE).getBoolean("gridshow", true));
        assertEquals(R.drawable.ic_grid, shadowOf(Sunpositionactivity.gridButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void locationOffAsksForGpsThenShowsPathAndNoFixOrNoAddressToasts() {
        // With location off, start raises the GPS dialog, and its positive button opens settings
        // for a result. A fix and an address are set before that result comes back as
        // RESULT_CANCELED, and the fragment still appears after the wait.
        TestSupport.locationOff();
        Sunpositionactivity activity = TestSupport.start(Sunpositionactivity.class);
        android.app.AlertDialog gps = (android.app.AlertDialog) TestSupport.dialog();
        assertEquals("Location is disable, do you want enable it?", shadowOf(gps).getMessage().toString());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        TestSupport.locationFix(LAT, LON);
        geocoderAnswers(new Address(Locale.UK));
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitFor(1200);
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.container));

        TestSupport.locationFix(LAT, LON);
        activity = TestSupport.start(Sunpositionactivity.class);
        // With a fix but no address, the screen toasts and adds no fragment.
        geocoderAnswers();
        waitFor(500);
        assertEquals("Something went wrong, Try again", TestSupport.toast());
        assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.container));

        // No fix yet (latitude 0): three more tries, then the wait ends with the same toast.
        ShadowToast.reset();
        // A fix at 0, 0 counts as no fix; after the retries the progress dialog is gone and the
        // same toast shows.
        TestSupport.locationFix(0, 0);
        TestSupport.start(Sunpositionactivity.class);
        waitFor(1000);
        assertFalse(Sunpositionactivity.progressDialog.isShowing());
        assertEquals("Something went wrong, Try again", TestSupport.toast());
    }

    @Test
    public void screenshotAsksPermissionThenStartsCaptureService() {
        String permission = "android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION";
        TestSupport.locationFix(LAT, LON);
        // The media-projection foreground-service permission starts denied, so the first click
        // requests it.
        TestSupport.deny(permission);
        Sunpositionactivity activity = TestSupport.start(Sunpositionactivity.class);
        ShadowActivity shadow = shadowOf(activity);
        Sunpositionactivity.screenshotButton.performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // -1 reports denial, and the screen answers with an explanation dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        assertEquals("Please allow the permission to use this application.",
                shadowOf((android.app.AlertDialog) TestSupport.dialog()).getMessage().toString());

        TestSupport.grant(permission);
        Sunpositionactivity.screenshotButton.performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        // Once granted, the click starts screen capture with request code 122. Returning RESULT_OK
        // hides the back, calendar and switch controls and disables the screenshot button. It also
        // starts Mediaprojectionservice with the result code, the data intent and "sunposition" as
        // its activity name.
        assertEquals(122, capture.requestCode);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, Sunpositionactivity.backButton.getVisibility());
        assertEquals(View.GONE, Sunpositionactivity.calendarButton.getVisibility());
        assertEquals(View.GONE, Sunpositionactivity.switchLayout.getVisibility());
        assertFalse(Sunpositionactivity.screenshotButton.isEnabled());
        Intent service = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(Mediaprojectionservice.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("resultcode", 0));
        assertNotNull(service.getParcelableExtra("data"));
        assertEquals("sunposition", service.getStringExtra("activityname"));
    }

    /** The texts a sun path view draws, each between bars. */
    private static String labels(SunViewpath path) {
        // Records the trimmed text of every drawText call after a leading bar, so contains("|5:00
        // AM|") only matches a whole label.
        StringBuilder labels = new StringBuilder("|");
        // A 1000×1000 bitmap gives onDraw a real canvas, and the overriding subclass catches the
        // text it draws.
        path.onDraw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.append(text.trim()).append('|');
            }
        });
        return labels.toString();
    }

    @Test
    public void otherDaysPathsKeepTheirHoursAndNoonTakesItsOwnHalfOfDay() {
        // 10 degrees east of Greenwich, in UTC: solar noon falls at about 11:22.
        Location place = new Location("gps");
        place.setLatitude(LAT);
        place.setLongitude(10);
        // The view reads the screen's static selected date and time format; "tweelhour" gives
        // 12-hour labels with AM/PM.
        Sunpositionactivity.selectedDate = Date.from(Instant.parse("2024-06-15T00:00:00Z"));
        Sunpositionactivity.timeFormat = "tweelhour";
        SunViewpath path = new SunViewpath(TestSupport.app(), null);
        // Only the summer path is drawn: the daily path is off and the custom date flag is false.
        path.setCustomDate(false, Instant.parse("2024-03-20T00:00:00Z").toEpochMilli());
        path.setLocation(place);
        path.setShowDailyPath(false);
        path.setShowSummerPath(true);
        String summer = labels(path);
        // Hour labels at 5 AM and 7 PM must appear. At 4 minutes per degree, 10° east puts noon
        // about 40 minutes before 12:00, and the pattern accepts any 11:2x AM.
        assertTrue(summer, summer.contains("|5:00 AM|") && summer.contains("|7:00 PM|"));
        assertTrue(summer, summer.matches(".*\\|11:2\\d AM\\|.*"));
        path.setShowSummerPath(false);
        // With the summer path off and the custom date on for 20 March, a 4 PM hour label must be
        // drawn.
        path.setCustomDate(true, Instant.parse("2024-03-20T00:00:00Z").toEpochMilli());
        assertTrue(labels(path).contains("|4:00 PM|"));
    }
}
