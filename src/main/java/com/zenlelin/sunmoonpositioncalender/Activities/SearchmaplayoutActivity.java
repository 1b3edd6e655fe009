/*
 * Lets the user search for a place on a Google map and passes the chosen coordinates back to the
 * screen that opened this one. When the map is ready it marks and centres the device location
 * taken from LocationService. A submitted query is geocoded, marked on the map and kept in
 * latitude/longitude, and the done button is then shown. The done button branches on the
 * "activity" intent extra and writes into static fields and views of PathdataActivity,
 * LoadsavedlayoutActivity, SavelocationActivity or MapDataActivity, so the opening screen must
 * have set those up before this one starts.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenlelin.sunmoonpositioncalender.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.sunmoon.LocationService;
import helpers.TimezoneHelper;

import helpers.NetworkHelper;

public class SearchmaplayoutActivity extends FragmentActivity implements OnMapReadyCallback{

    TextView latLngText,statusText;
    SearchView searchView;
    ImageView backButton,doneButton;

    private GoogleMap googleMap;
    /**
     * Hold the last successfully geocoded search result. They are set only in onQueryTextSubmit
     * and stay 0.0 until a search succeeds.
     */
    double latitude,longitude;
    /**
     * Replaced in onCreate by the saved "locappstart" value. Only the "mapdata" branch of
     * onDoneClicked reads it.
     */
    String locationStartMode = "";

    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Converts the screen width from pixels to dp by dividing by density, then truncates. For
     * example, 1080 px at density 2.75 gives 392.7, so 392 dp. The adaptive banner height is then
     * chosen for that width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Expects adView to have been created and added to its container in onCreate. The size must be
     * set before loadAd is called.
     */
    private void loadAd() {
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Called by getMapAsync once the map is ready. The device coordinates are shown rounded to one
     * decimal with "%.1f", so 51.4769 becomes "51.5". The camera first jumps to the marker and
     * then animates to zoom level 10.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        LocationService locationService = new LocationService(SearchmaplayoutActivity.this);
        LatLng currentLocation = new LatLng(locationService.latitude, locationService.longitude);
        String userlatitude = String.format("%.1f", locationService.latitude);
        String userlongitude = String.format("%.1f", locationService.longitude);
        latLngText.setText(userlatitude + "'N" + "," + userlongitude + "'E");
        googleMap.addMarker(new MarkerOptions().position(currentLocation).title("Your current location"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 10));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchmaplayout);

        // The ad layout is shown and loaded only while a network is available. Otherwise it is
        // hidden and adView stays null.
        if (NetworkHelper.isNetworkAvailable(this)) {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            adContainer = findViewById(R.id.ad_view_container);
            // Create an AdView and set the ad unit ID on it.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ac_banner));
            adContainer.addView(adView);
            loadAd();
        } else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        window.setStatusBarColor(Color.parseColor("#DF712E"));
        searchView = findViewById(R.id.searchview);
        latLngText = findViewById(R.id.maplatlogshowtxt);
        backButton = findViewById(R.id.back_btn_searchmap);
        doneButton = findViewById(R.id.donelatlogmapimg);
        statusText = findViewById(R.id.locationstatstxt);

        // Reads the same preference file the settings screen writes, with the same default:
        // current location when "locappstart" was never saved.
        SharedPreferences locationAppStartPref = getSharedPreferences("locationappstartshardprefrance", Context.MODE_PRIVATE);
        locationStartMode = locationAppStartPref.getString("locappstart","showcurrentlocationradio");

        // Selects the branch in onDoneClicked. It must be non-null, because onDoneClicked calls
        // equals on it. Any value other than the four it checks makes the done button do nothing.
        String activityType = getIntent().getStringExtra("activity");

        SupportMapFragment supportMapFragment =
                (SupportMapFragment)
                        getSupportFragmentManager().findFragmentById(R.id.map);

        backButton.setOnClickListener(this::onBackClicked);

        // This is the SearchView's own close icon. Replacing its listener makes a tap clear the
        // query, drop focus and hide the keyboard.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(this::onSearchCloseClicked);

        doneButton.setOnClickListener(view -> SearchmaplayoutActivity.this.onDoneClicked(activityType, view));

        // perform set on query text listener event
        searchView.setOnQueryTextListener(new SearchViewQueryTextListener());

        // Requested last, after all views are bound, because onMapReady writes to latLngText.
        supportMapFragment.getMapAsync(this);
    }

    private void onBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Passing false to setQuery clears the text without submitting it, so onQueryTextSubmit does
     * not run on an empty query.
     */
    private void onSearchCloseClicked(View v) {
        if(v != null){
            searchView.setQuery("",false);
            searchView.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Each branch copies latitude/longitude into another screen's static state and then finishes.
     * The "loadsaved" and "editlocation" branches are the exception: if geocoding fails they stay
     * open and show a toast.
     */
    private void onDoneClicked(String activityType, View v) {

        if (activityType.equals("pathdata")) {

            // Shows the location content and hides the note that replaces it when no location is
            // set.
            PathdataActivity.locationContentLayout.setVisibility(View.VISIBLE);
            PathdataActivity.locationNoteText.setVisibility(View.GONE);

            PathdataActivity.latitude = latitude;
            PathdataActivity.longitude = longitude;

            // Stored as floats, which keep about seven significant digits. apply writes to disk
            // asynchronously, while the static fields above already carry the new values.
            PathdataActivity.prefsEditor.putFloat("latitude", (float) latitude);
            PathdataActivity.prefsEditor.putFloat("longitude", (float) longitude);
            PathdataActivity.prefsEditor.apply();

            String userlatitude;
            String userlongitude;
            userlatitude = String.format("%.1f", PathdataActivity.latitude);
            userlongitude = String.format("%.1f", PathdataActivity.longitude);

            PathdataActivity.latLongText.setText(userlatitude + "'N" + "," + userlongitude + "'E");

            try {
                // Reverse-geocodes to at most one address. If this fails, the country and state
                // texts keep their old values, but the recalculation below and finish still run.
                PathdataActivity.addresses = PathdataActivity.geocoder.getFromLocation(PathdataActivity.latitude, PathdataActivity.longitude, 1);

                String country = PathdataActivity.addresses.get(0).getCountryName();
                // The state falls back from locality to sub-admin area to admin area. If all three
                // are null, the text reads "null ".
                String state = PathdataActivity.addresses.get(0).getLocality();
                if (state == null) {
                    state = PathdataActivity.addresses.get(0).getSubAdminArea();
                }

                if (state == null) {
                    state = PathdataActivity.addresses.get(0).getAdminArea();
                }

                PathdataActivity.countryText.setText(country);
                PathdataActivity.stateText.setText(state + " ");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // These run after PathdataActivity.latitude/longitude are set, so each recalculation
            // uses the new position.
            PathdataActivity.updateSunriseAndDeclination();
            PathdataActivity.updateAstronomicalStartText();
            PathdataActivity.updateNauticalStartText();
            PathdataActivity.updateCivilStartText();
            PathdataActivity.updateSunsetText();
            PathdataActivity.updateCivilEndText();
            PathdataActivity.updateNauticalEndText();
            PathdataActivity.updateAstronomicalEndText();

            // updateGoldenHourText declares ParseException. Catching it here lets the remaining
            // updates still run.
            try {
                PathdataActivity.updateGoldenHourText();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            PathdataActivity.updateSolarNoonText();
            PathdataActivity.updateDayLength();
            PathdataActivity.updateSunAndMoonTimes();

            finish();

        } else if(activityType.equals("loadsaved")){
            try {
                // Here any geocoding failure skips the save and keeps this screen open, with a
                // toast.
                PathdataActivity.addresses = PathdataActivity.geocoder.getFromLocation(latitude, longitude, 1);

                String state = PathdataActivity.addresses.get(0).getLocality();
                if (state == null) {
                    state = PathdataActivity.addresses.get(0).getSubAdminArea();
                }

                if (state == null) {
                    state = PathdataActivity.addresses.get(0).getAdminArea();
                }

                try {

                    // "##.##" keeps at most two decimals and rounds half-even, so 12.3456 becomes
                    // "12.35", with a dot in every locale, as the saved list parses them.
                    DecimalFormat latformat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                    String userlatitude = latformat.format(latitude);

                    DecimalFormat longformat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                    String  userlongitude = longformat.format(longitude);
                    // The coordinates are saved as the two-decimal strings built above, together
                    // with the geocoded state name.
                    LoadsavedlayoutActivity.database.addLocation(state,userlatitude,userlongitude,"","");
                    Toast.makeText(SearchmaplayoutActivity.this,"Location has been added.",Toast.LENGTH_SHORT).show();
                    // The list screen is refreshed before this screen closes, so the new entry
                    // shows when the user returns.
                    LoadsavedlayoutActivity.refreshLocationList();
                    finish();
                }catch (SQLiteConstraintException e){
                    Toast.makeText(SearchmaplayoutActivity.this,"Location already exist",Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(SearchmaplayoutActivity.this,"No location found",Toast.LENGTH_SHORT).show();
            }

        } else if (activityType.equals("editlocation")) {

            try {
                // Fills the location name, coordinates and label of SavelocationActivity. Any
                // failure, including an empty address list, skips all of it and leaves this screen
                // open with a toast.
                PathdataActivity.addresses = PathdataActivity.geocoder.getFromLocation(latitude, longitude, 1);

                String state = PathdataActivity.addresses.get(0).getLocality();
                if (state == null) {
                    state = PathdataActivity.addresses.get(0).getSubAdminArea();
                }

                if (state == null) {
                    state = PathdataActivity.addresses.get(0).getAdminArea();
                }

                SavelocationActivity.locationNameText.setText(state);
                String userlatitude, userlongitude;
                userlatitude = String.format("%.1f", latitude);
                userlongitude = String.format("%.1f", longitude);

                SavelocationActivity.latitude = latitude;
                SavelocationActivity.longitude = longitude;

                SavelocationActivity.latLongText.setText(userlatitude + "'N" + "," + userlongitude + "'E");

                // The time zone label is recomputed only when the location-time-zone setting is
                // active. TimeZone.getTimeZone returns GMT for an id it does not recognise. The
                // label has the form "display name,ID".
                if(SavelocationActivity.timeZoneSetting.equals("locationtimezoneradio")){
                    TimeZone timeZone = TimeZone.getTimeZone(TimezoneHelper.getTimezoneId(latitude, longitude));
                    String timezoneID = timeZone.getID();
                    String timezoneValue = timeZone.getDisplayName();
                    SavelocationActivity.timezoneText.setText(timezoneValue + ","+ timezoneID);
                }

                finish();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SearchmaplayoutActivity.this,"No location found",Toast.LENGTH_SHORT).show();
            }

        } else if(activityType.equals("mapdata")){
            // Created with new instead of an intent, and used only to call its update methods. The
            // views it changes are reached through MapDataActivity's static fields.
            MapDataActivity mapActivity = new MapDataActivity();
            MapDataActivity.mapContainer.setVisibility(View.VISIBLE);
            MapDataActivity.mapTitleText.setVisibility(View.VISIBLE);
            MapDataActivity.mapLegendView.setVisibility(View.VISIBLE);
            MapDataActivity.mapPlaceholder.setVisibility(View.GONE);

            // In the most-viewed mode the point is saved with commit, which is synchronous, before
            // the map updates. In the current-location mode only the in-memory fields change. For
            // any other mode both are skipped, but the map views are still shown and the country
            // is still looked up.
            if(locationStartMode.equals("showmostviewlocationradio")){
                MapDataActivity.mapPrefs = getSharedPreferences("savelatlogmapshardprefrance", MODE_PRIVATE);
                MapDataActivity.mapPrefsEditor = MapDataActivity.mapPrefs.edit();
                MapDataActivity.mapPrefsEditor.putFloat("latitude", (float) latitude);
                MapDataActivity.mapPrefsEditor.putFloat("longitude", (float) longitude);
                MapDataActivity.mapPrefsEditor.commit();

                MapDataActivity.mapLatitude = latitude;
                MapDataActivity.mapLongitude = longitude;

                SharedPreferences timezoneSettingPref = getSharedPreferences("locationappstartshardprefrance", Context.MODE_PRIVATE);
                // Read from the same preference file and key that SettingsActivity writes, with
                // the same "defaulttimezoneradio" default.
                MapDataActivity.mapTimezoneSetting = timezoneSettingPref.getString("selecttimezone", "defaulttimezoneradio");

                mapActivity.updateMapLocation();
                mapActivity.updateMapMarker();
                mapActivity.refreshMap();

            } else if(locationStartMode.equals("showcurrentlocationradio")){
                MapDataActivity.mapLatitude = latitude;
                MapDataActivity.mapLongitude = longitude;

                SharedPreferences timezoneSettingPref = getSharedPreferences("locationappstartshardprefrance", Context.MODE_PRIVATE);
                MapDataActivity.mapTimezoneSetting = timezoneSettingPref.getString("selecttimezone", "defaulttimezoneradio");

                mapActivity.updateMapLocation();
                mapActivity.updateMapMarker();
                mapActivity.refreshMap();
            }

            try {
                // If geocoding fails, the country text keeps its old value and the screen still
                // finishes.
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                MapDataActivity.addresses = geocoder.getFromLocation(latitude, longitude, 1);
                String countryName = MapDataActivity.addresses.get(0).getCountryName();
                MapDataActivity.countryNameText.setText(countryName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            finish();
        }
    }

    /**
     * Only submission does any work. Both methods return false, so the SearchView still performs
     * its default handling.
     */
    class SearchViewQueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // on below line we are getting location name
            // from search view.
            String location = searchView.getQuery().toString();

            // checking if the entered location is null or not.
            if (location != null || location.equals("")) {
                // on below line we are creating and initializing a geo coder.
                Geocoder geocoder = new Geocoder(SearchmaplayoutActivity.this);
                // An empty result list makes get(0) throw, so an unknown place name lands in the
                // same catch as a geocoder IOException. That catch clears the query and shows a
                // toast.
                try {
                    // on below line we are getting location from the
                    // location name and adding that location to address list.
                    List<Address> addressList = geocoder.getFromLocationName(location, 1);

                    // on below line we are getting the location
                    // from our list a first position.
                    Address address = addressList.get(0);

                    // on below line we are creating a variable for our location
                    // where we will add our locations latitude and longitude.
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

                    // on below line we are adding marker to that position.
                    googleMap.clear();
                    // clear removes every earlier marker, including the current-location marker
                    // added in onMapReady, so only the searched place stays marked.
                    googleMap.addMarker(new MarkerOptions().position(latLng).title(location));

                    // below line is to move the camera to that position.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));

                    String userlatitude = String.format("%.1f", address.getLatitude());
                    String userlongitude = String.format("%.1f", address.getLongitude());
                    statusText.setText("You choose this location ?");
                    latLngText.setText(userlatitude + "'N" + "," + userlongitude + "'E");

                    // The full-precision values are kept, while the text above shows them rounded
                    // to one decimal.
                    latitude = address.getLatitude();
                    longitude = address.getLongitude();
                    // The done button is revealed only after a successful search, so onDoneClicked
                    // normally sees real search coordinates.
                    doneButton.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                    searchView.setQuery("",false);
                    searchView.clearFocus();
                    Toast.makeText(SearchmaplayoutActivity.this,"No location found",Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    }

}
