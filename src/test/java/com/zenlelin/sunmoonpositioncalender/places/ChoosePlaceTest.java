/*
 * Tests the place dialog on the path data screen: typed coordinates, the current location, the GPS
 * prompt, and the search, save and load rows. The helpers and the Geo shadow come from
 * PathdataTest, so every geocoder answer comes from Geo.PLACES. openPathdata() fills that list and
 * opens the screen at New Delhi, which is the place every test here starts from.
 */
package com.zenlelin.sunmoonpositioncalender.places;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.*;
import static com.zenlelin.sunmoonpositioncalender.places.PathdataTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.zenlelin.sunmoonpositioncalender.Activities.LoadsavedlayoutActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PathdataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SavelocationActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SearchmaplayoutActivity;
import com.zenlelin.sunmoonpositioncalender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.annotation.Config;

/** The place dialog of the path data screen. */
@RunWith(AppTestRunner.class)
@Config(shadows = PathdataTest.Geo.class)
public class ChoosePlaceTest {

    @Test
    public void typedCoordinatesAreCheckedBeforeTheyMoveThePlace() {
        PathdataActivity screen = openPathdata();
        choose(screen, R.id.locationbtn, R.id.inputlatloglayout);
        Dialog input = dialog();
        // An empty latitude and "12-3" both get the same message, while "95" gets a different one.
        // Each refusal leaves the dialog open.
        type("", "10");
        assertEquals("Enter proper latitude and longitude", toast());
        type("12-3", "10");
        assertEquals("Enter proper latitude and longitude", toast());
        type("95", "10");
        assertEquals("Invalid latitude and longitude", toast());
        assertTrue(input.isShowing());
        // A valid pair closes the dialog. The label rounds to one decimal, so 51.5074,-0.1278
        // shows as "51.5'N,-0.1'E", and the city text keeps a trailing space.
        type("51.5074", "-0.1278");
        assertFalse(input.isShowing());
        assertEquals("London |United Kingdom|51.5'N,-0.1'E", text(screen, R.id.statetxtpathdata) + "|"
                + text(screen, R.id.countrynamepathdatatxt) + "|" + text(screen, R.id.latlogpathdata));
        // The path data screen stores its place in "savelatlogshardprafrance", a different file
        // from the map's.
        assertEquals(51.5074f, app().getSharedPreferences("savelatlogshardprafrance", 0).getFloat("latitude", 0), 0);

        // A refused entry, then cancel: the place to save is still London.
        choose(screen, R.id.locationbtn, R.id.inputlatloglayout);
        // This entry is refused and then cancelled, and the latitude extra of the save intent
        // shows the place was left at London.
        type("95", "10");
        dialog().findViewById(R.id.cancelbtnlatlog).performClick();
        choose(screen, R.id.locationbtn, R.id.savecurrentlayout);
        assertEquals(51.5074, nextStarted().getDoubleExtra("latitude", 0), 0);
    }

    @Test
    public void currentLocationOrTheGpsPromptOnThisScreen() {
        PathdataActivity screen = openPathdata();
        // The fix is set after the screen opened, so the row click reads the fix at that moment.
        locationFix(51.5074, -0.1278);
        choose(screen, R.id.locationbtn, R.id.usecurrentlocationlayout);
        assertEquals("London ", text(screen, R.id.statetxtpathdata));

        locationOff();
        choose(screen, R.id.locationbtn, R.id.usecurrentlocationlayout);
        // With location off the row shows the GPS prompt instead. gpsYes() accepts it and gets
        // request code 55 back, and the place stays London.
        assertEquals(55, gpsYes(screen));
        assertEquals("London ", text(screen, R.id.statetxtpathdata));
    }

    @Test
    public void searchSaveCurrentAndLoadSavedOpenTheirScreens() {
        PathdataActivity screen = openPathdata();
        choose(screen, R.id.locationbtn, R.id.searchlayout);
        Intent search = nextStarted();
        assertEquals(SearchmaplayoutActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("pathdata", search.getStringExtra("activity"));

        choose(screen, R.id.locationbtn, R.id.savecurrentlayout);
        Intent save = nextStarted();
        assertEquals(SavelocationActivity.class.getName(), save.getComponent().getClassName());
        // The save intent carries the caller name, the place name with its trailing space and New
        // Delhi's latitude.
        assertEquals("pathdata|New Delhi |28.6139", save.getStringExtra("activity") + "|"
                + save.getStringExtra("locationname") + "|" + save.getDoubleExtra("latitude", 0));

        choose(screen, R.id.locationbtn, R.id.loadsavedlayout);
        Intent saved = nextStarted();
        assertEquals(LoadsavedlayoutActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("pathdata", saved.getStringExtra("activityname"));
    }

    @Test
    public void saveCurrentBeforeAnyUpdateTakesTheDeviceZone() {
        // Location is off before start, so no round of updates can set a zone.
        locationOff();
        PathdataActivity screen = start(PathdataActivity.class);
        // Clearing the static zone leaves save-current to use the JVM default zone's display name,
        // which this class does not pin.
        PathdataActivity.timeZone = null; // as on a first start, before any round of updates
        choose(screen, R.id.locationbtn, R.id.savecurrentlayout);
        assertEquals(java.util.TimeZone.getDefault().getDisplayName(), nextStarted().getStringExtra("timezonename"));
    }
}
