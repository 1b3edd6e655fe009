/*
 * Robolectric tests for the save-location screen in two modes. The first mode saves the current
 * place with a note and refuses a second identical save. The second mode edits a saved place by
 * current location, typed coordinates and map search, and asks before leaving with an unsaved
 * change. Each screen is reached by capturing the intent the previous screen started with
 * nextStarted and starting it with start. Results are judged by toasts, by whether the screen is
 * finishing, and by rows read back from LocationDatabase. PathdataTest's Geo shadow is installed
 * for every test, so place names come from its lookups.
 */
package com.zenlelin.sunmoonpositioncalender.places;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.*;
import static com.zenlelin.sunmoonpositioncalender.places.PathdataTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.zenlelin.sunmoonpositioncalender.Activities.LoadsavedlayoutActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SavelocationActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SearchmaplayoutActivity;
import com.zenlelin.sunmoonpositioncalender.R;

import database.LocationDatabase;
import model.LocationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Saving the current place with a note, and editing a saved one. */
@RunWith(AppTestRunner.class)
@Config(shadows = PathdataTest.Geo.class)
public class SaveLocationTest {

    /**
     * Joins name, latitude, longitude and note with '|' so one assertEquals checks all four stored
     * fields, e.g. "New Delhi |28.61|77.21|Home".
     */
    private static String row(LocationItem item) {
        return item.getLocationName() + "|" + item.getLatitude() + "|" + item.getLongitude() + "|" + item.getNote();
    }

    @Test
    public void savesTheCurrentPlaceWithANoteOnceOnly() {
        // Goes through the path data screen's location button and its save-current entry; the
        // intent that step starts is the only way into the save screen here.
        choose(openPathdata(), R.id.locationbtn, R.id.savecurrentlayout);
        Intent save = nextStarted();
        SavelocationActivity screen = start(SavelocationActivity.class, save);
        // The name keeps its trailing space, and the coordinates are shown to one decimal, so the
        // fix near 28.61, 77.21 reads 28.6'N,77.2'E.
        assertEquals("Save location|New Delhi |28.6'N,77.2'E", text(screen, R.id.savelocationheadertxt) + "|"
                + text(screen, R.id.locationnametxt) + "|" + text(screen, R.id.latlogsavelocationtxt));
        ((EditText) screen.findViewById(R.id.notesavelocationedt)).setText("Home");
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // a decimal comma is not saved
        click(screen, R.id.donesavelocation);
        assertEquals("Location has been added.", toast());
        assertTrue(screen.isFinishing());
        // Stored values have two decimals (28.61, 77.21), finer than the one-decimal label, and
        // the name is saved with its trailing space.
        assertEquals("New Delhi |28.61|77.21|Home", row(new LocationDatabase(app()).getAllLocations().get(0)));

        // An identical place is refused with a toast, the screen stays open, and the table still
        // holds a single row.
        SavelocationActivity again = start(SavelocationActivity.class, save);
        click(again, R.id.donesavelocation);
        assertEquals("Location already exist", toast());
        assertFalse(again.isFinishing());
        assertEquals(1, new LocationDatabase(app()).getAllLocations().size());
    }

    @Test
    public void editsByCurrentLocationTypedCoordinatesAndSearchThenConfirmsExit() {
        // A row is written straight to the database so the list has exactly one entry to edit,
        // carrying the note "Home".
        new LocationDatabase(app()).addLocation("New Delhi", "28.61", "77.21", "", "Home");
        choose(openPathdata(), R.id.locationbtn, R.id.loadsavedlayout);
        LoadsavedlayoutActivity list = start(LoadsavedlayoutActivity.class, nextStarted());
        ((ViewGroup) list.findViewById(R.id.locationrecycler)).getChildAt(0).findViewById(R.id.editbtnloadsaveimg).performClick();
        Intent edit = nextStarted();
        SavelocationActivity screen = start(SavelocationActivity.class, edit);
        // In edit mode the header changes and the note field is filled from the saved row.
        assertEquals("Edit location|Home", text(screen, R.id.savelocationheadertxt) + "|" + text(screen, R.id.notesavelocationedt));

        // With location off, the current-location option must raise the GPS prompt; gpsYes answers
        // it and must return 55, the same value SavedListTest expects.
        locationOff();
        choose(screen, R.id.editbtnsavelocationimg, R.id.usecurrentlocationlayout);
        assertEquals(55, gpsYes(screen));

        choose(screen, R.id.editbtnsavelocationimg, R.id.inputlatloglayout);
        // The typed 51.5074, -0.1278 become London; the label rounds to 51.5'N and keeps the minus
        // sign before 'E, giving -0.1'E.
        type("51.5074", "-0.1278");
        assertEquals("London|51.5'N,-0.1'E", text(screen, R.id.locationnametxt) + "|" + text(screen, R.id.latlogsavelocationtxt));

        choose(screen, R.id.editbtnsavelocationimg, R.id.searchlayout);
        Intent search = nextStarted();
        // The search screen gets "editlocation" as its "activity" extra; after done it finishes,
        // and the pick appears on this edit screen instead of being added as a row.
        assertEquals("editlocation", search.getStringExtra("activity"));
        SearchmaplayoutActivity map = ready(start(SearchmaplayoutActivity.class, search));
        ((SearchView) map.findViewById(R.id.searchview)).setQuery("Paris", true);
        click(map, R.id.donelatlogmapimg);
        assertTrue(map.isFinishing());
        assertEquals("Paris|48.9'N,2.4'E", text(screen, R.id.locationnametxt) + "|" + text(screen, R.id.latlogsavelocationtxt));

        // Refused entries, then cancel: the place to save stays Paris.
        choose(screen, R.id.editbtnsavelocationimg, R.id.inputlatloglayout);
        // "-" and "." are not numbers and get one toast; 95 is outside the ±90 latitude range and
        // gets the other. Neither entry replaces Paris.
        type("-", ".");
        assertEquals("Enter proper latitude and longitude", toast());
        type("95", "10");
        assertEquals("Invalid latitude and longitude", toast());
        // dialog() yields the coordinates dialog still open; cancelling it leaves the chosen place
        // unchanged.
        dialog().findViewById(R.id.cancelbtnlatlog).performClick();

        // Leaving with a changed place asks first.
        click(screen, R.id.back_btn_savelocation);
        // Back after a change raises a confirmation instead of finishing; the negative button
        // keeps the screen, and idle lets posted work run before the check.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit ?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());
        // Saving in edit mode rewrites the existing row with the new place at full precision and
        // keeps the note "Home".
        click(screen, R.id.donesavelocation);
        assertEquals("Location Updated..", toast());
        assertTrue(screen.isFinishing());
        assertEquals("Paris|48.8566|2.3522|Home", row(new LocationDatabase(app()).getAllLocations().get(0)));

        // Reopens with the original edit intent, changes to London, then confirms exit; the screen
        // finishes but the database still says Paris, so leaving discards the change.
        SavelocationActivity again = start(SavelocationActivity.class, edit);
        choose(again, R.id.editbtnsavelocationimg, R.id.inputlatloglayout);
        type("51.5074", "-0.1278");
        click(again, R.id.back_btn_savelocation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
        assertEquals("Paris", new LocationDatabase(app()).getAllLocations().get(0).getLocationName());
        // Unchanged, it leaves at once.
        SavelocationActivity unchanged = start(SavelocationActivity.class, edit);
        // With nothing changed, back finishes the screen directly, without a dialog.
        click(unchanged, R.id.back_btn_savelocation);
        assertTrue(unchanged.isFinishing());
    }
}
