/*
 * Drives the settings screen and the privacy policy page under Robolectric. It checks that each
 * choice is written to the "locationappstartshardprefrance" preferences file and that a freshly
 * started screen shows it checked again. pick() does the dialog work for a radio row, and prefs()
 * reads back the same file the screen writes. The camera test registers a magnetic-field sensor
 * between two screen starts, because the camera-rotation row only shows on a screen started after
 * the sensor exists.
 */
package com.zenlelin.sunmoonpositioncalender.home;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.app;
import static com.zenlelin.sunmoonpositioncalender.TestSupport.dialog;
import static com.zenlelin.sunmoonpositioncalender.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.zenlelin.sunmoonpositioncalender.Activities.FixcamerarotationActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PrivacyPolicyActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SettingsActivity;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;

/** The settings screen and the privacy policy page. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void choicesAreStoredAndShownCheckedAgain() {
        // On a preference file with nothing stored the time-format box starts checked, and one
        // click unchecks it and stores "tweelhour" under "timeformat".
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        CheckBox format = settings.findViewById(R.id.checktimeformat);
        assertTrue(format.isChecked());
        format.performClick();
        assertEquals("tweelhour", prefs().getString("timeformat", null));

        // The first start shows the current-location and default-zone radios checked, so these are
        // what the screen shows when nothing is stored for those keys.
        pick(settings, R.id.locationonappstartlayout, R.id.showcurrentlocationradio, R.id.showmostviewlocationradio);
        assertEquals("showmostviewlocationradio", prefs().getString("locappstart", null));
        pick(settings, R.id.timezonesettingslayout, R.id.defaulttimezoneradio, R.id.locationtimezoneradio);
        assertEquals("locationtimezoneradio", prefs().getString("selecttimezone", null));

        // A new settings screen shows every stored choice.
        settings = TestSupport.start(SettingsActivity.class);
        // The stored "tweelhour" is read back at start and leaves the box unchecked.
        assertFalse(((CheckBox) settings.findViewById(R.id.checktimeformat)).isChecked());
        // The radios are swapped back here, so both values of each group are shown to be both
        // written and read.
        pick(settings, R.id.locationonappstartlayout, R.id.showmostviewlocationradio, R.id.showcurrentlocationradio);
        assertEquals("showcurrentlocationradio", prefs().getString("locappstart", null));
        pick(settings, R.id.timezonesettingslayout, R.id.locationtimezoneradio, R.id.defaulttimezoneradio);
        assertEquals("defaulttimezoneradio", prefs().getString("selecttimezone", null));
    }

    @Test
    public void cameraRotationEntryAsksForCamera() {
        // No sensor is registered yet, so the row stays hidden.
        assertEquals(View.GONE, TestSupport.start(SettingsActivity.class)
                .findViewById(R.id.fixcamerarotetionlayout).getVisibility());

        // The sensor is added to the shadow sensor manager before the next start; the visibility
        // of the row is decided when the screen starts, so the screen started above keeps its
        // hidden row.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        View entry = settings.findViewById(R.id.fixcamerarotetionlayout);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // Without a camera grant the click asks for permission with request code 50. Robolectric
        // records that request as a started ACTION_REQUEST_PERMISSIONS intent, which nextStarted()
        // takes off the queue.
        assertEquals(50, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        String[] camera = {Manifest.permission.CAMERA};
        // The result callback is called by hand: a denial shows an alert with the exact message
        // below, and a later grant opens FixcamerarotationActivity.
        settings.onRequestPermissionsResult(50, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow Permission", shadowOf((AlertDialog) dialog()).getMessage().toString());
        settings.onRequestPermissionsResult(50, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(FixcamerarotationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once the camera is already granted, the click goes straight to the rotation screen with
        // no permission request in between.
        TestSupport.grant(Manifest.permission.CAMERA);
        entry.performClick();
        assertEquals(FixcamerarotationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void privacyPageLoadsTheAsset() throws Exception {
        PrivacyPolicyActivity privacy = TestSupport.start(PrivacyPolicyActivity.class);
        WebView page = privacy.findViewById(R.id.webView_privacy);
        // The WebView shadow only records the URL it was asked to load, so the asset is also
        // opened directly; read() returns at least 0 only when the file has a first byte.
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream asset = privacy.getAssets().open("privacypolicy.html")) {
            assertTrue(asset.read() >= 0);
        }
        privacy.findViewById(R.id.backbtn).performClick();
        assertTrue(privacy.isFinishing());
    }

    /** Opens the dialog behind the row, checks which radio shows checked, picks the other one. */
    private static void pick(SettingsActivity settings, int row, int checked, int other) {
        // The row click shows its dialog, and dialog() is used here to take the dialog that click
        // showed.
        settings.findViewById(row).performClick();
        Dialog dialog = dialog();
        // Checks the radio that should hold the stored value before it is changed.
        assertTrue(((RadioButton) dialog.findViewById(checked)).isChecked());
        assertFalse(((RadioButton) dialog.findViewById(other)).isChecked());
        dialog.findViewById(other).performClick();
        // The dialog is dismissed so it is not left showing when the next row opens its own.
        dialog.dismiss();
    }

    private static SharedPreferences prefs() {
        // This is the same file name and mode the screen writes, and it holds the "timeformat",
        // "locappstart" and "selecttimezone" keys.
        return app().getSharedPreferences("locationappstartshardprefrance", Context.MODE_PRIVATE);
    }
}
