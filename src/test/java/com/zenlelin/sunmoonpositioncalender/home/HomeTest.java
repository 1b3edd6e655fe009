/*
 * Drives MainActivity under Robolectric to check the gates a home tile passes before it opens a
 * screen: network, magnetic sensor, permission and location settings, and then the chooser dialog.
 * It also walks the popup menu rows and the exit dialog shown on back. A third test queues a
 * native ad with AdLoader.deliverNextAd before the screen is built. MainActivity keeps static
 * fields that carry over between tests, so setUp resets them. Network state is toggled by swapping
 * the shadow's active NetworkInfo between the one captured at setup and null. Most assertions read
 * the newest started intent, the toast or the dialog after a click.
 */
package com.zenlelin.sunmoonpositioncalender.home;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.app;
import static com.zenlelin.sunmoonpositioncalender.TestSupport.dialog;
import static com.zenlelin.sunmoonpositioncalender.TestSupport.nextStarted;
import static com.zenlelin.sunmoonpositioncalender.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenlelin.sunmoonpositioncalender.Activities.MainActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.MapDataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PathdataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PrivacyPolicyActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SettingsActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.Sunpositionactivity;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The home screen (tiles and their gates, menu, back) and its ads. */
@RunWith(AppTestRunner.class)
public class HomeTest {
    /**
     * Each test assigns this when it starts the screen; click and menuRow act on it.
     */
    private MainActivity home;
    /**
     * The active network captured before any test changes it; networkOn(true) restores it.
     */
    private NetworkInfo network;

    @Before
    public void setUp() {
        // These fields are static, so without this reset values left by an earlier test would leak
        // into the next one.
        MainActivity.screenName = "main";
        MainActivity.locationSettingsOpened = false;
        network = connectivity().getActiveNetworkInfo();
    }

    @Test
    public void liveTilePassesItsGatesInOrder() {
        home = TestSupport.start(MainActivity.class);
        // With no active network the tile stops at the first gate: the test expects a toast and no
        // dialog.
        networkOn(false);
        click(R.id.sunpositionimg);
        assertEquals("Turn on the internet", toast());
        assertNull(dialog());

        // With the network on but no magnetic-field sensor present, the test expects a warning
        // dialog and no permission request.
        networkOn(true);
        click(R.id.sunpositionimg);
        assertEquals("Warning!", ((TextView) dialog().findViewById(R.id.noteheadtxt)).getText().toString());
        assertNull(shadowOf(home).getLastRequestedPermission());

        // Registering the sensor clears that gate, so the next click reaches the permission
        // request.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        click(R.id.sunpositionimg);
        // Fine location is denied and every other requested permission is granted; that leads to
        // the prompt whose positive button opens the app-details settings.
        answer(home, Manifest.permission.ACCESS_FINE_LOCATION);
        AlertDialog prompt = alert();
        assertEquals("Please allow the permission to use this application.", shadowOf(prompt).getMessage().toString());
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        // With the permissions granted but both providers off, the click now stops at the
        // location-settings prompt.
        TestSupport.grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        TestSupport.locationOff();
        TestSupport.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.sunpositionimg);
        assertEquals("GPS settings", shadowOf(alert()).getTitle().toString());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult(); // the newest
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Request code 12 belongs to this tile; the steps below show that a result carrying this
        // code leads back to the chooser.
        assertEquals(12, settings.requestCode);
        assertTrue(MainActivity.locationSettingsOpened);

        // Back from settings with location still off: the prompt comes again; then on: the chooser.
        shadowOf(home).callOnActivityResult(12, Activity.RESULT_CANCELED, null);
        assertEquals("GPS settings", shadowOf(alert()).getTitle().toString());
        // locationFix also enables both providers, so the second result passes the location gate
        // and the chooser dialog appears.
        TestSupport.locationFix(28.6, 77.2);
        shadowOf(home).callOnActivityResult(12, Activity.RESULT_CANCELED, null);
        dialog().findViewById(R.id.sunpositionselection).performClick();
        assertStarted(Sunpositionactivity.class);
        // screenName records which screen the chooser opened.
        assertEquals("sunposition", MainActivity.screenName);

