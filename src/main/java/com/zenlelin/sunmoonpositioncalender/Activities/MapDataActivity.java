package com.zenlelin.sunmoonpositioncalender.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenlelin.sunmoonpositioncalender.R;

import net.e175.klaus.solarpositioning.SPA;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.sunmoon.LocationService;
import helpers.NetworkHelper;
import helpers.TimezoneHelper;
import sun.position.DeltaTCalculator;

/**
 * This screen shows the chosen place on the map with lines toward today's sunrise, today's sunset
 * and the sun now. Like PathdataActivity it keeps its state in static fields, so that the saved
 * places list, the map search and LocationService can update it through a bare
 * {@code new MapDataActivity()}; those methods need the views bound in onCreate.
 */
@SuppressLint({"SetTextI18n", "SimpleDateFormat"})
public class MapDataActivity extends AppCompatActivity implements OnMapReadyCallback {

    // The lines reach this far from the place, in kilometres.
    private static final double LINE_LENGTH_KM = 2.0;
    private static final int SUNRISE_COLOR = 0xFFFFA000, SUNSET_COLOR = 0xFFD32F2F, SUN_NOW_COLOR = 0xFF1568AF;

    public static FrameLayout mapContainer;
    public static TextView mapTitleText, mapPlaceholder, countryNameText;
    public static LinearLayout mapLegendView;
    // This holds the Geocoder result. Only element 0 is read.
    public static List<Address> addresses;
    public static SharedPreferences mapPrefs;
    public static SharedPreferences.Editor mapPrefsEditor;
    public static double mapLatitude, mapLongitude;
    public static String radioSelection, mapTimezoneSetting, mapTimeFormat;
    public static GoogleMap googleMap;
    private static LocationService locationService;
    // Azimuths in degrees from north through east; NaN where the sun does not rise or set today.
    private static double sunriseAzimuth, sunsetAzimuth, sunNowAzimuth;

