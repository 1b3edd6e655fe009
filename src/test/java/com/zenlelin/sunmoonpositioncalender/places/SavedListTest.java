/*
 * Robolectric tests for the saved-places list, opened from the path data screen or the map data
 * screen. They add places three ways (current location, typed coordinates, map search) and check
 * that duplicates are refused. They also filter the names as text is typed, and use each row's
 * note, delete and edit buttons. Picking a row must fill the screen that opened the list. Rows are
 * read from the RecyclerView's laid-out child views, so checks see what the list displays, in
 * order. Each test starts from whatever it writes to LocationDatabase itself.
 */
package com.zenlelin.sunmoonpositioncalender.places;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.*;
import static com.zenlelin.sunmoonpositioncalender.places.PathdataTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.zenlelin.sunmoonpositioncalender.Activities.LoadsavedlayoutActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.MapDataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PathdataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SavelocationActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SearchmaplayoutActivity;
import com.zenlelin.sunmoonpositioncalender.R;

import database.LocationDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The saved places list. */
@RunWith(AppTestRunner.class)
@Config(shadows = PathdataTest.Geo.class)
public class SavedListTest {

    /**
     * Opens the list through the path data screen's location button and its load-saved entry, then
     * starts the intent that click produced.
     */
    private static LoadsavedlayoutActivity openList() {
        choose(openPathdata(), R.id.locationbtn, R.id.loadsavedlayout);
        return start(LoadsavedlayoutActivity.class, nextStarted());
    }

    /**
     * Index among laid-out children; this matches the list position here because the few rows all
     * fit on screen.
     */
    private static View row(LoadsavedlayoutActivity list, int index) {
        return ((ViewGroup) list.findViewById(R.id.locationrecycler)).getChildAt(index);
    }

    /** The names the list shows, one per row. */
    private static String names(LoadsavedlayoutActivity list) {
        // Each row's name is followed by '|', so an empty list gives "" and three rows give "New
        // Delhi|London|Paris|".
        StringBuilder names = new StringBuilder();
        ViewGroup rows = list.findViewById(R.id.locationrecycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.append(((TextView) rows.getChildAt(i).findViewById(R.id.locationnamervitemtxt)).getText()).append('|');
        }
        return names.toString();
    }

    @Test
    public void addsThreeWaysAndFiltersAsYouType() {
        LoadsavedlayoutActivity list = openList();
        // The database is empty at first, so the empty-list text is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.nolocationtxt).getVisibility());

        // The first current-location add stores the fix; repeating it with the same fix is refused
        // as a duplicate.
        choose(list, R.id.floatbtn, R.id.usecurrentlocationlayout);
        assertEquals("Location has been added.", toast());
        choose(list, R.id.floatbtn, R.id.usecurrentlocationlayout);
        assertEquals("Location already exist", toast());

        choose(list, R.id.floatbtn, R.id.inputlatloglayout);
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // a decimal comma is not saved
        // The typed London is saved under the German locale; US is restored at once so later
        // labels format with dots.
        type("51.5074", "-0.1278");
        java.util.Locale.setDefault(java.util.Locale.US);
        assertEquals("Location has been added.", toast());

        choose(list, R.id.floatbtn, R.id.searchlayout);
        Intent search = nextStarted();
        // With "loadsaved" as the origin, the done button on the search screen adds the pick as a
        // new row and toasts.
        assertEquals("loadsaved", search.getStringExtra("activity"));
        SearchmaplayoutActivity map = ready(start(SearchmaplayoutActivity.class, search));
        ((SearchView) map.findViewById(R.id.searchview)).setQuery("Paris", true);
        click(map, R.id.donelatlogmapimg);
        assertEquals("Location has been added.", toast());
        // Rows keep the order in which they were added.
        assertEquals("New Delhi|London|Paris|", names(list));
        // London's row shows coordinates rounded to one decimal, e.g. -0.1278 → -0.1'E.
        assertEquals("51.5'N,-0.1'E", ((TextView) row(list, 1).findViewById(R.id.latlogrvitemtxt)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.nolocationtxt).getVisibility());

        // The search icon opens a filter field. Matching ignores case, so "LON" keeps only London.
        // "x" matches nothing and brings the empty-list text back. Closing restores all three
        // rows.
        click(list, R.id.searchsavelocationimg);
        EditText filter = list.findViewById(R.id.searchloadsaveedt);
        filter.setText("LON");
        assertEquals("London|", names(list));
        filter.setText("x");
        assertEquals(View.VISIBLE, list.findViewById(R.id.nolocationtxt).getVisibility());
        click(list, R.id.closesavelocationimg);
        assertEquals("New Delhi|London|Paris|", names(list));

        // Location off: the GPS prompt shows on this screen.
        locationOff();
        // This screen raises the same GPS prompt, and gpsYes must return 55 here too.
        choose(list, R.id.floatbtn, R.id.usecurrentlocationlayout);
        assertEquals(55, gpsYes(list));
    }

