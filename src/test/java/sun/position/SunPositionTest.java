/*
 * Tests the sun.position helpers against fixed cases. JulianDate and DeltaTCalculator are checked
 * at exact instants built by at(). LocationUtils.isBetterLocation is checked against a table of
 * newer, older, more accurate and less accurate fixes. CameraUtils.setCameraDisplayOrientation is
 * checked against camera info registered with Robolectric's ShadowCamera.
 */
package sun.position;

import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.location.Location;
import android.view.Surface;
import com.zenlelin.sunmoonpositioncalender.sun.SunpositionactivityTest;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;

/** sun.position (its Android classes run in the sandbox through AppTestRunner). */
@RunWith(AppTestRunner.class)
public class SunPositionTest {

    private static GregorianCalendar at(String zone, int era, int year, int month, int day, int hour) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(zone));
        // clear() drops the current time, so minutes, seconds and milliseconds start at 0; months
        // are 0-based, so (2000, 0, 1) is 1 January.
        calendar.clear();
        // In GregorianCalendar era 0 is BC, so a year such as 501 with era 0 lies before year 1.
        calendar.set(GregorianCalendar.ERA, era);
        calendar.set(year, month, day, hour, 0, 0);
        return calendar;
    }

    @Test
    public void julianDayAndDeltaTMatchTheirExamples() {
        // J2000: 2000-01-01 12:00 UTC, seen from any zone.
        assertEquals(2451545.0, new JulianDate(at("UTC", 1, 2000, 0, 1, 12), 0).getJulianDay(), 1e-9);
        // 21:00 in Tokyo (UTC+9) is 12:00 UTC, so the Julian day is still J2000; the 43200 seconds
        // passed in should add 43200 / 86400 = 0.5 day in getJulianDayWithSeconds.
        JulianDate tokyo = new JulianDate(at("Asia/Tokyo", 1, 2000, 0, 1, 21), 43200);
        assertEquals(2451545.0, tokyo.getJulianDay(), 1e-9);
        assertEquals(2451545.5, tokyo.getJulianDayWithSeconds(), 1e-9);
        // Month 5 is June, so this is mid-June 2010, where delta T should be 66.90 s within 0.01.
        assertEquals(66.90, DeltaTCalculator.deltaT(at("UTC", 1, 2010, 5, 15, 0)), 0.01);
        // The outer parabola joins its neighbours at -500 and 2150.
        double before = DeltaTCalculator.deltaT(at("UTC", 0, 501, 11, 1, 0));
        assertEquals(before, DeltaTCalculator.deltaT(at("UTC", 0, 500, 0, 1, 0)), 3);
        before = DeltaTCalculator.deltaT(at("UTC", 1, 2149, 11, 1, 0));
        assertEquals(before, DeltaTCalculator.deltaT(at("UTC", 1, 2150, 0, 1, 0)), 1);
    }

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void betterLocationRules() {
        // gap is the age in ms beyond which a fix counts as clearly newer or older; 200 is the
        // most accuracy may worsen, as the 220 and 221 cases below show.
        long gap = 120_000;
        Location best = fix("gps", 1_000_000, 20);
        // A null candidate never wins, and any candidate beats a null current fix.
        assertFalse(LocationUtils.isBetterLocation(null, best, gap, 200));
        assertTrue(LocationUtils.isBetterLocation(best, null, gap, 200));
        // A fix more than gap newer wins even from another provider with poor accuracy (900).
        assertTrue(LocationUtils.isBetterLocation(fix("network", 1_000_000 + gap + 1, 900), best, gap, 200));
        // A fix more than gap older loses even with accuracy 1.
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 1_000_000 - gap - 1, 1), best, gap, 200));
        // Within gap, better accuracy (10 against 20) wins even for a fix 1 s older.
        assertTrue(LocationUtils.isBetterLocation(fix("network", 999_000, 10), best, gap, 200));
        assertTrue(LocationUtils.isBetterLocation(fix("network", 1_001_000, 20), best, gap, 200));
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 999_000, 20), best, gap, 200));
        // Newer fix from the same provider: accuracy worse by exactly 200 (220 against 20) still
        // wins, while 221 (worse by 201) loses.
        assertTrue(LocationUtils.isBetterLocation(fix("gps", 1_001_000, 220), best, gap, 200));
        assertFalse(LocationUtils.isBetterLocation(fix("gps", 1_001_000, 221), best, gap, 200));
        // Newer but less accurate (30 against 20) from a different provider loses.
        assertFalse(LocationUtils.isBetterLocation(fix("network", 1_001_000, 30), best, gap, 200));
        // Two null providers count as the same provider, so the same 30 against 20 case now wins.
        assertTrue(LocationUtils.isBetterLocation(fix(null, 1_001_000, 30), fix(null, 1_000_000, 20), gap, 200));
    }

    @Test
    public void displayOrientationFollowsFacingAndRotation() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Camera camera = CameraUtils.openCamera(0);
        // Back camera: (90 - 270 + 360) % 360 = 180.
        CameraUtils.setCameraDisplayOrientation(Surface.ROTATION_270, 0, camera);
        assertEquals(180, shadowOf(camera).getDisplayOrientation());
        // The id passed, not the camera that is open, chooses the registered info; front camera:
        // (270 + 0) % 360 = 270, mirrored to (360 - 270) % 360 = 90.
        CameraUtils.setCameraDisplayOrientation(Surface.ROTATION_0, 1, camera);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // Front camera at 90 degrees: (270 + 90) % 360 = 0, and (360 - 0) % 360 = 0.
        CameraUtils.setCameraDisplayOrientation(Surface.ROTATION_90, 1, camera);
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
    }
}
