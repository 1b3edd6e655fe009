/*
 * Tests the path data screen and holds the helpers that ChoosePlaceTest and MapSearchTest import
 * statically. Through @Config the Geo shadow replaces Geocoder in all three classes, and it
 * answers from the static PLACES list. PLACES outlives a test, so places() or openPathdata() must
 * run before a screen starts. ready() lets 200 ms of main-looper time pass so a screen's first
 * delayed round of updates has run. The java.util and ICU default zones are pinned to UTC before
 * each test and reset after.
 */
package com.zenlelin.sunmoonpositioncalender.places;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlelin.sunmoonpositioncalender.Activities.MainActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PathdataActivity;
import com.zenlelin.sunmoonpositioncalender.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** The path data screen, and the places, geocoder and screen helpers the place tests share. */
@RunWith(AppTestRunner.class)
@Config(shadows = PathdataTest.Geo.class)
public class PathdataTest {

    /**
     * Geocoder answers for every Geocoder the screens make: ShadowGeocoder keeps its answers per
     * instance and leaves the synchronous name search to a 15 s time-out, and most screens make
     * their own Geocoder.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * places() clears and refills this list. Tests may also add entries, as the Sydney test
         * does, or empty it partway through, as MapSearchTest does.
         */
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets any screen that checks this go on to its
            // lookups.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES) {
                // A place matches when it lies within 0.5 degrees on each axis separately. For
                // example, 48.85,2.35 matches Paris at 48.8566,2.3522. Every match is returned,
                // max is not applied, and no match gives an empty list.
                if (Math.abs(a.getLatitude() - latitude) < 0.5 && Math.abs(a.getLongitude() - longitude) < 0.5) found.add(a);
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            // The locality must equal the name apart from case, so "paris" finds Paris. There is
            // no partial matching, and "Atlantis" finds nothing.
            for (Address a : PLACES) if (a.getLocality().equalsIgnoreCase(name)) found.add(a);
            return found;
        }
    }

    static void places() {
        Geo.PLACES.clear();
        // Three known places; New Delhi comes first, and every screen opened by openPathdata()
        // starts there.
        Geo.PLACES.add(place("New Delhi", "India", 28.6139, 77.2090));
        Geo.PLACES.add(place("London", "United Kingdom", 51.5074, -0.1278));
        Geo.PLACES.add(place("Paris", "France", 48.8566, 2.3522));
    }

    private static Address place(String city, String country, double latitude, double longitude) {
        Address a = new Address(Locale.US);
        a.setLocality(city);
        a.setCountryName(country);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    /** The path data screen at New Delhi after its first delayed round of updates. */
    static PathdataActivity openPathdata() {
        places();
        // The fix equals New Delhi's coordinates, so the reverse lookup finds it.
        locationFix(28.6139, 77.2090);
        return ready(start(PathdataActivity.class));
    }

    static <T extends Activity> T ready(T screen) {
        // Tasks posted for up to 200 ms after start run here; anything scheduled later stays
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Opens the place dialog of the screen with this button and picks one of its rows. */
    static void choose(Activity screen, int button, int row) {
        click(screen, button);
        // The dialog opened by the button click is taken through dialog(), and the given row in it
        // is clicked.
        dialog().findViewById(row).performClick();
    }

    /** Types into the latitude/longitude dialog that is showing and presses OK. */
    static void type(String latitude, String longitude) {
        ((EditText) dialog().findViewById(R.id.latitudeedt)).setText(latitude);
        ((EditText) dialog().findViewById(R.id.longiedt)).setText(longitude);
        dialog().findViewById(R.id.okbtnlatlog).performClick();
    }

    /** Answers Yes to the GPS prompt and returns the request the screen started for its result. */
    static int gpsYes(Activity screen) {
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The prompt text is checked exactly, so a change to its wording fails every test that
        // uses this helper.
        assertEquals("Location is disable, do you want enable it?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The location-settings screen is started for a result, and its request code is returned
        // so callers can check it (55 on the path data screen).
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        return settings.requestCode;
    }

    private static void pickDate(PathdataActivity screen, int year, int month, int day) {
        click(screen, R.id.calenderbtn);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months start at 0, so 2 is March and 6 is July. idle() lets the screen
        // recompute after the picker's OK.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void setting(String key, String value) {
        // Mode 0 is MODE_PRIVATE. This is the same settings file the settings screen writes.
        app().getSharedPreferences("locationappstartshardprefrance", 0).edit().putString(key, value).commit();
    }

    /**
     * fields() joins these in this order with a '|' after each one, so the expected strings end
     * with "|" and must follow this order.
     */
    private static final int[] FIELDS = {R.id.statetxtpathdata, R.id.countrynamepathdatatxt, R.id.txttimezone,
            R.id.sunraistxt, R.id.sunsettxt, R.id.civiltxt, R.id.civilendtxt, R.id.nauticaltxt, R.id.nauticalendtxt,
            R.id.astronomicaltxt, R.id.atronomicaltwilightendtxt, R.id.goldenhourtxt, R.id.goldenhourstarttxt,
            R.id.solarnoontxt, R.id.langthofdaytxt, R.id.moonrisetxt, R.id.moonsettxt, R.id.Illuminationtxt,
            R.id.moonphasetxt, R.id.newmoondatetxt, R.id.halfmoonafternewmoon, R.id.fullmoondatetxt,
            R.id.halfmoonnewmoondate, R.id.altitudesolartxt, R.id.azimuthsolartxt, R.id.declinationtxt};

    private static String fields(Activity screen) {
        StringBuilder all = new StringBuilder();
        for (int id : FIELDS) all.append(text(screen, id)).append('|');
        return all.toString();
    }

    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Both the java.util and the android.icu default zones are pinned, so formatting through
        // either library gives UTC.
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // Null hands ICU back to its own default rather than the saved java.util zone.
        android.icu.util.TimeZone.setDefault(null);
    }

    @Test
    public void fromTheHomeTileEveryFieldIsFilledForNewDelhiAndANewDateRecomputes() {
        places();
        locationFix(28.6139, 77.2090);
        // The notification permission is granted before MainActivity starts.
        grant(Manifest.permission.POST_NOTIFICATIONS);
        setting("selecttimezone", "locationtimezoneradio");
        // The home tile is reached through MainActivity, and the intent it starts is reused to
        // open the path data screen as the tile would.
        click(start(MainActivity.class), R.id.pathdataimg);
        Intent opened = nextStarted();
        assertEquals(PathdataActivity.class.getName(), opened.getComponent().getClassName());
        PathdataActivity screen = ready(start(PathdataActivity.class, opened));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.leniarpathdata).getVisibility());

        // 20 March 2024 in India's zone: the almanac gives sunrise 06:25 and sunset 18:33 there.
        pickDate(screen, 2024, 2, 20);
        // Times are in the 24-hour form and in India's zone, set by "locationtimezoneradio". As a
        // worked check, the day length is sunset 18:33 minus sunrise 06:25, which is 12:08.
        assertEquals("New Delhi |India|IST|06:25|18:33|06:01|18:56|05:34|19:24|05:06|19:52|06:57|18:02|12:29|12:08"
                + "|14:15|3:46|81%|Waxing_gibbous|10-3-2024|17-3-2024|25-3-2024|4-3-2024|61.46|180.70|0.1°|", fields(screen));
        assertEquals("28.6'N,77.2'E", text(screen, R.id.latlogpathdata));

        // Four days after full moon the moon is waning gibbous.
        pickDate(screen, 2024, 2, 29);
        // The date label is day/month/year with zero padding.
        assertEquals("29/03/2024", text(screen, R.id.datepathdatatxt));
        assertEquals("06:14|18:38|12:24|Waning_gibbous|3.6°", text(screen, R.id.sunraistxt) + "|" + text(screen, R.id.sunsettxt)
                + "|" + text(screen, R.id.langthofdaytxt) + "|" + text(screen, R.id.moonphasetxt) + "|" + text(screen, R.id.declinationtxt));
    }

    @Test
    public void aSouthernFixIsTakenAndWithoutAFixTheRetriesEnd() {
        places();
        // Sydney is added after places() so that a southern-hemisphere fix has an address.
        Geo.PLACES.add(place("Sydney", "Australia", -33.8688, 151.2093));
        locationFix(-33.8688, 151.2093);
        PathdataActivity screen = ready(start(PathdataActivity.class));
        assertEquals("Sydney |Australia", text(screen, R.id.statetxtpathdata) + "|" + text(screen, R.id.countrynamepathdatatxt));

        // Location on, but no fix yet.
        ShadowLocationManager manager = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // Location stays on, but both providers have no last-known location.
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start(PathdataActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 s of looper time nothing is scheduled, so the retries for a fix have stopped
        // rather than repeating.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static String summerTimes(PathdataActivity screen) {
        // July 13 2024 falls in Paris summer time.
        pickDate(screen, 2024, 6, 13);
        return text(screen, R.id.solarnoontxt) + "|" + text(screen, R.id.solarmidnighttxt) + "|"
                + text(screen, R.id.moonrisetxt) + "|" + text(screen, R.id.moonsettxt) + "|" + text(screen, R.id.atronomicaltwilightendtxt);
    }

    @Test
    public void solarMidnightAndMoonTimesInParisSummerTimeInBothClocks() {
        setting("selecttimezone", "locationtimezoneradio");
        places();
        locationFix(48.8566, 2.3522);
        // 13 July 2024: solar noon after 13:00 in summer time, moonrise after noon, moonset and
        // the end of astronomical twilight after midnight.
        assertEquals("13:57|01:57|13:56|0:43|00:51", summerTimes(ready(start(PathdataActivity.class))));
        setting("timeformat", "tweelhour");
        // The same times in the 12-hour clock: 13:57 becomes 1:57 PM and 00:51 becomes 12:51 AM.
        assertEquals("1:57 PM|1:57 AM|1:56 PM|12:43 AM|12:51 AM", summerTimes(ready(start(PathdataActivity.class))));
    }

    @Test
    public void twelveHourClockInTheDeviceZone() {
        setting("timeformat", "tweelhour");
        PathdataActivity screen = openPathdata();
        // Without "locationtimezoneradio" the device zone is used. India's zone is 5:30 ahead of
        // UTC, so 06:25 becomes 00:55 UTC, shown as 12:55 AM, and 18:33 becomes 13:03, shown as
        // 1:03 PM.
        pickDate(screen, 2024, 2, 20);
        // The same day in UTC, the device's zone: 06:25 IST is 00:55 UTC.
        assertEquals("UTC|12:55 AM|1:03 PM|", text(screen, R.id.txttimezone) + "|" + text(screen, R.id.sunraistxt) + "|"
                + text(screen, R.id.sunsettxt) + "|");
        // Every listed field is filled in this zone and clock as well.
        for (int id : FIELDS) assertEquals(false, text(screen, id).isEmpty());
    }
}
