/*
 * Static helpers that the tests share, all acting on Robolectric's shadows of the single test
 * Application. They grant or deny permissions, switch location providers and set a last-known fix,
 * start activities through their full lifecycle, and read back started intents, the latest toast
 * and the latest dialog. The helpers change global shadow state, so calls made before a screen
 * starts decide what that screen finds.
 */
package com.zenlelin.sunmoonpositioncalender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests: starting screens, permissions, a location fix, dialogs and toasts. */
public final class TestSupport {
    /**
     * Private constructor; the class holds only static members.
     */
    private TestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static void deny(String... permissions) {
        shadowOf(app()).denyPermissions(permissions);
    }

    /** Location on, with a fix at this place for both providers. */
    public static void locationFix(double latitude, double longitude) {
        // Both location permissions are granted first, so a screen that reads the fix is not
        // stopped at the permission check.
        grant(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager shadow = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // Each provider is enabled and gets its own Location tagged with its name, with the same
        // coordinates, so either provider returns the same place.
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadow.setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // Stamped with the current time, so the fix does not carry the default time of zero.
            location.setTime(System.currentTimeMillis());
            shadow.setLastKnownLocation(provider, location);
        }
    }

    /**
     * Only the providers are turned off; last-known locations and permissions set earlier stay as
     * they were.
     */
    public static void locationOff() {
        ShadowLocationManager shadow = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /** Creates, starts and resumes the screen, as Android does. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and visible in order; get() returns the
        // activity instance.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        // Uses an explicit intent that names the screen class inside the app.
        return start(screen, new Intent(app(), screen));
    }

    /** The next intent a screen started, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls drain the recorded starts one
        // by one.
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock forward.
        ShadowLooper.idleMainLooper();
    }

    public static String toast() {
        // Returns null when no toast has shown yet; otherwise returns its text as a String.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    public static Dialog dialog() {
        // Returns null if no dialog has been shown; callers cast it to AlertDialog where they need
        // buttons.
        return ShadowDialog.getLatestDialog();
    }
}