    @Test
    public void noteDeleteAfterConfirmingEditAndPickForPathdata() {
        // Two rows are seeded: London with note "Rainy" and Paris with an empty note.
        LocationDatabase database = new LocationDatabase(app());
        database.addLocation("London", "51.51", "-0.13", "", "Rainy");
        database.addLocation("Paris", "48.86", "2.35", "", "");
        LoadsavedlayoutActivity list = openList();

        // A row with an empty note hides its note button; London's shows the note text in a
        // dialog.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.notebtnloadsaveimg).getVisibility());
        row(list, 0).findViewById(R.id.notebtnloadsaveimg).performClick();
        assertEquals("Rainy", ((TextView) dialog().findViewById(R.id.notetxt)).getText().toString());

        // Delete asks first. The negative button keeps both rows; the positive one removes Paris
        // from both the list and the table.
        row(list, 1).findViewById(R.id.deletebtnloadsaveimg).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("London|Paris|", names(list));
        row(list, 1).findViewById(R.id.deletebtnloadsaveimg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Deleted the location", toast());
        assertEquals("London|", names(list));
        assertEquals(1, database.getAllLocations().size());

        // Edit starts the save screen with the origin "loadsavelocation", the name, the note and
        // the latitude. The latitude is stored as the string "51.51" and comes back as a double
        // extra.
        row(list, 0).findViewById(R.id.editbtnloadsaveimg).performClick();
        Intent edit = nextStarted();
        assertEquals(SavelocationActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("loadsavelocation|London|Rainy|51.51", edit.getStringExtra("activity") + "|" + edit.getStringExtra("locationname")
                + "|" + edit.getStringExtra("note") + "|" + edit.getDoubleExtra("latitude", 0));

        // Tapping the card picks the place for the path data screen: the list finishes, and its
        // static texts show "London " and 51.51, -0.13 rounded to 51.5'N,-0.1'E.
        row(list, 0).findViewById(R.id.cardviewlocationload).performClick();
        assertTrue(list.isFinishing());
        assertEquals("London |51.5'N,-0.1'E", PathdataActivity.stateText.getText() + "|" + PathdataActivity.latLongText.getText());
    }

    @Test
    public void mapRouteAddsAndEditsBeforePathdataWasOpened() {
        places();
        PathdataActivity.geocoder = null; // a fresh run: the path data screen was never opened
        // Its time zone text and zone are cleared as well, matching that fresh-run state.
        PathdataActivity.timezoneText = null;
        PathdataActivity.timeZone = null;
        // The fix at New Delhi comes first; this test reaches the list through the map data
        // screen's location menu.
        locationFix(28.6139, 77.2090);
        choose(ready(start(MapDataActivity.class)), R.id.locationbtnmapdata, R.id.loadsavedlayout);
        LoadsavedlayoutActivity list = start(LoadsavedlayoutActivity.class, nextStarted());
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // a decimal comma is not saved
        choose(list, R.id.floatbtn, R.id.usecurrentlocationlayout);
        assertEquals("Location has been added.", toast());
        choose(list, R.id.floatbtn, R.id.searchlayout);
        SearchmaplayoutActivity map = ready(start(SearchmaplayoutActivity.class, nextStarted()));
        ((SearchView) map.findViewById(R.id.searchview)).setQuery("Paris", true);
        click(map, R.id.donelatlogmapimg);
        // Both the current-location add and the search add work on this route, in that order.
        assertEquals("New Delhi|Paris|", names(list));
        java.util.Locale.setDefault(java.util.Locale.US);

        row(list, 1).findViewById(R.id.editbtnloadsaveimg).performClick();
        SavelocationActivity edit = start(SavelocationActivity.class, nextStarted());
        // The edit screen still finds Paris's time zone and shows its display name followed by its
        // ID, even with the path data statics cleared.
        assertEquals("Central European Standard Time, Europe/Paris", text(edit, R.id.timezonesavelocationtxt));

        // Picked for the map where the geocoder finds no address (open sea): the list still closes
        // and the country shown stays as it was.
        Geo.PLACES.clear();
        row(list, 1).findViewById(R.id.cardviewlocationload).performClick();
        assertTrue(list.isFinishing());
        // The country text keeps the value "India" from the earlier New Delhi fix.
        assertEquals("India", MapDataActivity.countryNameText.getText().toString());
    }
}
