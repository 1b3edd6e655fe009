/*
 * Tests the search screen opened from the path data screen and from the map screen, with the Geo
 * shadow answering every name lookup. markers() lists the search map's markers as "title
 * latitude|" entries. A found place is passed back to its caller when the done button is clicked,
 * and what that caller stores depends on which screen opened the search.
 */
package com.zenlelin.sunmoonpositioncalender.places;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.*;
import static com.zenlelin.sunmoonpositioncalender.places.PathdataTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zenlelin.sunmoonpositioncalender.Activities.MapDataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PathdataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SearchmaplayoutActivity;
import com.zenlelin.sunmoonpositioncalender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.annotation.Config;

/** The map search. */
@RunWith(AppTestRunner.class)
@Config(shadows = PathdataTest.Geo.class)
public class MapSearchTest {

    private static String markers(SearchmaplayoutActivity screen) {
        // A one-element array holds the map, because the lambda can only write through a final
        // reference. idle() runs the pending async callback before map[0] is read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        StringBuilder all = new StringBuilder();
        for (Marker marker : map[0].getMarkers()) all.append(marker.getTitle()).append(' ').append(marker.getPosition().latitude).append('|');
        return all.toString();
    }

    @Test
    public void aFoundPlaceIsMarkedAndHandedToPathdataNoMatchIsSaid() {
        PathdataActivity pathdata = openPathdata();
        choose(pathdata, R.id.locationbtn, R.id.searchlayout);
        SearchmaplayoutActivity screen = ready(start(SearchmaplayoutActivity.class, nextStarted()));
        // The search screen opens with a single marker at the caller's place, New Delhi.
        assertEquals("Your current location 28.6139|", markers(screen));
        SearchView search = screen.findViewById(R.id.searchview);

        // "Atlantis" is not in Geo.PLACES, so the name lookup returns an empty list. The screen
        // shows a toast, clears the query and keeps the done button hidden.
        search.setQuery("Atlantis", true);
        assertEquals("No location found", toast());
        assertEquals("", search.getQuery().toString());
        assertFalse(screen.findViewById(R.id.donelatlogmapimg).getVisibility() == View.VISIBLE);

        search.setQuery("Paris", true);
        // The found place replaces the current-location marker rather than adding a second one.
        assertEquals("Paris 48.8566|", markers(screen));
        assertEquals("You choose this location ?|48.9'N,2.4'E", text(screen, R.id.locationstatstxt) + "|" + text(screen, R.id.maplatlogshowtxt));
        click(screen, R.id.donelatlogmapimg);
        assertTrue(screen.isFinishing());
        // Done finishes the search screen and writes Paris into the path data labels and its
        // preferences file.
        assertEquals("Paris |France|48.9'N,2.4'E", text(pathdata, R.id.statetxtpathdata) + "|"
                + text(pathdata, R.id.countrynamepathdatatxt) + "|" + text(pathdata, R.id.latlogpathdata));
        assertEquals(48.8566f, app().getSharedPreferences("savelatlogshardprafrance", 0).getFloat("latitude", 0), 0);
    }

    @Test
    public void withTheStartModeUnsetTheMapShowsThePlaceWithoutStoringIt() {
        // This test does not use openPathdata(), so it fills the places itself. It writes no
        // settings, so the start mode is unset.
        places();
        locationFix(28.6139, 77.2090);
        MapDataActivity map = ready(start(MapDataActivity.class));
        choose(map, R.id.locationbtnmapdata, R.id.searchlayout);
        Intent opened = nextStarted();
        assertEquals("mapdata", opened.getStringExtra("activity"));
        SearchmaplayoutActivity screen = ready(start(SearchmaplayoutActivity.class, opened));
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery("Paris", true);
        click(screen, R.id.donelatlogmapimg);
        assertEquals(48.8566, MapDataActivity.mapLatitude, 0);
        assertEquals("France", MapDataActivity.countryNameText.getText().toString());
        // The map's static latitude moves to Paris, but nothing is written to the map's
        // stored-place file.
        assertFalse(app().getSharedPreferences("savelatlogmapshardprefrance", 0).contains("latitude"));

        // A found place for which the reverse lookup gives no address, as at sea, is still taken.
        SearchmaplayoutActivity again = ready(start(SearchmaplayoutActivity.class, opened));
        ((SearchView) again.findViewById(R.id.searchview)).setQuery("London", true);
        // The list is cleared after the search found London but before done is clicked, so the
        // reverse lookup on done returns an empty list.
        Geo.PLACES.clear();
        click(again, R.id.donelatlogmapimg);
        assertTrue(again.isFinishing());
        assertEquals(51.5074, MapDataActivity.mapLatitude, 0);
    }
}
