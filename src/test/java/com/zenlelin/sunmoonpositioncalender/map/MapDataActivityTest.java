/*
 * Tests the map screen, which draws one marker and three lines at a place and shows a title with
 * that day's sunrise and sunset. open() writes the three settings before starting the activity, so
 * the new screen reads them at start. The helpers read MapDataActivity's static fields (googleMap,
 * mapContainer, mapTitleText and others), and each start overwrites them, so an assertion always
 * looks at the latest map screen. The default zone is pinned to UTC before each test and restored
 * after, which fixes what the device-zone times must be.
 */
package com.zenlelin.sunmoonpositioncalender.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.zenlelin.sunmoonpositioncalender.Activities.LoadsavedlayoutActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.MainActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.MapDataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SearchmaplayoutActivity;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sunmoon.LocationService;
import database.LocationDatabase;

@RunWith(AppTestRunner.class)
public class MapDataActivityTest {
    /**
     * Tokyo is nine hours ahead of UTC, so its times wrap across midnight in UTC, and the 12-hour
     * checks below depend on that.
     */
    private static final double TOKYO_LAT = 35.68, TOKYO_LON = 139.69;
    private TimeZone deviceZone;

    @Before
    public void deviceInUtc() {
        // The zone is kept so that restoreZone() can put back whatever the JVM had.
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    private static MapDataActivity open(String startMode, String zoneMode, String clock) {
        // commit() writes synchronously, so the values are in place before the activity reads them
        // at start.
        TestSupport.app().getSharedPreferences("locationappstartshardprefrance", Context.MODE_PRIVATE).edit()
                .putString("locappstart", startMode).putString("selecttimezone", zoneMode)
                .putString("timeformat", clock).commit();
        return TestSupport.start(MapDataActivity.class);
    }

    /** The one marker and the three lines all sit at this place; the sunrise line points east, sunset west. */
    private static void assertDrawnAt(double lat, double lon) {
        // There is exactly one marker, so a redraw has to replace the old marker, not add a second
        // one.
        assertEquals(1, MapDataActivity.googleMap.getMarkers().size());
        LatLng marker = MapDataActivity.googleMap.getMarkers().get(0).getPosition();
        assertEquals(lat, marker.latitude, 1e-4);
        assertEquals(lon, marker.longitude, 1e-4);
        List<Polyline> lines = MapDataActivity.googleMap.getPolylines();
        assertEquals(3, lines.size());
        for (Polyline line : lines) {
            assertEquals(lat, line.getPoints().get(0).latitude, 1e-4);
            assertEquals(lon, line.getPoints().get(0).longitude, 1e-4);
        }
        assertTrue(lines.get(0).getPoints().get(1).longitude > lon);
        assertTrue(lines.get(1).getPoints().get(1).longitude < lon);
        assertEquals(View.VISIBLE, MapDataActivity.mapContainer.getVisibility());
        assertEquals(View.VISIBLE, MapDataActivity.mapLegendView.getVisibility());
        assertEquals(View.GONE, MapDataActivity.mapPlaceholder.getVisibility());
    }

    private static int[] hours(String pattern) {
        // matches() needs the whole title to fit the pattern. Group 1 is the sunrise hour and
        // group 2 the sunset hour, and a failed match prints the real title.
        Matcher m = Pattern.compile(pattern).matcher(MapDataActivity.mapTitleText.getText());
        assertTrue(MapDataActivity.mapTitleText.getText().toString(), m.matches());
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    @Test
    public void locationOnShowsLiveFixOrStoredPlaceWithTimesInChosenZoneAndClock() {
        TestSupport.locationFix(TOKYO_LAT, TOKYO_LON);
        open("showcurrentlocationradio", "locationtimezoneradio", "twentyfourhour");
        assertDrawnAt(TOKYO_LAT, TOKYO_LON);
        // Tokyo's own zone: sunrise 4:25-6:51, sunset 16:28-19:01 the whole year.
        int[] local = hours("Sunrise (\\d\\d):\\d\\d   Sunset (\\d\\d):\\d\\d");
        // These bounds cover the year's extremes given above, so the check holds on any run date.
        assertTrue(local[0] >= 4 && local[0] <= 6);
        assertTrue(local[1] >= 16 && local[1] <= 19);

        // The device zone (UTC) and the 12-hour clock: Tokyo's sunrise falls in the UTC evening.
        open("showcurrentlocationradio", "defaulttimezoneradio", "tweelhour");
        // The pattern's first group is the sunrise hour, which in UTC falls in the previous
        // evening. Worked example: a 05:00 Tokyo sunrise is 20:00 UTC, which shows as 8 PM; a
        // 17:00 sunset is 08:00 UTC, which shows as 8 AM. The local range 4:25-6:51 becomes 7-9
        // PM, and 16:28-19:01 becomes 7-10 AM.
        int[] utc = hours("Sunrise (\\d{1,2}):\\d\\d PM   Sunset (\\d{1,2}):\\d\\d AM");
        assertTrue(utc[0] >= 7 && utc[0] <= 9);
        assertTrue(utc[1] >= 7 && utc[1] <= 10);

        // Most-viewed mode restores the map's stored place rather than the live fix.
        TestSupport.app().getSharedPreferences("savelatlogmapshardprefrance", Context.MODE_PRIVATE).edit()
                .putFloat("latitude", 48.85f).putFloat("longitude", 2.35f).commit();
        // The live fix is still Tokyo, so drawing Paris shows the stored floats in
        // "savelatlogmapshardprefrance" win in this mode.
        open("showmostviewlocationradio", "defaulttimezoneradio", "twentyfourhour");
        assertDrawnAt(48.85, 2.35);
    }

    @Test
    public void locationOffShowsPlaceholderInsteadOfMap() {
        TestSupport.locationOff();
        // This start uses the same settings that draw the map when location is on; only the
        // location state differs.
        open("showcurrentlocationradio", "defaulttimezoneradio", "twentyfourhour");
        assertEquals(View.VISIBLE, MapDataActivity.mapPlaceholder.getVisibility());
        assertEquals(View.GONE, MapDataActivity.mapContainer.getVisibility());
        assertEquals(View.GONE, MapDataActivity.mapTitleText.getVisibility());
        assertEquals(View.GONE, MapDataActivity.mapLegendView.getVisibility());
        // With location off the map is not drawn at all, and the static map has no markers.
        assertTrue(MapDataActivity.googleMap.getMarkers().isEmpty());
    }

    /** A geocoder that knows one country north of 40 degrees, and another elsewhere. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryName(latitude > 40 ? "France" : "Elsewhere");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CountryGeocoder.class)
    public void locationButtonChoosesCurrentSavedOrSearchedPlace() {
        TestSupport.locationFix(TOKYO_LAT, TOKYO_LON);
        // The screen opens in most-viewed mode with a Tokyo fix.
        MapDataActivity map = open("showmostviewlocationradio", "defaulttimezoneradio", "twentyfourhour");

        // Current location: the new fix is drawn and stored as the map's place.
        TestSupport.locationFix(-33.87, 151.21);
        map.findViewById(R.id.locationbtnmapdata).performClick();
        TestSupport.dialog().findViewById(R.id.usecurrentlocationlayout).performClick();
        assertDrawnAt(-33.87, 151.21);
        assertEquals("Elsewhere", MapDataActivity.countryNameText.getText().toString());
        // Picking the current location also stores its latitude as the map's place.
        assertEquals(-33.87f, TestSupport.app().getSharedPreferences("savelatlogmapshardprefrance",
                Context.MODE_PRIVATE).getFloat("latitude", 0), 1e-4);

        map.findViewById(R.id.locationbtnmapdata).performClick();
        TestSupport.dialog().findViewById(R.id.searchlayout).performClick();
        // The search row opens the search screen and names the map as the caller through the
        // "activity" extra.
        Intent search = TestSupport.nextStarted();
        assertEquals(SearchmaplayoutActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("mapdata", search.getStringExtra("activity"));

        // Saved place: picking the row in the saved list moves the marker and redraws.
        map.findViewById(R.id.locationbtnmapdata).performClick();
        TestSupport.dialog().findViewById(R.id.loadsavedlayout).performClick();
        Intent saved = TestSupport.nextStarted();
        // The saved-list screen receives the caller name under a different key, "activityname".
        assertEquals("mapdata", saved.getStringExtra("activityname"));
        // The row is added after the intent is captured but before the list screen starts, so the
        // list shows Paris as its only row, at child 0. Coordinates are stored as strings.
        new LocationDatabase(TestSupport.app()).addLocation("Paris", "48.85", "2.35", "", "");
        LoadsavedlayoutActivity list = TestSupport.start(LoadsavedlayoutActivity.class, saved);
        ((ViewGroup) list.findViewById(R.id.locationrecycler)).getChildAt(0).performClick();
        // The row click redraws the map screen from the list screen, so the static map fields now
        // hold Paris, and the list screen finishes itself.
        assertDrawnAt(48.85, 2.35);
        assertEquals("France", MapDataActivity.countryNameText.getText().toString());
        assertTrue(list.isFinishing());
    }

    @Test
    public void providerSwitchSwapsMapViewsOnMapScreen() {
        TestSupport.locationFix(TOKYO_LAT, TOKYO_LON);
        MapDataActivity map = open("showcurrentlocationradio", "defaulttimezoneradio", "twentyfourhour");
        // The static screen name is set to "mapdata" before the service is built on the map
        // screen; the provider callbacks below are then checked against the map's views.
        MainActivity.screenName = "mapdata";
        LocationService service = new LocationService(map);
        // Disabling the gps provider alone hides the map and the title and shows the placeholder.
        service.onProviderDisabled("gps");
        assertEquals(View.VISIBLE, MapDataActivity.mapPlaceholder.getVisibility());
        assertEquals(View.GONE, MapDataActivity.mapContainer.getVisibility());
        assertEquals(View.GONE, MapDataActivity.mapTitleText.getVisibility());

        service.onProviderEnabled("gps");
        // The redraw after re-enabling is not run at once; 200 ms of main-looper time runs it, and
        // the map again holds exactly one marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertDrawnAt(TOKYO_LAT, TOKYO_LON);
        assertEquals(View.VISIBLE, MapDataActivity.mapTitleText.getVisibility());
    }
}