    private FrameLayout adContainer;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapdata);
        // The ad container is created and loaded only when a network is present.
        if (NetworkHelper.isNetworkAvailable(this)) {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ac_banner));
            adContainer.addView(adView);
            loadAd();
        } else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#DF712E"));

        mapContainer = findViewById(R.id.mapcontainer);
        mapTitleText = findViewById(R.id.sunrisesunsetmaptxt);
        mapLegendView = findViewById(R.id.maplegendlayout);
        mapPlaceholder = findViewById(R.id.mapplaceholdertxt);
        countryNameText = findViewById(R.id.countrynamemaptxt);
        ImageView backButton = findViewById(R.id.back_btn_mapdata);
        ImageView locationButton = findViewById(R.id.locationbtnmapdata);

        // The same settings as the path data screen, and the map's own stored place.
        SharedPreferences settings = getSharedPreferences("locationappstartshardprefrance", MODE_PRIVATE);
        radioSelection = settings.getString("locappstart", "showcurrentlocationradio");
        mapTimezoneSetting = settings.getString("selecttimezone", "defaulttimezoneradio");
        mapTimeFormat = settings.getString("timeformat", "twentyfourhour");
        mapPrefs = getSharedPreferences("savelatlogmapshardprefrance", MODE_PRIVATE);
        mapPrefsEditor = mapPrefs.edit();

        backButton.setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        locationButton.setOnClickListener(view -> showLocationDialog());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        // LocationService swaps these views when the provider is switched while this screen shows.
        locationService = new LocationService(this);
        showMapViews(locationService.isLocationAvailable());
        if (locationService.isLocationAvailable()) {
            setupMap();
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapdatafragment);
        mapFragment.getMapAsync(this);
    }

    /** Keeps the map and draws the place on it once the place is known. */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (mapContainer.getVisibility() == View.VISIBLE) {
            refreshMap();
        }
    }

    private static void showMapViews(boolean locationOn) {
        int content = locationOn ? View.VISIBLE : View.GONE;
        mapContainer.setVisibility(content);
        mapTitleText.setVisibility(content);
        mapLegendView.setVisibility(content);
        mapPlaceholder.setVisibility(locationOn ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes the place as PathdataActivity.loadLocation does: "showmostviewlocationradio" restores
     * the map's stored place (the live fix when none is stored), "showcurrentlocationradio" takes
     * the live fix. Then the times, country, marker and camera follow.
     */
    public void setupMap() {
        locationService.getLocation();
        if (radioSelection.equals("showmostviewlocationradio")) {
            mapLatitude = mapPrefs.getFloat("latitude", (float) locationService.getLatitude());
            mapLongitude = mapPrefs.getFloat("longitude", (float) locationService.getLongitude());
        } else if (radioSelection.equals("showcurrentlocationradio")) {
            mapLatitude = locationService.getLatitude();
            mapLongitude = locationService.getLongitude();
        }
        showCountry();
        updateMapLocation();
        updateMapMarker();
    }

    private static void showCountry() {
        // No address (or a failing lookup) leaves the country text as it was.
        try {
            addresses = new Geocoder(mapContainer.getContext(), Locale.getDefault()).getFromLocation(mapLatitude, mapLongitude, 1);
            countryNameText.setText(addresses.get(0).getCountryName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Today's sunrise and sunset (SPA) at the place in the zone "selecttimezone" chooses, shown in
     * the "timeformat" clock, and the sun's azimuth at sunrise, at sunset and now.
     */
    public void updateMapLocation() {
        TimeZone zone = mapTimezoneSetting.equals("locationtimezoneradio")
                ? TimeZone.getTimeZone(TimezoneHelper.getTimezoneId(mapLatitude, mapLongitude))
                : TimeZone.getDefault();
        GregorianCalendar now = new GregorianCalendar(zone);
        double deltaT = DeltaTCalculator.deltaT(now);
        // [0] sunrise, [1] transit, [2] sunset; null where the sun stays up or down all day.
        GregorianCalendar[] riseTransitSet = SPA.calculateSunriseTransitSet(now, mapLatitude, mapLongitude, deltaT);
        sunriseAzimuth = azimuthAt(riseTransitSet[0], deltaT);
        sunsetAzimuth = azimuthAt(riseTransitSet[2], deltaT);
        sunNowAzimuth = azimuthAt(now, deltaT);
        SimpleDateFormat clock = new SimpleDateFormat(mapTimeFormat.equals("tweelhour") ? "h:mm a" : "HH:mm", Locale.getDefault());
        clock.setTimeZone(zone);
        String sunrise = riseTransitSet[0] == null ? "--:--" : clock.format(riseTransitSet[0].getTime());
        String sunset = riseTransitSet[2] == null ? "--:--" : clock.format(riseTransitSet[2].getTime());
        mapTitleText.setText("Sunrise " + sunrise + "   Sunset " + sunset);
    }

    private static double azimuthAt(GregorianCalendar time, double deltaT) {
        return time == null ? Double.NaN
                : SPA.calculateSolarPosition(time, mapLatitude, mapLongitude, 0, deltaT).getAzimuth();
    }

    /** Clears the map, marks the place and centres the camera on it. */
    public void updateMapMarker() {
        if (googleMap == null) {
            return;
        }
        LatLng place = new LatLng(mapLatitude, mapLongitude);
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(place)
                .title(String.format("%.1f", mapLatitude) + "'N," + String.format("%.1f", mapLongitude) + "'E"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 13));
    }

    /**
     * Redraws the marker and the three lines from the place toward sunrise, sunset and the sun now
     * (the marker is redrawn too, so repeated calls never stack lines).
     */
    public void refreshMap() {
        if (googleMap == null) {
            return;
        }
        updateMapMarker();
        drawLine(sunriseAzimuth, SUNRISE_COLOR);
        drawLine(sunsetAzimuth, SUNSET_COLOR);
        drawLine(sunNowAzimuth, SUN_NOW_COLOR);
    }

    private static void drawLine(double azimuth, int color) {
        if (Double.isNaN(azimuth)) {
            return;
        }
        // The point LINE_LENGTH_KM away along the great circle with this bearing.
        double distance = LINE_LENGTH_KM / 6371.0;
        double bearing = Math.toRadians(azimuth);
        double lat1 = Math.toRadians(mapLatitude);
        double lon1 = Math.toRadians(mapLongitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(distance) + Math.cos(lat1) * Math.sin(distance) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(distance) * Math.cos(lat1),
                Math.cos(distance) - Math.sin(lat1) * Math.sin(lat2));
        googleMap.addPolyline(new PolylineOptions()
                .add(new LatLng(mapLatitude, mapLongitude), new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2)))
                .color(color).width(8));
    }

    private void showLocationDialog() {
        Dialog dialog = new Dialog(MapDataActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.location_settings_layout);
        // This screen offers current location, saved places and map search only.
        dialog.findViewById(R.id.inputlatloglayout).setVisibility(View.GONE);
        dialog.findViewById(R.id.savecurrentlayout).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.locationsettingheadtxt)).setText("Select location");
        dialog.findViewById(R.id.closelocationsettings).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.usecurrentlocationlayout).setOnClickListener(view -> onUseCurrentClick(dialog));
        dialog.findViewById(R.id.loadsavedlayout).setOnClickListener(view -> onLoadSavedClick(dialog));
        dialog.findViewById(R.id.searchlayout).setOnClickListener(view -> onSearchClick(dialog));
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.98f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    private void onUseCurrentClick(Dialog dialog) {
        dialog.dismiss();
        locationService = new LocationService(this);
        showMapViews(locationService.isLocationAvailable());
        if (locationService.isLocationAvailable()) {
            mapLatitude = locationService.getLatitude();
            mapLongitude = locationService.getLongitude();
            // Stored as the map's place, which "showmostviewlocationradio" restores on the next start.
            mapPrefsEditor.putFloat("latitude", (float) mapLatitude);
            mapPrefsEditor.putFloat("longitude", (float) mapLongitude);
            mapPrefsEditor.apply();
            showCountry();
            updateMapLocation();
            updateMapMarker();
            refreshMap();
        }
    }

    private void onLoadSavedClick(Dialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(MapDataActivity.this, LoadsavedlayoutActivity.class);
        intent.putExtra("activityname", "mapdata");
        startActivity(intent);
    }

    private void onSearchClick(Dialog dialog) {
        dialog.dismiss();
        if (NetworkHelper.isNetworkAvailable(this)) {
            Intent intent = new Intent(MapDataActivity.this, SearchmaplayoutActivity.class);
            intent.putExtra("activity", "mapdata");
            startActivity(intent);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The screen width in dp.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
