/*
 * Shows where the sun is for the device's location on a chosen date, with a date picker, a grid
 * toggle, screen capture and ads. onCreate wires the views, restores the grid and time-format
 * preferences, writes today's date into dateText and calls loadLocationData. That method parses
 * dateText, makes a LocationService and, if location is on, passes a Calendar to showSunPosition
 * 100 ms later. showSunPosition geocodes the country and puts a SunPositionFragment, built from a
 * Location carrying that date, into the container. dateText is the shared state: onDateSet writes
 * it and each reload reads it back.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.icu.text.SimpleDateFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.Extra.Mediaprojectionservice;

import app.sunmoon.LocationService;

import helpers.NetworkHelper;
import helpers.PermissionHelper;

import sun.position.CameraPreview;
import sunposition.SunPositionFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Sunpositionactivity extends AppCompatActivity {
    /**
     * Views and dialogs kept in public static fields can be reached without an instance of this
     * activity; onCreate reassigns them, so they always point at the most recently created
     * instance.
     */
    public static TextView countryText;
    public static TextView dateText;
    /**
     * Geocoder results are requested with a maximum of 1 and read at index 0; an empty list throws
     * there and ends in the surrounding catch block.
     */
    public static List addresses;
    private FrameLayout adViewContainer;
    /**
     * Kept so that a dialog still showing can be dismissed before a new one replaces it.
     */
    AlertDialog permissionDialog;
    DatePickerDialog datePickerDialog;
    /**
     * Holds the last date that loadLocationData parsed from dateText; if a parse fails, the
     * previous value stays and is used again.
     */
    public static Date selectedDate;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * onDateSet stores the month here 1-based, so January is 1, unlike the 0-based month used by
     * Calendar and DatePicker.
     */
    int selectedDay;
    int selectedMonth;
    int selectedYear;
    public static Geocoder geocoder;
    /**
     * Replaced by a new instance on each load and on each return from location settings;
     * showSunPosition reads coordinates from whichever instance was made last.
     */
    private LocationService locationProvider;
    /**
     * Counts zero-latitude results in showSunPosition; it is only ever increased, so one activity
     * instance gets at most three retries in total.
     */
    int locationRetryCount = 0;
    double latitude;
    double longitude;
    /**
     * Non-cancelable, so it stays up until code dismisses it; in this class that happens when
     * location is off, when the retries run out, or on an exception.
     */
    public static ProgressDialog progressDialog;
    public static ImageView calendarButton;
    public static ImageView screenshotButton;
    public static ImageView backButton;
    public static ImageView gridButton;
    public static LinearLayout switchLayout;
    FrameLayout fragmentContainer;
    /**
     * Mirrors the "gridshow" preference; onGridToggle changes the field, the stored value and the
     * icon together so the three stay in step.
     */
    public static boolean gridShown = false;
    public static SharedPreferences rotationPrefs;
    public static SharedPreferences gridPrefs;
    /**
     * A single editor created in onCreate is reused for every toggle; commit writes synchronously
     * before the icon changes.
     */
    SharedPreferences.Editor gridEditor;
    public static Camera camera;
    public static CameraPreview cameraPreview;
    public static String timeFormat;
    /**
     * Converts the display width from pixels to density-independent pixels, which the anchored
     * adaptive banner size expects. For example, 1080 px at density 2.75 gives 392.7, which is
     * cast down to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, schedules onLocationSettingsResult one second
        // later; that method acts only on code 50, so only a return from location settings leads
        // to a reload.
        new Handler().postDelayed(() -> {
            onLocationSettingsResult(requestCode);
        }, 1000);
        // 122 is the code onScreenshotClick passes when it starts the system screen capture
        // prompt.
        if (requestCode == 122) {
            // We are coming from the screen capture dialog, capture result code
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Hide the controls so they don't show up in the capture
                screenshotButton.setEnabled(false);
                switchLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                calendarButton.setVisibility(View.GONE);
                // The service receives the capture result code, the returned Intent and
                // "sunposition" as the activity name; only the way it is started depends on the
                // version.
                Intent service = new Intent(Sunpositionactivity.this, Mediaprojectionservice.class);
                    // The test is strictly greater than O (API 26), so API 26 itself takes the
                    // startService branch.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        service.putExtra("resultcode", resultCode);
                        service.putExtra("data", data);
                        service.putExtra("activityname","sunposition");
                        startForegroundService(service);
                    }
                    else{
                        service.putExtra("resultcode", resultCode);
                        service.putExtra("data", data);
                        service.putExtra("activityname","sunposition");
                        startService(service);
                    }

            }

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunposition);
        boolean isOnline = NetworkHelper.isNetworkAvailable(Sunpositionactivity.this);
        // adlayout shows only when a network is available, and only then are the
        // interstitial and the banner view set up.
        if (isOnline == true) {

        findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
        // The interstitial starts loading now so that it may be ready when the user leaves with
        // back.
        loadInterstitialAd();
        adViewContainer = findViewById(R.id.ad_view_container);
        // Create a new ad view.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.ac_banner));
        adViewContainer.addView(bannerAdView);
        // Initiate a generic request to load it with an ad.
        loadBannerAd();
    } else {
        findViewById(R.id.adlayout).setVisibility(View.GONE);
    }
        Window window = Sunpositionactivity.this.getWindow();
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#DF712E"));
        countryText = findViewById(R.id.countrynamesunpositiontxt);
        dateText = findViewById(R.id.datesunpositiontxt);
        calendarButton = findViewById(R.id.calenderbtnsunposition);
        backButton = findViewById(R.id.back_btn_sunposition);
        screenshotButton = findViewById(R.id.screenshotimg);
        gridButton = findViewById(R.id.gridenableimg);
        switchLayout = findViewById(R.id.changesunmoonleniarsunpos);
        fragmentContainer = findViewById(R.id.container);
        // The time format is stored in its own preference file; when no value was saved, it falls
        // back to "twentyfourhour".
        SharedPreferences locationapppref = getSharedPreferences("locationappstartshardprefrance", MODE_PRIVATE);
        timeFormat =locationapppref.getString("timeformat","twentyfourhour");
        rotationPrefs = getSharedPreferences("rotationdegreeshrad", Context.MODE_PRIVATE);
        gridPrefs = getSharedPreferences("gridshowshard", Context.MODE_PRIVATE);
        gridEditor = gridPrefs.edit();
        // Restores the saved grid state, defaulting to off, and picks the matching icon.
        gridShown = gridPrefs.getBoolean("gridshow", false);
        if (gridShown) {
            gridButton.setImageResource(R.drawable.ic_gridenable);
        } else {
            gridButton.setImageResource(R.drawable.ic_grid);
        }
        geocoder = new Geocoder(this, Locale.getDefault());
        progressDialog = new ProgressDialog(Sunpositionactivity.this, R.style.DimAlertDialog);
        // Today's date goes into dateText as dd/MM/yyyy; loadLocationData and showDatePicker parse
        // it back with the same pattern, so the patterns must stay identical.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String strDate = simpleDateFormat.format(date);
        dateText.setText(strDate);
        // Both system back and backButton reach this callback: it starts MainActivity, shows the
        // interstitial if one has loaded, then finishes this activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent mainIntent = new Intent(Sunpositionactivity.this, MainActivity.class);
                startActivity(mainIntent);
                showInterstitialAd();
                finish();
            }
        });

        backButton.setOnClickListener(this::onBackClick);
        calendarButton.setOnClickListener(this::onCalendarClick);
        progressDialog.setMessage("Please wait....");
        progressDialog.setCancelable(false);
        // The dialog is shown before the first load, because loadLocationData only posts the
        // fragment work 100 ms later.
        progressDialog.show();
        loadLocationData();
        gridButton.setOnClickListener(this::onGridToggle);
        screenshotButton.setOnClickListener(this::onScreenshotClick);
    }

    /**
     * Both branches open the system capture prompt with request code 122, which onActivityResult
     * matches. Above API 33 (TIRAMISU), a rejected foreground-service permission leads to
     * requestPermissionSettings instead of the prompt.
     */
    private void onScreenshotClick(View v) {
        // Newer Android versions need the media projection foreground service permission first
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestPermissions(this, new String[]{"android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION"}, (allGranted, requestCode, granted, rejected) -> {

                if (allGranted) {
                    startActivityForResult((((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent()), 122);
                } else {
                    if (rejected.contains("android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION")) {
                        requestPermissionSettings("android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION");
                    }
                }
            });
        } else {
            startActivityForResult((((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent()), 122);
        }
    }

    /**
     * Each tap flips the grid state and saves it at once, so the choice is restored the next time
     * onCreate runs.
     */
    private void onGridToggle(View v) {
        if (gridShown) {
            gridShown = false;
            gridEditor.putBoolean("gridshow", gridShown);
            gridEditor.commit();
            gridButton.setImageResource(R.drawable.ic_grid);
        } else {
            gridShown = true;
            gridEditor.putBoolean("gridshow", gridShown);
            gridEditor.commit();
            gridButton.setImageResource(R.drawable.ic_gridenable);
        }
    }

    private void onCalendarClick(View v) {
        showDatePicker();
    }

    /**
     * Routes the button through the dispatcher so that it behaves exactly like system back and
     * reaches the callback registered in onCreate.
     */
    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Opens this app's details page in system settings; the 103 result only reaches the delayed
     * handler in onActivityResult, which ignores it.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 103);
    }

    /**
     * When shouldShowRequestPermissionRationale returns false, which after a refusal usually means
     * the system will not ask again, a fixed dialog offers the settings page. Otherwise a short
     * toast is shown. Any dialog already showing is dismissed first, so two never stack.
     */
    public void requestPermissionSettings(String permission) {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(Sunpositionactivity.this, permission)) {
            if ((permissionDialog != null) && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = new AlertDialog.Builder(Sunpositionactivity.this, R.style.DimAlertDialog)
                    .setMessage("Please allow the permission to use this application.")
                    .setPositiveButton("Open settings", this::openAppSettings)
                    .setNegativeButton("Later", Sunpositionactivity::ignoreClick)
                    .create();
            permissionDialog.setCancelable(false);
            permissionDialog.show();
        } else {
            Toast.makeText(Sunpositionactivity.this, "Please allow the permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty: tapping "Later" only closes the dialog, which an AlertDialog button does on its
     * own.
     */
    private static void ignoreClick(DialogInterface dialog, int which) {

    }

    /**
     * Loads asynchronously: interstitialAd stays null until the callback runs, and it is set back
     * to null on failure, which is what showInterstitialAd tests.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.ac_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;

            }
        });

    }

    /**
     * Does nothing when no ad has loaded. The reference is cleared once the ad is shown, so the
     * same ad is never shown twice.
     */
    void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }
            });
        }
    }

    /**
     * The picker is built at today's date and then moved by updateDate to the date parsed from
     * dateText, so it opens on the day last shown. Months here are 0-based, as in Calendar and
     * DatePicker.
     */
    private void showDatePicker() {
        final int[] selectedDay = new int[1];
        final int[] selectedMonth = new int[1];
        final Calendar calendar = Calendar.getInstance();
        // Get the current day, month, and year
        selectedDay[0] = calendar.get(Calendar.DAY_OF_MONTH);
        selectedMonth[0] = calendar.get(Calendar.MONTH);
        int selectedYear = calendar.get(Calendar.YEAR);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = dateText.getText().toString();
        Date date = null;
        try {
            date = formatter.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTime(date);

        // Create a DatePickerDialog
        datePickerDialog = new DatePickerDialog(
                this, (view, year, monthOfYear, dayOfMonth) -> {
            onDateSet(view, year, monthOfYear, dayOfMonth);
        }, selectedYear, selectedMonth[0], selectedDay[0]);

        // Set the previous date
        datePickerDialog.updateDate(
                previousCalendar.get(Calendar.YEAR),
                previousCalendar.get(Calendar.MONTH),
                previousCalendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    /**
     * "Yes" sends the user to system location settings with request code 50; "No" only cancels the
     * dialog, so nothing reloads until the user acts again.
     */
    public void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Sunpositionactivity.this, R.style.DimAlertDialog);
        builder.setTitle("GPS settings");
        builder.setMessage("Location is disable, do you want enable it?");
        builder.setPositiveButton("Yes", this::onLocationSettingsYes)
                .setNegativeButton("No", Sunpositionactivity::onLocationSettingsNo);
        builder.show();
    }

    // Handle the result of the location settings request
    private void onLocationSettingsResult(int requestCode) {
        // Check if the request code matches the one for location services
        if (requestCode == 50) {
            locationProvider = new LocationService(Sunpositionactivity.this);
            if (locationProvider.isLocationAvailable()) {
                latitude = locationProvider.getLatitude();
                longitude = locationProvider.getLongitude();
                // A zero latitude is taken to mean no fix yet and is read again, up to three more
                // times, one right after another with no wait.
                if (latitude == 0) {
                    latitude = locationProvider.getLatitude();
                    longitude = locationProvider.getLongitude();
                    if (latitude == 0) {
                        latitude = locationProvider.getLatitude();
                        longitude = locationProvider.getLongitude();
                        if (latitude == 0) {
                            latitude = locationProvider.getLatitude();
                            longitude = locationProvider.getLongitude();
                        }
                    }
                }
                try {
                    // The country label is updated here before the reload; a geocoder error or an
                    // empty result is printed and loading goes on regardless.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    String country = ((Address) addresses.get(0)).getCountryName();
                    countryText.setText(country);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadLocationData();

            } else {
                showGpsDialog();
            }

        }
    }

    private void onLocationSettingsYes(DialogInterface dialog, int which) {
        // Sets MainActivity's flag before leaving for settings; on return, onActivityResult
        // receives code 50 and reloads.
        MainActivity.locationSettingsOpened = true;
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 50);
    }

    private static void onLocationSettingsNo(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Example: day 5 with monthOfYear 2 makes selectedMonth 3, and both are zero-padded, giving
     * text that starts "05/03/" followed by the year. This is the same dd/MM/yyyy form that
     * loadLocationData parses.
     */
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        selectedDay = dayOfMonth;
        selectedMonth = (monthOfYear + 1);
        selectedYear = year;
        String dayStr = (selectedDay < 10) ? "0" + selectedDay : String.valueOf(selectedDay);
        String monthStr = (selectedMonth < 10) ? "0" + selectedMonth : String.valueOf(selectedMonth);
        // Handle the selected date
        String selectedDate = dayStr + "/" + monthStr + "/" + selectedYear;
        dateText.setText(selectedDate);
        // The reload starts first; then a transparent dialog showing the frame animation covers
        // the screen for one second.
        loadLocationData();
        Dialog loadingDialog = new Dialog(Sunpositionactivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(R.layout.progresslayout);
        ImageView progressBarImg = loadingDialog.findViewById(R.id.progressbarimg);
        progressBarImg.setBackgroundResource(R.drawable.progress_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) progressBarImg.getBackground();
        frameAnimation.start();
        new Handler().postDelayed(() -> {
            loadingDialog.dismiss();
        }, 1000);
        WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
        // A dim of 0.98 darkens everything behind the dialog almost to black.
        layoutParams.dimAmount = 0.98f;
        loadingDialog.getWindow().setAttributes(layoutParams);
        loadingDialog.show();
    }


    /**
     * The size must be set on the AdView before loadAd; it comes from the current screen width so
     * that the banner spans the screen.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A nonzero latitude from the provider counts as a fix. The Location has an empty provider
     * name and carries only the coordinates and the selected date, and it is what
     * SunPositionFragment.newInstance receives; replace swaps out any earlier fragment in the
     * container.
     */
    private void showSunPosition(Calendar selectedDate) {
        latitude = locationProvider.getLatitude();
        longitude = locationProvider.getLongitude();
        try {
            if (locationProvider.getLatitude() != 0) {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                String country = ((Address) addresses.get(0)).getCountryName();
                countryText.setText(country);
                final Location mockLocation = new Location("");
                mockLocation.setLatitude(latitude);
                mockLocation.setLongitude(longitude);
                // Use the selected date as the location time
                long dateLongValue = selectedDate.getTimeInMillis();
                // The millis are the start of the chosen day in the default time zone, because the
                // parsed dd/MM/yyyy text has no time part.
                mockLocation.setTime(dateLongValue);
                // Show the sun position for this location and date
                getFragmentManager().beginTransaction().replace(R.id.container, SunPositionFragment.newInstance(mockLocation)).commit();

            } else {
                // A zero latitude starts another load, with a new LocationService and another
                // 100 ms delay, up to three more times; then the wait ends with a toast.
                locationRetryCount = locationRetryCount + 1;
                if (locationRetryCount <= 3) {
                    loadLocationData();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(Sunpositionactivity.this, "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(Sunpositionactivity.this, "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses dateText into the static selectedDate, then copies it into a local Calendar whose
     * name hides the field. When location is available, the fragment load is posted 100 ms ahead;
     * otherwise the progress dialog closes and the GPS dialog opens.
     */
    private void loadLocationData() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            selectedDate = formatter.parse(dateText.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(this.selectedDate);
        locationProvider = new LocationService(Sunpositionactivity.this);
        if (locationProvider.isLocationAvailable()) {
            // The lambda captures this call's own Calendar, so a later date change does not alter
            // a load that is already pending.
            new Handler().postDelayed(() -> {
                showSunPosition(selectedDate);
            }, 100);
        } else {
            progressDialog.dismiss();
            showGpsDialog();
        }
    }


}
