/*
 * Opens path data from the home tile with a location fix, then turns both providers off and one
 * back on. Each time it checks that PathdataActivity's static content layout and note text swap
 * visibility. It also checks that the number of location listeners ends where it began.
 */
package com.zenlelin.sunmoonpositioncalender.home;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.zenlelin.sunmoonpositioncalender.Activities.MainActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PathdataActivity;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** The location provider switched while path data shows. */
@RunWith(AppTestRunner.class)
public class LocationSwitchTest {

    @Test
    public void providerSwitchSwapsPathDataViews() {
        TestSupport.grant(Manifest.permission.POST_NOTIFICATIONS);
        TestSupport.locationFix(51.5, -0.1);
        MainActivity home = TestSupport.start(MainActivity.class);
        home.findViewById(R.id.pathdataimg).performClick();
        // Robolectric only records the tile's start, so a PathdataActivity is built here from that
        // intent.
        TestSupport.start(PathdataActivity.class, TestSupport.nextStarted());
        TestSupport.idle();
        assertEquals("datapath", MainActivity.screenName);
        assertShown(true);

        ShadowLocationManager location = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // The listener count with the first screen up, compared with the count at the end.
        int listeners = location.getLocationUpdateListeners().size();
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestSupport.idle();
        // With both providers off, the note shows and the content is gone.
        assertShown(false);

        // Only the network provider is turned back on; that alone is expected to bring the content
        // back.
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TestSupport.idle();
        assertShown(true);
        // The screens recreated on the switch leave no listener behind.
        assertEquals(listeners, location.getLocationUpdateListeners().size());
    }

    private static void assertShown(boolean content) {
        // Reads PathdataActivity's static views, so it sees whichever instance set them last.
        // Content and note are always opposite: one is VISIBLE and the other GONE.
        assertEquals(content ? View.VISIBLE : View.GONE, PathdataActivity.locationContentLayout.getVisibility());
        assertEquals(content ? View.GONE : View.VISIBLE, PathdataActivity.locationNoteText.getVisibility());
    }
}
