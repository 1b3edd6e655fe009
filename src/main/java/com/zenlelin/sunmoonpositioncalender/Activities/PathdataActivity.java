/*
 * Shows sun and moon figures for one place and one date: twilight, sunrise, sunset, golden hour,
 * solar noon, day length, declination, moonrise, moonset, illumination, phase and the month's
 * phase dates. The place sits in the static latitude and longitude, and the date only as
 * dd/MM/yyyy text in dateText, which every static update method parses again before writing its
 * text views. Each round calls updateSunriseAndDeclination first, since it sets timeZone, and
 * calls the sunrise and sunset updates before updateDayLength, which reads the strings they keep.
 * Rounds start from loadLocation, the location dialog, manual coordinates, the date picker and the
 * return from location settings.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.icu.text.SimpleDateFormat;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenlelin.sunmoonpositioncalender.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.sunmoon.LocationService;
import app.sunmoon.MoonIllumination;
import app.sunmoon.MoonPhase;
import helpers.TimezoneHelper;
import helpers.NetworkHelper;
import ca.rmen.sunrisesunset.SunriseSunset;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunPosition;

/**
 * Views and values are static so the static update methods and showGpsDisabledDialog can reach
 * them without an instance. Each onCreate assigns them again, so they belong to the most recently
 * created screen.
 */
@SuppressLint({"SetTextI18n", "SimpleDateFormat"})
public class PathdataActivity extends AppCompatActivity {