        // Every gate is now satisfied, so the next click goes straight to the chooser.
        click(R.id.sunpositionimg);
        dialog().findViewById(R.id.moonpositionselection).performClick();
        assertStarted(Moonpositionactivity.class);
    }

    @Test
    public void pathDataAndMapTiles() {
        // Notifications and fine location are granted up front with location off; the test expects
        // path data to open at once while the map tile still stops at the location prompt.
        TestSupport.grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.locationOff();
        home = TestSupport.start(MainActivity.class);
        click(R.id.pathdataimg);
        assertStarted(PathdataActivity.class);
        assertEquals("datapath", MainActivity.screenName);

        // nextStarted removes each intent it returns, so this loop empties the queue and the
        // assertNull below sees only what the map click starts.
        while (nextStarted() != null) {
            // clears what was started before
        }
        networkOn(false);
        click(R.id.mapimg);
        assertEquals("Turn on the internet", toast());
        assertNull(nextStarted());

        networkOn(true);
        click(R.id.mapimg);
        assertEquals("GPS settings", shadowOf(alert()).getTitle().toString());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult(); // the newest
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The map tile uses request code 11, unlike the live tile's 12.
        assertEquals(11, settings.requestCode);
        shadowOf(home).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
        assertEquals("GPS settings", shadowOf(alert()).getTitle().toString());
        TestSupport.locationFix(28.6, 77.2);
        // With a fix in place, a result carrying code 11 opens MapDataActivity directly, with no
        // chooser.
        shadowOf(home).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
        assertStarted(MapDataActivity.class);
        assertEquals("mapdata", MainActivity.screenName);
    }

    @Test
    public void menuSettingsAndBack() throws Exception {
        home = TestSupport.start(MainActivity.class);
        // Runs any work posted to the main looper before the ad frame is checked.
        TestSupport.idle();
        // No ad filled: the ad frame stays empty and the tiles still work.
        assertEquals(0, ((FrameLayout) home.findViewById(R.id.fl_adplaceholder)).getChildCount());
        click(R.id.settingsimg);
        assertStarted(SettingsActivity.class);

        // Opens the popup menu and clicks the share row inside it.
        menuRow(R.id.share_app);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the store details link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));

        menuRow(R.id.rate_app);
        dialog().findViewById(R.id.rateusbtn).performClick();
        // The rate button is expected to open a market URI for this package and to close the
        // dialog.
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted().getDataString());
        assertFalse(dialog().isShowing());

        menuRow(R.id.privacy_app);
        assertStarted(PrivacyPolicyActivity.class);

        // Back first shows the exit dialog and leaves the screen running; only the dialog's later
        // button finishes it.
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(dialog().isShowing());
        assertFalse(home.isFinishing());
        dialog().findViewById(R.id.laterbtn).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void nativeAdFillsTheAdViews() {
        // A one-element array, because the anonymous NativeAd can only change state in an
        // effectively final local.
        boolean[] destroyed = {false};
        // Queued before the activity is built, so the ad load it starts receives this ad.
        AdLoader.deliverNextAd(new NativeAd() {
            @Override public void destroy() { destroyed[0] = true; }
            @Override public String getAdvertiser() { return "Advertiser"; }
            @Override public String getBody() { return "Body"; }
            @Override public String getCallToAction() { return "Install"; }
            @Override public String getHeadline() { return "Headline"; }
            @Override public Image getIcon() {
                return new Image() {
                    @Override public Drawable getDrawable() { return new ColorDrawable(0xff00ff00); }
                };
            }
            // Media content and price are null; the test expects the price view to be INVISIBLE.
            @Override public MediaContent getMediaContent() { return null; }
            @Override public String getPrice() { return null; }
            @Override public Double getStarRating() { return 4.5; }
            @Override public String getStore() { return "Store"; }
        });
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        TestSupport.idle();
        NativeAdView ad = (NativeAdView) ((FrameLayout) home.findViewById(R.id.fl_adplaceholder)).getChildAt(0);
        assertTrue(ad.isShown());
        assertEquals("Headline", text(ad.getHeadlineView()));
        assertEquals("Body", text(ad.getBodyView()));
        assertEquals("Install", text(ad.getCallToActionView()));
        assertEquals("Store", text(ad.getStoreView()));
        assertEquals("Advertiser", text(ad.getAdvertiserView()));
        // The Double 4.5 is read back from the RatingBar as a float and compared within 0.01.
        assertEquals(4.5f, ((RatingBar) ad.getStarRatingView()).getRating(), 0.01f);
        assertTrue(((ImageView) ad.getIconView()).getDrawable() instanceof ColorDrawable);
        assertEquals(View.INVISIBLE, ad.getPriceView().getVisibility());

        // Destroying the activity is expected to destroy the ad it holds, which sets the flag.
        controller.destroy();
        assertTrue(destroyed[0]);
    }

    private void click(int id) {
        // home must already be started, or this throws NullPointerException.
        home.findViewById(id).performClick();
    }

    private void menuRow(int id) throws Exception {
        click(R.id.menubtn);
        // popupWindow is private and is read by reflection. The rows live in the popup's content
        // view, not the activity's, and the menu button is clicked first so the popup exists.
        Field field = MainActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        ((PopupWindow) field.get(home)).getContentView().findViewById(id).performClick();
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling after the click runs work the button's handler posted before the next assertion
        // reads its result.
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    /** Checks the newest screen started (Robolectric hands them out newest first). */
    private static void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static AlertDialog alert() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) dialog();
    }

    /** Answers the last permission request: the given permissions denied, the others granted. */
    private static void answer(Activity activity, String... denied) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Builds one result per requested permission in request order. For example, requesting
        // fine and coarse with fine denied gives {PERMISSION_DENIED, PERMISSION_GRANTED}.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Arrays.asList(denied).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        nextStarted(); // the system's permission screen
        // The results go straight to the activity under the request's own code, as the system
        // would deliver them after the user answers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void networkOn(boolean on) {
        // With null the shadow reports no active network, which the tiles treat as offline; true
        // puts back the network captured in setUp.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }
}