    // Request code passed to startActivityForResult when the system location settings open;
    // onActivityResult reacts only to this value.
    private static final int LOCATION_SETTINGS_OPEN = 55 ;
    // Shows the coordinates to one decimal as latitude'N,longitude'E. For example, 12.97 and 77.59
    // appear as 13.0'N,77.6'E.
    public static TextView latLongText ;
    // Replaced by a fresh LocationService in onCreate, refreshLocation, onUseCurrentClick and
    // onActivityResult, so each check reads a new instance.
    private LocationService locationHelper;
    DatePickerDialog datePickerDialog ;
    // Set by onDateSet with the month already shifted to 1 to 12.
    int selectedDay;
    int selectedMonth;
    int selectedYear;
    public static TextView countryText ;
    public static TextView stateText ;
    // Built in onCreate with the device locale and used by loadLocation, onUseCurrentClick and
    // saveLatLong to turn coordinates into country and place names.
    public static Geocoder geocoder ;
    // Together with longitude, the place every update method reads. It is written by loadLocation,
    // onUseCurrentClick and saveLatLong.
    public static double latitude ;
    public static double longitude ;
    // This holds the Geocoder result. Only element 0 is read.
    public static List<Address> addresses;
    // Counts loadLocation runs in a row where the location helper reported latitude 0. It goes
    // back to 0 on a run with a usable location and in onActivityResult before a new refresh.
    int failedLocationAttempts = 0;
    ImageView backButton,calendarButton,locationButton ;
    // Output views for the update methods. Each view is written only by the method that computes
    // its value.
    public static TextView declinationText,sunriseText,sunsetText,moonriseText,moonsetText,nauticalEndText,astronomicalStartText,nauticalStartText,
                    civilStartText,civilEndText,halfMoonNewMoonDateText,fullMoonDateText,altitudeSolarText,azimuthSolarText,goldenHourStartText,
                    solarNoonText,solarMidnightText,newMoonDateText,moonPhaseText,illuminationText,lengthOfDayText,astronomicalEndText,timezoneText,
                    goldenHourText,dateText,halfMoonAfterNewMoonText,locationNoteText;
    // timeFormat is compared against "twentyfourhour" and "tweelhour" only. sunriseTime and
    // sunsetTime keep the raw 24-hour strings from the calculator for updateDayLength, even when
    // the display is 12-hour. timezoneId comes from TimezoneHelper for the current coordinates.
    public static String timeFormat,sunriseTime,sunsetTime,timezoneMode,timezoneId;
    // Set by loadLocation and updateSunriseAndDeclination from timezoneMode. Every other update
    // method reads timeZone.getID(), so those methods rely on one of these two having run before
    // them.
    public static TimeZone timeZone ;
    public static LinearLayout locationContentLayout;
    // Holds the last chosen coordinates as floats under "latitude" and "longitude". loadLocation
    // reads them back in the most-viewed start mode.
    public static SharedPreferences savedLocationPrefs;
    public static String locationStartMode;
    public static SharedPreferences.Editor prefsEditor;
    // Filled with an AdView only when onCreate finds the network available.
    private FrameLayout adContainer;
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathdata);
        // The banner is built and requested only when NetworkHelper reports a network. Otherwise
        // its whole area is hidden, so no space stays reserved.
        if (NetworkHelper.isNetworkAvailable(this)){
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ac_banner));
            adContainer.addView(adView);
            loadAd();
        }else{

            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }
        Window window = this.getWindow();
        // Drawing the system bar background is required before setStatusBarColor takes effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#DF712E"));
        geocoder = new Geocoder(this, Locale.getDefault());
        latLongText = findViewById(R.id.latlogpathdata);
        stateText = findViewById(R.id.statetxtpathdata);
        countryText = findViewById(R.id.countrynamepathdatatxt);
        timezoneText= findViewById(R.id.txttimezone);
        astronomicalStartText = findViewById(R.id.astronomicaltxt);
        dateText= findViewById(R.id.datepathdatatxt);
        nauticalStartText = findViewById(R.id.nauticaltxt);
        calendarButton = findViewById(R.id.calenderbtn);
        civilStartText = findViewById(R.id.civiltxt);
        backButton = findViewById(R.id.back_btn);
        sunriseText = findViewById(R.id.sunraistxt);
        goldenHourText = findViewById(R.id.goldenhourtxt);
        solarNoonText = findViewById(R.id.solarnoontxt);
        goldenHourStartText = findViewById(R.id.goldenhourstarttxt);
        sunsetText= findViewById(R.id.sunsettxt);
        civilEndText = findViewById(R.id.civilendtxt);
        nauticalEndText =findViewById(R.id.nauticalendtxt);
        astronomicalEndText = findViewById(R.id.atronomicaltwilightendtxt);
        solarMidnightText = findViewById(R.id.solarmidnighttxt);
        newMoonDateText = findViewById(R.id.newmoondatetxt);
        lengthOfDayText = findViewById(R.id.langthofdaytxt);
        declinationText= findViewById(R.id.declinationtxt);
        altitudeSolarText= findViewById(R.id.altitudesolartxt);

        azimuthSolarText = findViewById(R.id.azimuthsolartxt);

        moonriseText = findViewById(R.id.moonrisetxt);
        fullMoonDateText = findViewById(R.id.fullmoondatetxt);
        moonsetText = findViewById(R.id.moonsettxt);
        moonPhaseText = findViewById(R.id.moonphasetxt);

        illuminationText = findViewById(R.id.Illuminationtxt);
        halfMoonAfterNewMoonText = findViewById(R.id.halfmoonafternewmoon);
        halfMoonNewMoonDateText = findViewById(R.id.halfmoonnewmoondate);
        locationButton = findViewById(R.id.locationbtn);
        locationContentLayout = findViewById(R.id.leniarpathdata);
        locationNoteText = findViewById(R.id.notenablelocationtxt);
        // Settings written elsewhere under this preferences name. The defaults give current
        // location at start, 24-hour times and the device time zone.
        SharedPreferences locationAppStartShardPrefrance = getSharedPreferences("locationappstartshardprefrance",MODE_PRIVATE);
        locationStartMode = locationAppStartShardPrefrance.getString("locappstart", "showcurrentlocationradio");

        timeFormat = locationAppStartShardPrefrance.getString("timeformat", "twentyfourhour");
        timezoneMode = locationAppStartShardPrefrance.getString("selecttimezone","defaulttimezoneradio");

        // All setup below, including the back and calendar listeners, happens only with a network.
        // Without one, the screen gets just a toast and those buttons stay without listeners.
        if (NetworkHelper.isNetworkAvailable(this)) {
            locationButton.setOnClickListener(this::onLocationButtonClick);
            try {
                // The permission request does not block. The steps below run at once, whether or
                // not the user has answered.
                if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Today's date is written as dd/MM/yyyy because every update method parses dateText
            // with that same pattern.
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String formattedDate = dateFormat.format(currentDate);
            dateText.setText(formattedDate);
            locationHelper = new LocationService(PathdataActivity.this);
            // The editor is kept in a static field so onUseCurrentClick and saveLatLong can store
            // coordinates through it.
            savedLocationPrefs = getSharedPreferences("savelatlogshardprafrance",MODE_PRIVATE);
            prefsEditor = savedLocationPrefs.edit();
            // With a location available, the content shows and refreshLocation starts the first
            // round. Otherwise the GPS prompt opens and a note replaces the content until
            // onActivityResult sees location turned on.
            if (locationHelper.isLocationAvailable()){
                locationContentLayout.setVisibility(View.VISIBLE);
                locationNoteText.setVisibility(View.GONE);
                refreshLocation();

            }else {
                showGpsDisabledDialog(this);
                locationContentLayout.setVisibility(View.GONE);
                locationNoteText.setVisibility(View.VISIBLE);
            }
            backButton.setOnClickListener(this::onBackClick);
            calendarButton.setOnClickListener(this::onCalendarClick);


        }else {
            Toast.makeText(PathdataActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();

        }
    }

    private void onBackClick(View view) {
        // Goes through the back dispatcher, so any registered back callbacks run before the screen
        // closes.
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onCalendarClick(View view) {
        showDatePicker();
    }


    private void onLocationButtonClick(View view) {
        // The network is checked again at click time, since it can drop after onCreate registered
        // this listener.
        if (NetworkHelper.isNetworkAvailable(this)) {
            showLocationDialog();
        }else{
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    // Builds a dialog with six actions: close, enter coordinates, save the current place, load a
    // saved place, search on a map, and use the current location. Each handler receives the dialog
    // so it can dismiss it first.
    private void showLocationDialog() {
        Dialog dialog = new Dialog(PathdataActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.location_settings_layout);
        LinearLayout useCurrentLocationLayout,loadSavedLayout,inputLatLongLayout,searchLayout,saveCurrentLayout;
        ImageView closeLocationDialog;
        TextView headingText;
        useCurrentLocationLayout = dialog.findViewById(R.id.usecurrentlocationlayout);
        loadSavedLayout=dialog.findViewById(R.id.loadsavedlayout);
        inputLatLongLayout = dialog.findViewById(R.id.inputlatloglayout);
        searchLayout = dialog.findViewById(R.id.searchlayout);
        saveCurrentLayout = dialog.findViewById(R.id.savecurrentlayout);
        headingText = dialog.findViewById(R.id.locationsettingheadtxt);
        closeLocationDialog = dialog.findViewById(R.id.closelocationsettings);
        headingText.setText("Select location");
        closeLocationDialog.setOnClickListener(view -> closeOnClick(dialog,view));
        inputLatLongLayout.setOnClickListener(view -> onInputLatLongClick(dialog,view));
        saveCurrentLayout.setOnClickListener(view -> onSaveCurrentClick(dialog,view));
        loadSavedLayout.setOnClickListener(view -> onLoadSavedClick(dialog,view));
        searchLayout.setOnClickListener(view -> onSearchClick(dialog,view));
        useCurrentLocationLayout.setOnClickListener(view->onUseCurrentClick(dialog,view));
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // A dim amount of 0.98 nearly blacks out the screen behind the dialog.
        layoutParams.dimAmount = 0.98f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    private static void closeOnClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onInputLatLongClick(Dialog dialog, View view) {
        dialog.dismiss();
        showLatLongDialog();

    }

    // Hands the screen's present place to SavelocationActivity. The "timezoneid" extra carries the
    // short zone name shown in timezoneText, and "locationname" carries stateText with its
    // trailing space.
    private void onSaveCurrentClick(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(PathdataActivity.this,SavelocationActivity.class);
        intent.putExtra("latitude",latitude);
        intent.putExtra("longitude",longitude);
        intent.putExtra("timezoneid",timezoneText.getText().toString());
        // timeZone is set by the first round of updates. Until then the device zone, which the
        // default time zone mode uses, stands in.
        intent.putExtra("timezonename",(timeZone != null ? timeZone : TimeZone.getDefault()).getDisplayName().toString());
        intent.putExtra("activity","pathdata");
        intent.putExtra("locationname",stateText.getText().toString());
        startActivity(intent);
    }

    // The "pathdata" extra tells LoadsavedlayoutActivity which screen opened it.
    private void onLoadSavedClick(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(PathdataActivity.this,LoadsavedlayoutActivity.class);
        intent.putExtra("activityname","pathdata");
        startActivity(intent);
    }

    private void onSearchClick(Dialog dialog, View view) {
        dialog.dismiss();
        // The map search is opened only with a network; otherwise the dialog is already gone and
        // only a toast appears.
        if (NetworkHelper.isNetworkAvailable(this)) {
            Intent intent = new Intent(PathdataActivity.this, SearchmaplayoutActivity.class);
            intent.putExtra("activity", "pathdata");
            startActivity(intent);
        }else{
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    // Takes the device position, stores it in the preferences as floats, names it through the
    // geocoder and runs a full update round. When location is unavailable, only the GPS prompt
    // appears and nothing on screen changes.
    private void onUseCurrentClick(Dialog dialog, View view) {
        dialog.dismiss();
        locationHelper = new LocationService(this);
        if (locationHelper.isLocationAvailable()){
            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();

            prefsEditor.putFloat("latitude", (float) latitude);
            prefsEditor.putFloat("longitude", (float) longitude);
            prefsEditor.apply();
            String latitudeOutput = String.format("%.1f", latitude);
            String longitudeOutput = String.format("%.1f", longitude);
            latLongText.setText(latitudeOutput + "'N" + "," + longitudeOutput + "'E");
            // A geocoder failure or an empty result list throws inside this try. Only the place
            // labels then keep their old text; the update round below still runs with the new
            // coordinates.
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                String countryName=addresses.get(0).getCountryName();
                String cityName=addresses.get(0).getLocality();
                String localityName="";
                // Place name falls back from locality to sub-admin area to admin area. For
                // example, an address with no locality but a sub-admin area shows that sub-admin
                // area.
                if(cityName == null) {
                    cityName=addresses.get(0).getSubAdminArea();
                }
                if ( cityName == null) {

                    localityName = addresses.get(0).getAdminArea();

                } else {
                    localityName = cityName;
                }

                countryText.setText(countryName);
                stateText.setText(localityName+" ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // updateSunriseAndDeclination comes first because it sets timeZone, which all later
            // methods read. updateSunsetText must precede updateDayLength.
            updateSunriseAndDeclination();
            updateAstronomicalStartText();
            updateNauticalStartText();
            updateCivilStartText();
            updateSunsetText();
            updateCivilEndText();
            updateNauticalEndText();
            updateAstronomicalEndText();
            try {
                updateGoldenHourText();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            updateSolarNoonText();
            updateDayLength();
            updateSunAndMoonTimes();
        }else{
            showGpsDisabledDialog(this);

        }
    }
    // Posts loadLocation 100 ms later on the Handler of the calling thread. Each retry in
    // loadLocation goes through here again, so every retry is also 100 ms apart.
    public void refreshLocation() {
        locationHelper = new LocationService(PathdataActivity.this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLocation();
            }
        }, 100);
    }

    private void loadLocation() {
        savedLocationPrefs = getSharedPreferences("savelatlogshardprafrance",MODE_PRIVATE);
        prefsEditor = savedLocationPrefs.edit();

        // The most-viewed mode reads the saved coordinates, falling back to the live position when
        // nothing is saved. Current mode reads the live position. Any other mode value leaves
        // latitude and longitude as they were.
        if (locationStartMode.equals("showmostviewlocationradio")){
            latitude = savedLocationPrefs.getFloat("latitude", (float)locationHelper.getLatitude());
            longitude = savedLocationPrefs.getFloat("longitude", (float) locationHelper.getLongitude());

        }else if (locationStartMode.equals("showcurrentlocationradio")){
            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();

        }
        String latitudeOutput = String.format("%.1f", latitude);
        String longitudeOutput = String.format("%.1f", longitude);
        latLongText.setText(latitudeOutput + "'N" + "," + longitudeOutput + "'E");

        // The geocoder runs before the check below, so a lookup failure jumps to the catch and
        // skips both the labels and the retry. The update round after the try still runs.
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // The test reads the live helper's latitude, even when saved coordinates were chosen
            // above. A zero there is treated as no position yet.
            if (locationHelper.getLatitude() != 0){
                countryText.setText(addresses.get(0).getCountryName());
                String locality = addresses.get(0).getLocality();
                String subAdminArea = addresses.get(0).getSubAdminArea();
                String adminArea = addresses.get(0).getAdminArea();

                // Same place-name fallback as onUseCurrentClick: locality, then sub-admin area,
                // then admin area. Each is written with a trailing space.
                if (locality != null) {
                    stateText.setText(locality+" ");
                } else if (subAdminArea != null) {
                    stateText.setText(subAdminArea+" ");
                } else {
                    stateText.setText(adminArea+" ");
                }
                failedLocationAttempts = 0;
                timezoneId = TimezoneHelper.getTimezoneId(latitude,longitude);
                // The zone is chosen here and again at the start of updateSunriseAndDeclination.
                // Both use the same two mode values, and any other value leaves timeZone
                // unchanged.
                if (timezoneMode.equals("defaulttimezoneradio")){
                    timeZone = TimeZone.getDefault();
                    timezoneText.setText(""+timeZone.getDisplayName(false, TimeZone.SHORT));

                }else if (timezoneMode.equals("locationtimezoneradio")){
                    timeZone = TimeZone.getTimeZone(timezoneId);
                    timezoneText.setText(""+timeZone.getDisplayName(false, TimeZone.SHORT));

                }
            } else {
                // no usable location yet, try again, up to three more times, as the live sun and
                // moon screens do; after that the place can still be chosen with the location button
                if (++failedLocationAttempts <= 3) {
                    refreshLocation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateSunriseAndDeclination();
        updateAstronomicalStartText();
        updateNauticalStartText();
        updateCivilStartText();
        updateSunsetText();
        updateCivilEndText();
        updateNauticalEndText();
        updateAstronomicalEndText();
        try {
            updateGoldenHourText();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        updateSolarNoonText();
        updateDayLength();
        updateSunAndMoonTimes();
    }
    // Parses dateText, builds a Location from the coordinate strings and a calculator in the
    // chosen zone, and asks for the astronomical start of morning twilight. Here a date parse
    // failure is swallowed without output, unlike the other update methods.
    public static void updateAstronomicalStartText() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (Exception e) {
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        Location location = new Location(latitude+"", longitude+"");
        // timeZone must already be set, which the round order guarantees by calling
        // updateSunriseAndDeclination first.
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone.getID()+"");
        String localTime = calculator.getAstronomicalSunriseForDate(cal);
        if (timeFormat.equals("twentyfourhour")) {
            astronomicalStartText.setText(localTime);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                // Parsing with "H:mm" and formatting with "h:mm" turns a 24-hour time into an hour
                // from 1 to 12. For example, "18:05" becomes "6:05". Any timeFormat other than
                // "twentyfourhour" or "tweelhour" leaves the text unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(localTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);

                // The AM/PM marker is formatted with Locale.US, so it reads AM or PM on any device
                // language. For example, 05:07 becomes "5:07 AM".
                astronomicalStartText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (Exception e) {

            }
        }
    }

    // Same steps as updateAstronomicalStartText but for the nautical start of morning twilight.
    // Here a date parse failure is printed.
    public static void updateNauticalStartText() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        Location location = new Location(latitude + "", longitude + "");
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone.getID()+"");
        String localTime = calculator.getNauticalSunriseForDate(cal);
        if (timeFormat.equals("twentyfourhour")) {
            nauticalStartText.setText(localTime);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(localTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);

                nauticalStartText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    // Same steps again for the civil start of morning twilight. The 12-hour branch prints parse
    // failures and leaves the old text.
    public static void updateCivilStartText() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        Location location = new Location(latitude + "", longitude + "");
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone.getID()+"");
        String localTime = calculator.getCivilSunriseForDate(cal);
        if (timeFormat.equals("twentyfourhour")) {
            civilStartText.setText(localTime);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(localTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);

                civilStartText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Sets the zone for the whole round, shows official sunrise and keeps its raw string in
    // sunriseTime, then shows the solar declination for the date from solar.SolarCalculator.
    public static void updateSunriseAndDeclination() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The zone ID is looked up on every call, even in device-zone mode where it goes unused.
        timezoneId = TimezoneHelper.getTimezoneId(latitude,longitude);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        if (timezoneMode.equals("defaulttimezoneradio")){
            timeZone = TimeZone.getDefault();
            timezoneText.setText(""+timeZone.getDisplayName(false, TimeZone.SHORT));

        }else if (timezoneMode.equals("locationtimezoneradio")){
            timeZone = TimeZone.getTimeZone(timezoneId);
            timezoneText.setText(""+timeZone.getDisplayName(false, TimeZone.SHORT));

        }

        Location location = new Location(latitude + "", longitude + "");
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone.getID()+"");
        String localTime = calculator.getOfficialSunriseForDate(cal);
        // Kept before any 12-hour conversion, so updateDayLength always receives the H:mm form.
        sunriseTime=localTime;

        if (timeFormat.equals("twentyfourhour")) {
            sunriseText.setText(localTime);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(localTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);

                sunriseText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Declination is shown to one decimal with a degree sign. For example, 23.44 becomes
        // "23.4°".
        solar.SolarCalculator solarCalculator = new solar.SolarCalculator(latitude, longitude);
        double dec = solarCalculator.getDeclination(cal);
        final String declinationOutput =String.format("%.1f", dec);

        declinationText.setText(declinationOutput + "°");


    }

    // Same steps as the other twilight methods, for the astronomical end of evening twilight.
    public static void updateAstronomicalEndText() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        Location location = new Location(latitude + "", longitude + "");
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone.getID()+"");
        String localTime = calculator.getAstronomicalSunsetForDate(cal);
        if (timeFormat.equals("twentyfourhour")) {
            astronomicalEndText.setText(localTime);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(localTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);

                astronomicalEndText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Derives day length from the stored sunrise and sunset strings, which
    // updateSunriseAndDeclination and updateSunsetText must have filled. Both strings are parsed
    // on the same day, so the difference is sunset minus sunrise in milliseconds.
    public static void updateDayLength() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date endDate = null;
        Date startDate = null;
        try {
            endDate = simpleDateFormat.parse(sunsetTime);
            startDate = simpleDateFormat.parse(sunriseTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = endDate.getTime() - startDate.getTime();

        // Splits the milliseconds into whole days, hours and minutes. For example, sunrise 06:12
        // and sunset 18:47 give 45,300,000 ms, so 0 days, 12 hours and 35 minutes, shown as
        // "12:35". Minutes are padded to two digits and hours are not.
        long days = (int) (difference / (1000 * 60 * 60 * 24));
        long hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
        int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
        lengthOfDayText.setText(hours + ":" + (min < 10 ? "0" + min : min));

    }

    // Asks SunriseSunset.getSunriseSunset for two times with the argument 6.00f. Element 0 goes to
    // goldenHourText and element 1 to goldenHourStartText. Callers wrap it in try/catch only
    // because of the throws clause; parse failures are caught inside.
    public static void updateGoldenHourText() throws ParseException {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        // The zone is set before the time, so the calendar passed to the library carries the
        // chosen timeZone.
        cal.setTimeZone(timeZone);
        cal.setTime(dateIs);
        Calendar[] goldenHourTimes = SunriseSunset.getSunriseSunset(cal,latitude,longitude,6.00f);
        String startHour = null;
        String startMin = null;
        String endHour = null;
        String endMin = null;
        // Hour and minute of both results are padded to two digits. For example, 7 and 5 become
        // "07:05", which is also the form the 12-hour branch parses.
        if (goldenHourTimes[0].get(Calendar.HOUR_OF_DAY) < 10){
            startHour = "0"+String.valueOf(goldenHourTimes[0].get(Calendar.HOUR_OF_DAY));
        }else {
            startHour = String.valueOf(goldenHourTimes[0].get(Calendar.HOUR_OF_DAY));
        }
        if (goldenHourTimes[0].get(Calendar.MINUTE) < 10){
            startMin = "0"+String.valueOf(goldenHourTimes[0].get(Calendar.MINUTE));
        }else {
            startMin = String.valueOf(goldenHourTimes[0].get(Calendar.MINUTE));
        }
        if (goldenHourTimes[1].get(Calendar.HOUR_OF_DAY) < 10){
            endHour = "0"+String.valueOf(goldenHourTimes[1].get(Calendar.HOUR_OF_DAY));
        }else {
            endHour = String.valueOf(goldenHourTimes[1].get(Calendar.HOUR_OF_DAY));
        }
        if (goldenHourTimes[1].get(Calendar.MINUTE) < 10){
            endMin = "0"+String.valueOf(goldenHourTimes[1].get(Calendar.MINUTE));
        }else {
            endMin = String.valueOf(goldenHourTimes[1].get(Calendar.MINUTE));
        }
        String startTime = startHour+":"+startMin;
        String endTime = endHour+":"+endMin;
        if (timeFormat.equals("twentyfourhour")) {
            goldenHourText.setText(startHour+":"+startMin);
            goldenHourStartText.setText(endHour+":"+endMin);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                // Both golden-hour strings go through the same H:mm to h:mm conversion. If either
                // fails to parse, both texts stay unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(startTime);
                Date date2 = sdf.parse(endTime);
                String twelveHourStart = new SimpleDateFormat("h:mm").format(date1);
                String twelveHourEnd = new SimpleDateFormat("h:mm").format(date2);

                goldenHourText.setText(twelveHourStart+new SimpleDateFormat(" a", Locale.US).format(date1));
                goldenHourStartText.setText(twelveHourEnd+new SimpleDateFormat(" a", Locale.US).format(date2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    // Names today's phase from getMoonAge. The narrow checks come first: within 0.5 of 0 or of
    // 29.530588, or inside one-day windows that start 0.5 past 6.382647, 13.765294 and 21.147942.
    // For example, age 7.0 falls in 6.882647 to 7.882647 and reads First_quarter.
    private static void updateMoonPhaseText() {
        float moonage = getMoonAge();
        if (moonage < 0.5 || (29.530588 - moonage) < 0.5) {
            moonPhaseText.setText("New moon");
        } else if (6.382647+0.5 < moonage && moonage < 7.382647+0.5) {
            moonPhaseText.setText("First_quarter");
        } else if (13.765294+0.5 < moonage && moonage < 14.765294+0.5) {
            moonPhaseText.setText("Full moon");
        } else if (21.147942+0.5 < moonage && moonage < 22.147942+0.5) {
            moonPhaseText.setText("Last_quarter");
        } else if (moonage < 7.382647) {
            moonPhaseText.setText("Waxing_crescent");
        } else if (moonage < 14.765294) {
            moonPhaseText.setText("Waxing_gibbous");
        } else if (moonage < 22.147942) {
            moonPhaseText.setText("Waning_gibbous");
        } else {
            moonPhaseText.setText("waning_crescent");
        }
    }

    // Computes moonrise and moonset in the chosen zone, then illumination, the sun's noon altitude
    // and azimuth, the phase dates of the selected month and the phase name. The order matters,
    // since the illumination calendar is built from the moonrise hour and minute.
    public static void updateSunAndMoonTimes() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        MoonTimes moonriseTimes = MoonTimes.compute().on(dateIs).timezone(timeZone.getID()).at(latitude, longitude).execute();
        // Hour and minute are written without padding, so a rise at 06:05 shows "6:5" in 24-hour
        // mode.
        String moonriseHour = String.valueOf(moonriseTimes.getRise().getHour());
        String moonriseMinute = String.valueOf(moonriseTimes.getRise().getMinute());
        String moonriseTime = moonriseHour+":"+moonriseMinute;
        if (timeFormat.equals("twentyfourhour")) {
            moonriseText.setText(moonriseHour+":"+moonriseMinute);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(moonriseTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);
                moonriseText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A second, identical computation is made here, and only its set time is read.
        MoonTimes moonsetTimes = MoonTimes.compute().on(dateIs).timezone(timeZone.getID()).at(latitude, longitude).execute();
        String moonsetHour = String.valueOf(moonsetTimes.getSet().getHour());
        String moonsetMinute = String.valueOf(moonsetTimes.getSet().getMinute());
        String moonsetTime = moonsetHour+":"+moonsetMinute;
        if (timeFormat.equals("twentyfourhour")) {
            moonsetText.setText(moonsetHour+":"+moonsetMinute);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(moonsetTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);
                moonsetText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int month = cal.get(Calendar.MONTH);
        int hourofDay = Integer.parseInt(moonriseHour);
        // The calendar is moved to the selected date at the moonrise hour and minute, 30 seconds
        // past, before MoonPhase reads it. The illumination is shown as a whole percentage; for
        // example, 47.6 shows "48%".
        cal.set(cal.get(Calendar.YEAR), month,cal.get(Calendar.DATE), hourofDay, Integer.parseInt(moonriseMinute), 30);
        cal.setTimeZone(timeZone);
        MoonPhase moonphase = new MoonPhase(cal);
        double illumination = Math.abs(moonphase.getIllumination());
        illuminationText.setText(String.format("%.0f", illumination) + "%");
        // Solar noon for that date gives the instant for SunPosition. The month gets 1 added
        // because Calendar counts months from 0. Altitude and azimuth are shown to two decimals.
        Calendar solarNoon = SunriseSunset.getSolarNoon(cal, latitude,longitude);
        SunPosition solar = SunPosition.compute().at(latitude,longitude).timezone(timeZone).on(solarNoon.get(Calendar.YEAR),
                solarNoon.get(Calendar.MONTH)+1,solarNoon.get(Calendar.DATE),solarNoon.get(Calendar.HOUR_OF_DAY)
                ,solarNoon.get(Calendar.MINUTE),solarNoon.get(Calendar.SECOND)).execute();
        altitudeSolarText.setText(String.format("%.2f", solar.getAltitude()));
        azimuthSolarText.setText(String.format("%.2f", solar.getAzimuth()));

        int monthnum = cal.get(Calendar.MONTH);
        int currentMonth = monthnum + 1;
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day;
        // Walks every day of the selected month, from 1 to getActualMaximum, and reclassifies each
        // day's moon age with the same windows as updateMoonPhaseText but without the crescent and
        // gibbous ranges.
        for (day = 1; day <= daysInMonth; day++) {
            // The day and month are not padded here, for example "5/3/" followed by the year. The
            // string is then parsed with the dd/MM/yyyy pattern.
            String dayDateString = String.valueOf(day) + "/" + currentMonth + "/" + cal.get(Calendar.YEAR);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = null;
            try {
                date1 = dateFormat.parse(dayDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar dayCalendar = Calendar.getInstance();

            dayCalendar.setTime(date1);
            //get the age for each date
            MoonIllumination moonIllumination = new MoonIllumination(dayCalendar);
            // getIllumination is called before getMoonAge and its value is discarded; getMoonAge
            // below keeps the same order.
            moonIllumination.getIllumination();
            int dateNum = dayCalendar.get(Calendar.MONTH);
            int dateMonth = dateNum + 1;
            float age = (float) moonIllumination.getMoonAge();

            // A later day that matches the same window overwrites the earlier one, so each text
            // ends with the last matching day of the month. A window with no match leaves its text
            // as it was. Dates are written day-month-year, unpadded.
            if (age < 0.5 || (29.530588 - age) < 0.5) {
                newMoonDateText.setText( "" + day + "-" + dateMonth + "-" + dayCalendar.get(Calendar.YEAR));
            } else if (6.382647+0.5 < age && age < 7.382647+0.5) {
                halfMoonAfterNewMoonText.setText( "" + day + "-" + dateMonth + "-" + dayCalendar.get(Calendar.YEAR));
            } else if (13.765294+0.5 < age && age < 14.765294+0.5) {
                fullMoonDateText.setText( "" + day + "-" + dateMonth + "-" + dayCalendar.get(Calendar.YEAR));
            } else if (21.147942+0.5 < age && age < 22.147942+0.5) {
                halfMoonNewMoonDateText.setText( "" + day + "-" + dateMonth + "-" + dayCalendar.get(Calendar.YEAR));
            }

        }
        updateMoonPhaseText();
    }

    // Returns the moon age for the date in dateText as a float. updateMoonPhaseText uses it for
    // the phase name.
    private static float getMoonAge() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        MoonIllumination moonIllumination = new MoonIllumination(cal);
        moonIllumination.getIllumination();
        return (float) moonIllumination.getMoonAge();
    }

    // Same steps as the other twilight methods, for the nautical end of evening twilight.
    public static void updateNauticalEndText() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        Location location = new Location(latitude + "", longitude + "");
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone.getID()+"");
        String localTime = calculator.getNauticalSunsetForDate(cal);
        if (timeFormat.equals("twentyfourhour")) {
            nauticalEndText.setText(localTime);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(localTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);

                nauticalEndText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Same steps as the other twilight methods, for the civil end of evening twilight.
    public static void updateCivilEndText() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        Location location = new Location(latitude + "", longitude + "");
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone.getID()+"");
        String localTime = calculator.getCivilSunsetForDate(cal);
        if (timeFormat.equals("twentyfourhour")) {
            civilEndText.setText(localTime);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(localTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);

                civilEndText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Shows solar noon and, twelve hours away, solar midnight, both from
    // SunriseSunset.getSolarNoon. Minutes are written unpadded in every branch.
    public static void updateSolarNoonText() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        // Setting the zone first makes the HOUR_OF_DAY and MINUTE read from solarNoon come from the
        // chosen time zone.
        cal.setTimeZone(timeZone);
        cal.setTime(dateIs);
        Calendar solarNoon = SunriseSunset.getSolarNoon(cal,latitude,longitude);

        if (timeFormat.equals("twentyfourhour")) {
            solarNoonText.setText(solarNoon.get(Calendar.HOUR_OF_DAY) + ":"+ solarNoon.get(Calendar.MINUTE));
            // In 24-hour mode midnight is noon plus 12, wrapped by 24 and padded. For example,
            // noon at 12:58 gives midnight "00:58".
            solarMidnightText.setText(String.format("%02d", (solarNoon.get(Calendar.HOUR_OF_DAY) + 12) % 24) + ":"+ solarNoon.get(Calendar.MINUTE));
        }else if (timeFormat.equals("tweelhour")) {
            // In 12-hour mode, hours above 12 lose 12 and noon takes PM while midnight takes AM.
            // An hour of exactly 12 keeps 12 with the same markers, and an earlier hour gets AM
            // for noon and PM for midnight. For example, 13:4 shows noon "1:4 PM" and midnight
            // "1:4 AM".
            if (solarNoon.get(Calendar.HOUR_OF_DAY) > 12){
                solarNoonText.setText(Integer.parseInt(String.valueOf (solarNoon.get(Calendar.HOUR_OF_DAY)-12)) + ":"+ solarNoon.get(Calendar.MINUTE) + " PM");
                solarMidnightText.setText(Integer.parseInt(String.valueOf (solarNoon.get(Calendar.HOUR_OF_DAY)-12)) + ":"+ solarNoon.get(Calendar.MINUTE) + " AM");
            }else if (solarNoon.get(Calendar.HOUR_OF_DAY) >= 12){
                solarNoonText.setText(solarNoon.get(Calendar.HOUR_OF_DAY) + ":"+ solarNoon.get(Calendar.MINUTE) + " PM");
                solarMidnightText.setText(solarNoon.get(Calendar.HOUR_OF_DAY) + ":"+ solarNoon.get(Calendar.MINUTE) + " AM");
            }else{
                solarNoonText.setText(solarNoon.get(Calendar.HOUR_OF_DAY) + ":"+ solarNoon.get(Calendar.MINUTE) + " AM");
                solarMidnightText.setText(solarNoon.get(Calendar.HOUR_OF_DAY) + ":"+ solarNoon.get(Calendar.MINUTE) + " PM");
            }

        }

    }

    // Shows official sunset and keeps its raw string in sunsetTime for updateDayLength, so this
    // must run before that method in each round.
    public static void updateSunsetText() {
        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIs);
        Location location = new Location(latitude + "", longitude + "");
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone.getID()+"");
        String localTime = calculator.getOfficialSunsetForDate(cal);
        sunsetTime=localTime;
        if (timeFormat.equals("twentyfourhour")) {
            sunsetText.setText(localTime);
        }else if (timeFormat.equals("tweelhour")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date date1 = sdf.parse(localTime);
                String twelveHourTime = new SimpleDateFormat("h:mm").format(date1);

                sunsetText.setText(twelveHourTime+new SimpleDateFormat(" a", Locale.US).format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Builds a plain ad request and sizes the banner from getAdSize before loading. The size must
    // be set before loadAd.
    private void loadAd() {

        AdRequest.Builder adRequestBuilder;
        adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            AdSize adSize = getAdSize();

            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
    }
    // The banner width is the screen width in density-independent pixels. For example, 1080 px at
    // density 2.75 gives 392.
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    // The prompt shows on the given screen, which also receives the settings result.
    public static void showGpsDisabledDialog(Activity activity) {
        // Yes opens the system location settings for a result, and No closes the prompt with a
        // toast. Neither choice changes this screen's views directly.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,R.style.DimAlertDialog);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("Location is disable, do you want enable it?");
        alertDialog.setPositiveButton("Yes", (dialog, which) -> openLocationSettings(activity,dialog,which));
        alertDialog.setNegativeButton("No", (dialog, which) -> cancelLocationSettings(activity,dialog,which));
        alertDialog.show();

    }

    private static void cancelLocationSettings(Activity activity, DialogInterface dialog, int which) {
        dialog.cancel();
        Toast.makeText(activity,"Please enable location", Toast.LENGTH_SHORT).show();
    }

    private static void openLocationSettings(Activity activity, DialogInterface dialog, int which) {
        // The flag in MainActivity is raised before the settings screen opens, so it is already
        // set when control returns.
        MainActivity.locationSettingsOpened = true;
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The request code must match LOCATION_SETTINGS_OPEN for PathdataActivity.onActivityResult to react.
        activity.startActivityForResult(intent, LOCATION_SETTINGS_OPEN);
    }


    @Override
    protected void onRestart() {
        // Only calls super. Returning to this screen does not start a new round of updates.
        super.onRestart();
    }

    // The dialog is first built with today's date and then moved to the date in dateText, so
    // reopening it shows the last chosen date.
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        String sDateInString = dateText.getText().toString();
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateIs = null;
        try {
            dateIs = dateOnlyFormat.parse(sDateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(dateIs);

        datePickerDialog = new DatePickerDialog(this, (view, year1, monthOfYear, dayOfMonth) -> onDateSet(view,year1,monthOfYear,dayOfMonth), year, month, day);
        datePickerDialog.updateDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }
    // The picker's month runs from 0, so 1 is added. Day and month are padded to two digits to
    // match the dd/MM/yyyy pattern the update methods parse. For example, month 2 and day 7 give
    // "07/03/" followed by the year.
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        selectedDay = dayOfMonth;
        selectedMonth = month+1;
        selectedYear = year;
        String paddedDay,paddedMonth;

        if (selectedDay <10){
            paddedDay = "0"+String.valueOf(selectedDay);
        }else{
            paddedDay = String.valueOf(selectedDay);
        }
        if (selectedMonth <10){
            paddedMonth = "0"+String.valueOf(selectedMonth);
        }else{
            paddedMonth = String.valueOf(selectedMonth);
        }

        dateText.setText(paddedDay+"/"+paddedMonth+"/"+year);

        // The full round runs at once on this thread, before the progress dialog below is shown.
        updateSunriseAndDeclination();
        updateAstronomicalStartText();
        updateNauticalStartText();
        updateCivilStartText();
        updateSunsetText();
        updateCivilEndText();
        updateNauticalEndText();
        updateAstronomicalEndText();
        try {
            updateGoldenHourText();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        updateSolarNoonText();
        updateDayLength();
        updateSunAndMoonTimes();
        // A frame-animated progress dialog shows for 1000 ms after the values are already updated,
        // then the posted runnable dismisses it.
        Dialog dialog = new Dialog(PathdataActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progresslayout);
        ImageView progressimg = dialog.findViewById(R.id.progressbarimg);
        progressimg.setBackgroundResource(R.drawable.progress_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) progressimg.getBackground();
        frameAnimation.start();
        Handler handler = new Handler();
        handler.postDelayed(() -> dismissDialog(dialog), 1000);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.98f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }
    private static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    private void showLatLongDialog() {
        Dialog dialog = new Dialog(PathdataActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.input_lat_log_layout);
        EditText latEdt,logEdt;
        Button cancelBtn,okBtn;
        latEdt = dialog.findViewById(R.id.latitudeedt);
        logEdt = dialog.findViewById(R.id.longiedt);
        cancelBtn = dialog.findViewById(R.id.cancelbtnlatlog);
        okBtn = dialog.findViewById(R.id.okbtnlatlog);

        // The fields start with the current coordinates in full precision, so a small change does
        // not need retyping the whole value.
        latEdt.setText(""+latitude);
        logEdt.setText(""+longitude);
        latEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts '.' characters in the text. A second one makes the watcher delete the
                // last character. For example, typing a dot at the end of "12.5" leaves "12.5".
                Set<Character> set = new HashSet<Character>();
                char ch = '.';
                set.add(ch);
                String str = editable.toString();

                int count = 0;
                for (int i = 0; i < str.length(); i++) {
                    if (set.contains(str.charAt(i))) {
                        count++;
                    }
                }
                if (count > 1){
                    int n = latEdt.getText().length();
                    if (n > 0) {
                        latEdt.getText().delete(n - 1, n);
                    }
                }
            }
        });
        // Same single-dot rule for the longitude field.
        logEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Set<Character> set = new HashSet<Character>();
                char ch = '.';
                set.add(ch);
                String str = editable.toString();

                int count = 0;
                for (int i = 0; i < str.length(); i++) {
                    if (set.contains(str.charAt(i))) {
                        count++;
                    }
                }
                if (count > 1){
                    int n = logEdt.getText().length();
                    if (n > 0) {
                        logEdt.getText().delete(n - 1, n);
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(view -> dismissOnClick(dialog,view));
        // The dialog stays open on a refused entry, so the user can correct it. saveLatLong
        // dismisses it only after a successful round.
        okBtn.setOnClickListener(view -> saveLatLong(latEdt,logEdt,dialog,view));
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.98f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    private static void dismissOnClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Checks that both fields are filled and parse as numbers, and that latitude lies in -90 to 90
    // and longitude in -180 to 180, ends included. It then geocodes and applies the place. The
    // local latitude and longitude shadow the static fields, hence the class-qualified assignments
    // below.
    private void saveLatLong(EditText latEdt, EditText logEdt, Dialog dialog, View view) {
        if (latEdt.getText().toString().equals("") || logEdt.getText().toString().equals("")){
            Toast.makeText(PathdataActivity.this, "Enter proper latitude and longitude", Toast.LENGTH_SHORT).show();
        }else {
            try {

                double latitude = Double.parseDouble(latEdt.getText().toString());
                double longitude = Double.parseDouble(logEdt.getText().toString());

                // For example, 91 and 10 is refused with "Invalid latitude and longitude", while
                // 90 and -180 is accepted.
                if (latitude < -90 || latitude > 90
                        || longitude < -180 || longitude > 180) {
                    Toast.makeText(PathdataActivity.this, "Invalid latitude and longitude", Toast.LENGTH_SHORT).show();

                }else {
                    try {
                        // An empty result list makes get(0) throw, which reaches the inner catch
                        // and its toast. A non-numeric entry is caught by the outer catch instead.
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);

                        String countryName=addresses.get(0).getCountryName();
                        String cityName=addresses.get(0).getLocality();
                        String localityName="";
                        if(cityName == null) {
                            cityName=addresses.get(0).getSubAdminArea();
                        }
                        if ( cityName == null) {

                            localityName = addresses.get(0).getAdminArea();

                        } else {
                            localityName = cityName;
                        }
                        // The content is shown here as well, since it is hidden while the location
                        // was unavailable at start, and manual coordinates need no device
                        // location.
                        locationContentLayout.setVisibility(View.VISIBLE);
                        locationNoteText.setVisibility(View.GONE);
                        // Coordinates are taken and saved only after the geocoder returns an
                        // address. A refused entry or a lookup failure skips the save and the
                        // redraw and leaves the screen's coordinates as they were.
                        PathdataActivity.latitude = latitude;
                        PathdataActivity.longitude = longitude;
                        prefsEditor.putFloat("latitude", (float)latitude);
                        prefsEditor.putFloat("longitude", (float)longitude);
                        prefsEditor.apply();
                        String latitudeOutput = String.format("%.1f", latitude);
                        String longitudeOutput = String.format("%.1f", longitude);
                        latLongText.setText(latitudeOutput + "'N" + "," + longitudeOutput + "'E");
                        countryText.setText(countryName);
                        stateText.setText(localityName+" ");
                        updateSunriseAndDeclination();
                        updateAstronomicalStartText();
                        updateNauticalStartText();
                        updateCivilStartText();
                        updateSunsetText();
                        updateCivilEndText();
                        updateNauticalEndText();
                        updateAstronomicalEndText();
                        try {
                            updateGoldenHourText();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        updateSolarNoonText();
                        updateDayLength();
                        updateSunAndMoonTimes();
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PathdataActivity.this, "latitude and longitude not detect", Toast.LENGTH_SHORT).show();

                    }
                }
            }catch (Exception e){
                Toast.makeText(PathdataActivity.this, "Enter proper latitude and longitude", Toast.LENGTH_SHORT).show();

            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SETTINGS_OPEN) {
            locationHelper = new LocationService(this);
            if (locationHelper.isLocationAvailable()) {
                locationHelper = new LocationService(this);
                if (locationHelper.isLocationAvailable()){
                    failedLocationAttempts = 0;
                    refreshLocation();
                    locationContentLayout.setVisibility(View.VISIBLE);
                    locationNoteText.setVisibility(View.GONE);
                }else {
                    showGpsDisabledDialog(this);
                    locationContentLayout.setVisibility(View.GONE);
                    locationNoteText.setVisibility(View.VISIBLE);
                }

            }
        }

    }
}
