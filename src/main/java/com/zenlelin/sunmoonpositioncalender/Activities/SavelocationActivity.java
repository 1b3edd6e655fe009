/*
 * Form for saving a new place, or editing one stored in LocationDatabase. The Intent's "activity"
 * extra picks the mode: "pathdata" hides the edit button and inserts a row, while
 * "loadsavelocation" shows it, fills in the stored note and updates the row found by the starting
 * latitude. The edit button opens a settings dialog with three choices: typed latitude and
 * longitude, map search, or the device's current location. Each successful choice rewrites the
 * static text views and the static latitude and longitude that the done button saves. In edit
 * mode, back asks for confirmation when the note was touched or the coordinate text changed.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlelin.sunmoonpositioncalender.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import database.LocationDatabase;

import app.sunmoon.LocationService;
import helpers.TimezoneHelper;

import helpers.NetworkHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SavelocationActivity extends AppCompatActivity {
    /**
     * Public static, so code outside this class can reach them; each onCreate rebinds them to the
     * newest instance's views.
     */
    public static TextView headerText;
    public static TextView locationNameText;
    public static TextView latLongText;
    public static TextView timezoneText;
    /**
     * Value of "selecttimezone" from preferences; only "locationtimezoneradio" makes typed
     * coordinates recompute the time zone text.
     */
    public static String timeZoneSetting;
    /**
     * latitude and longitude are the values saved by the done button; initialLatitude keeps the
     * value at opening and is the key passed to updateLocation.
     */
    public static double latitude, longitude, initialLatitude;
    ImageView editButton, doneButton, backButton;
    EditText noteEdit;
    /**
     * Formatted coordinate text at opening; comparing it with the current text finds a changed
     * place only at one decimal, so 12.31 and 12.34 both read "12.3" and count as unchanged.
     */
    String initialLatLongText;
    String savedNote, note, timeZoneId, timeZoneName;
    String sourceActivity;
    /**
     * Set by any touch on the note field rather than by a text change, so touching the note is
     * enough to count as an edit.
     */
    boolean modified = false;
    private LocationDatabase locationDb;
    private AdView adView;
    private FrameLayout adContainer;

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Same pixel to dp conversion as for the banner, for example 720 px at density 2.0 gives
        // 360.
        int adWidth = (int) (widthPixels / density);
        // Get the ad size for this width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Title-less dialog on a transparent window, so only the layout's own shape shows, over a
     * nearly opaque dim.
     */
    private void showLatLongDialog() {
        final Dialog latlogDialog = new Dialog(this);
        latlogDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        latlogDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        latlogDialog.setContentView(R.layout.input_lat_log_layout);
        EditText latitudeEdt = latlogDialog.findViewById(R.id.latitudeedt);
        EditText longitudeEdt = latlogDialog.findViewById(R.id.longiedt);
        Button cancelBtn = latlogDialog.findViewById(R.id.cancelbtnlatlog);
        Button okBtn = latlogDialog.findViewById(R.id.okbtnlatlog);
        cancelBtn.setOnClickListener(view -> SavelocationActivity.dismissDialog(latlogDialog, view));
        latitudeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the dots and, if there are more than one, deletes the final character;
                // that is the new dot only when it was typed at the end, as in "12.5." becoming
                // "12.5".
                Set<Character> searchCharSet = new HashSet<>();
                searchCharSet.add('.');
                String editText = s.toString();
                int len = editText.length();
                int charCounter = 0;
                char c;
                for (int i = 0; i < len; i++) {
                    c = editText.charAt(i);
                    if (searchCharSet.contains(c)) {
                        charCounter++;
                    }
                }
                if (charCounter > 1) {
                    // The edit text contains a `.` more than one time. Remove the last character
                    Editable editable = latitudeEdt.getText();
                    int lenOfEdittxt = editable.length();
                    if (lenOfEdittxt > 0) {
                        // The delete edits the same Editable and calls this watcher again; the
                        // count is then one, so it does not loop.
                        editable.delete(lenOfEdittxt - 1, lenOfEdittxt);
                    }
                }
            }
        });
        // Same one-dot rule as the latitude field, applied to the longitude text.
        longitudeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Set<Character> searchCharSet = new HashSet<>();
                searchCharSet.add('.');
                String editText = s.toString();
                int len = editText.length();
                int charCounter = 0;
                char c;
                for (int i = 0; i < len; i++) {
                    c = editText.charAt(i);
                    if (searchCharSet.contains(c)) {
                        charCounter++;
                    }
                }
                if (charCounter > 1) {
                    // The edit text contains a `.` more than one time. Remove the last character
                    Editable editable = longitudeEdt.getText();
                    int lenOfEdittxt = editable.length();
                    if (lenOfEdittxt > 0) {
                        editable.delete(lenOfEdittxt - 1, lenOfEdittxt);
                    }
                }

            }
        });
        okBtn.setOnClickListener(view -> saveLatLong(latitudeEdt, longitudeEdt, latlogDialog, view));
        //To change Background overlay
        WindowManager.LayoutParams lp = latlogDialog.getWindow().getAttributes();
        // 0.98 dims almost all of the activity behind the dialog.
        lp.dimAmount = 0.98f;
        latlogDialog.getWindow().setAttributes(lp);
        latlogDialog.show();
    }

    private static void dismissDialog(Dialog latlogDialog, View view) {
        latlogDialog.dismiss();
    }

    private void saveLatLong(EditText latitudeEdt, EditText longitudeEdt, Dialog latlogDialog, View view) {
        // Empty fields are refused before parsing; text that is not a number is caught just below
        // with the same toast.
        if (latitudeEdt.getText().toString().equals("") || longitudeEdt.getText().toString().equals("")) {
            Toast.makeText(SavelocationActivity.this, "Enter proper latitude and longitude", Toast.LENGTH_SHORT).show();
        } else {
            // The typed values stay local until the lookup succeeds, so a refused entry leaves
            // the static coordinates that the done button saves as they were.
            double latitude, longitude;
            try {
                latitude = Double.parseDouble(latitudeEdt.getText().toString());
                longitude = Double.parseDouble(longitudeEdt.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(SavelocationActivity.this, "Enter proper latitude and longitude", Toast.LENGTH_SHORT).show();
                return;
            }
            // Accepts the closed ranges of -90 to 90 and -180 to 180, so 90 passes and 91 is
            // refused.
            if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
                Toast.makeText(SavelocationActivity.this, "Invalid latitude and longitude", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Asks for one address; an empty result makes get(0) throw, which the catch
                    // below reports as not found.
                    PathdataActivity.addresses = PathdataActivity.geocoder.getFromLocation(latitude, longitude, 1);
                    String city = PathdataActivity.addresses.get(0).getLocality();
                    // Name falls back from locality to sub-admin area to admin area, taking the
                    // first that is not null.
                    if (city == null) {
                        city = PathdataActivity.addresses.get(0).getSubAdminArea();
                    }
                    if (city == null) {
                        city = PathdataActivity.addresses.get(0).getAdminArea();
                    }
                    locationNameText.setText(city);//address
                    String latStr = String.format("%.1f", latitude);
                    String longiStr = String.format("%.1f", longitude);
                    latLongText.setText(latStr + "'N," + longiStr + "'E");
                    // With any other preference the zone text keeps its earlier value, even though
                    // the coordinates change.
                    if (timeZoneSetting.equals("locationtimezoneradio")) {
                        TimeZone timeZone = TimeZone.getTimeZone(TimezoneHelper.getTimezoneId(latitude, longitude));
                        timezoneText.setText(timeZone.getDisplayName() + "," + timeZone.getID());
                    }
                    // The statics change only after the lookup and text updates succeed, so a
                    // failure leaves the saved coordinates and the shown text matching.
                    SavelocationActivity.latitude = latitude;
                    SavelocationActivity.longitude = longitude;
                    // The dialog stays open on any refusal so the user can correct the values.
                    latlogDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SavelocationActivity.this, "latitude and longitude not found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onDoneClick(View view) {
        saveLocation();
    }

    private static void closeDialog(Dialog locationSettingsDialog, View view) {
        locationSettingsDialog.dismiss();
    }

    private void onInputLatLongClick(Dialog locationSettingsDialog, View view) {
        // The settings dialog is closed first, so only the lat/long dialog is on screen.
        locationSettingsDialog.dismiss();
        showLatLongDialog();
    }

    private void onSearchClick(Dialog locationSettingsDialog, View view) {
        locationSettingsDialog.dismiss();
        Intent intent = new Intent(this, SearchmaplayoutActivity.class);
        // Tags the search screen with "editlocation"; this activity is not finished and stays
        // beneath it.
        intent.putExtra("activity", "editlocation");
        startActivity(intent);
    }

    /**
     * Unlike manual entry, this path always replaces the time zone text, whatever the preference.
     * A lookup failure keeps the earlier place and shows the "not found" toast.
     */
    private void onCurrentLocationClick(Dialog locationSettingsDialog, View view) {
        locationSettingsDialog.dismiss();
        LocationService locationService = new LocationService(this);
        // When no location is available, nothing changes and the GPS dialog from PathdataActivity
        // is shown instead.
        if (locationService.isLocationAvailable()) {
            double latitude = locationService.getLatitude();
            double longitude = locationService.getLongitude();
            try {
                PathdataActivity.addresses = PathdataActivity.geocoder.getFromLocation(latitude, longitude, 1);
                String city = PathdataActivity.addresses.get(0).getLocality();
                if (city == null) {
                    city = PathdataActivity.addresses.get(0).getSubAdminArea();
                }
                if (city == null) {
                    city = PathdataActivity.addresses.get(0).getAdminArea();
                }
                locationNameText.setText(city);
                String latStr = String.format("%.1f", latitude);
                String longiStr = String.format("%.1f", longitude);
                latLongText.setText(latStr + "'N," + longiStr + "'E");
                // Recomputes the zone from the coordinates whatever timeZoneSetting holds, unlike
                // manual entry.
                TimeZone timeZone = TimeZone.getTimeZone(TimezoneHelper.getTimezoneId(latitude, longitude));
                timezoneText.setText(timeZone.getDisplayName() + ", " + timeZone.getID());
                SavelocationActivity.latitude = latitude;
                SavelocationActivity.longitude = longitude;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SavelocationActivity.this, "latitude and longitude not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            //show dialog box to enable gps
            PathdataActivity.showGpsDisabledDialog(this);
        }
    }

    private void showLocationSettings(View view) {
        final Dialog locationSettingsDialog = new Dialog(this);
        locationSettingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        locationSettingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        locationSettingsDialog.setContentView(R.layout.location_settings_layout);
        LinearLayout currentLocationLayout = locationSettingsDialog.findViewById(R.id.usecurrentlocationlayout);
        LinearLayout loadSaveLayout = locationSettingsDialog.findViewById(R.id.loadsavedlayout);
        // Hides the load-saved and save-current rows and their borders, leaving current location,
        // typed coordinates and search.
        loadSaveLayout.setVisibility(View.GONE);
        ImageView saveCurrentLayoutBorder = locationSettingsDialog.findViewById(R.id.savecurrentborder);
        saveCurrentLayoutBorder.setVisibility(View.GONE);
        ImageView loadSaveLayoutBorder = locationSettingsDialog.findViewById(R.id.loadsaveborder);
        ImageView latLongLayoutBorder = locationSettingsDialog.findViewById(R.id.inputlatlogbordrer);
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so this 20 top margin is 20 px at every density.
        marginParams.setMargins(0, 20, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
        latLongLayoutBorder.setLayoutParams(layoutParams);
        loadSaveLayoutBorder.setVisibility(View.GONE);
        LinearLayout latLongLayout = locationSettingsDialog.findViewById(R.id.inputlatloglayout);
        LinearLayout searchLayout = locationSettingsDialog.findViewById(R.id.searchlayout);
        LinearLayout saveCurrentLayout = locationSettingsDialog.findViewById(R.id.savecurrentlayout);
        saveCurrentLayout.setVisibility(View.GONE);
        TextView headingTxt = locationSettingsDialog.findViewById(R.id.locationsettingheadtxt);
        headingTxt.setText("Edit location");
        ImageView closeBtn = locationSettingsDialog.findViewById(R.id.closelocationsettings);
        closeBtn.setOnClickListener(v -> SavelocationActivity.closeDialog(locationSettingsDialog, v));
        latLongLayout.setOnClickListener(v -> onInputLatLongClick(locationSettingsDialog, v));
        searchLayout.setOnClickListener(v -> onSearchClick(locationSettingsDialog, v));
        currentLocationLayout.setOnClickListener(v -> onCurrentLocationClick(locationSettingsDialog, v));

        //To change Background overlay
        WindowManager.LayoutParams lp = locationSettingsDialog.getWindow().getAttributes();
        lp.dimAmount = 0.98f;
        locationSettingsDialog.getWindow().setAttributes(lp);
        locationSettingsDialog.show();
    }

    private boolean onNoteTouch(View view, MotionEvent motionEvent) {
        modified = true;
        // Returns false so the EditText still handles the touch itself, placing the cursor and
        // taking focus.
        return false;
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();

        // Set the ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savelocation);
        // The banner is built and loaded only when a connection is reported; otherwise its layout
        // is hidden.
        if(NetworkHelper.isNetworkAvailable(this)){
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ac_banner));
            adContainer.addView(adView);
            loadAd();
        }else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }
        Window window = getWindow();
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#DF712E"));
        locationNameText = findViewById(R.id.locationnametxt);
        latLongText = findViewById(R.id.latlogsavelocationtxt);
        timezoneText = findViewById(R.id.timezonesavelocationtxt);
        noteEdit = findViewById(R.id.notesavelocationedt);
        doneButton = findViewById(R.id.donesavelocation);
        editButton = findViewById(R.id.editbtnsavelocationimg);
        headerText = findViewById(R.id.savelocationheadertxt);

        // Read on every onCreate, so a preference changed elsewhere takes effect the next time
        // this screen opens.
        SharedPreferences preferences = this.getSharedPreferences("locationappstartshardprefrance", MODE_PRIVATE);
        timeZoneSetting = preferences.getString("selecttimezone", "defaulttimezoneradio");
        locationDb = new LocationDatabase(this);
        Intent intent = getIntent();
        locationNameText.setText(intent.getStringExtra("locationname"));
        // Missing coordinate extras fall back to the static values held by PathdataActivity.
        latitude = intent.getDoubleExtra("latitude", PathdataActivity.latitude);
        longitude = intent.getDoubleExtra("longitude", PathdataActivity.longitude);
        initialLatitude = latitude;
        timeZoneId = intent.getStringExtra("timezoneid");
        timeZoneName = intent.getStringExtra("timezonename");
        sourceActivity = intent.getStringExtra("activity");
        // sourceActivity must be present; a tag other than these two leaves the header and edit
        // button as the layout defines them.
        if (sourceActivity.equals("pathdata")) {
            editButton.setVisibility(View.GONE);
            headerText.setText("Save location");

        } else if (sourceActivity.equals("loadsavelocation")) {
            editButton.setVisibility(View.VISIBLE);
            headerText.setText("Edit location");
            savedNote = intent.getStringExtra("note");
            noteEdit.setText(savedNote);
        }
        // Formatted the same way as the dialogs format it, so the text only differs after a
        // coordinate really changes at one decimal.
        String latStr = String.format("%.1f", latitude);
        String longiStr = String.format("%.1f", longitude);
        timezoneText.setText(timeZoneName + ", " + timeZoneId);
        latLongText.setText(latStr + "'N," + longiStr + "'E");
        initialLatLongText = latLongText.getText().toString();
        // here we are creating pre navigated callback.this callback be called when back button pressed
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Confirmation is asked only in edit mode with changes; save mode and unchanged
                // edits finish at once.
                if (sourceActivity.equals("loadsavelocation")) {
                    if (modified || !initialLatLongText.equals(latLongText.getText().toString())) {
                        // here we are creating custom alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(SavelocationActivity.this, R.style.DimAlertDialog);
                        builder.setMessage("Are you sure you want to exit ?");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Yes",
                                (dialogInterface, which) -> exitConfirmed(dialogInterface, which));
                        builder.setNegativeButton("No", (dialog, which) -> cancelExit(dialog, which));
                        builder.create().show();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

            // Yes closes the dialog and leaves without saving; No only closes it, keeping the
            // edits on screen.
            private void exitConfirmed(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
                finish();
            }

            private static void cancelExit(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        backButton = findViewById(R.id.back_btn_savelocation);
        // Configure back button click listener
        backButton.setOnClickListener(view -> onBackClick(view));

        // Configure done button click listener
        doneButton.setOnClickListener(view -> onDoneClick(view));

        // Configure edit button click listener
        editButton.setOnClickListener(view -> showLocationSettings(view));
        noteEdit.setOnTouchListener((view, motionEvent) -> onNoteTouch(view, motionEvent));
    }

    private void saveLocation() {

        if(sourceActivity.equals("pathdata")) {
            note=noteEdit.getText().toString();
            try {
                // Stores at most two decimals, for example 12.3456 becomes "12.35" and 10.0
                // becomes "10", with a dot in every locale, as the saved list parses them.
                DecimalFormat deci = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                String lat = deci.format(latitude);
                String longi = deci.format(longitude);
                // A constraint error from the insert is reported as a duplicate, and the screen
                // stays open so the user can change the place.
                locationDb.addLocation(locationNameText.getText().toString(), lat, longi, timezoneText.getText().toString(), note);
                Toast.makeText(this, "Location has been added.", Toast.LENGTH_SHORT).show();
                finish();
            } catch (SQLiteConstraintException e) {
                Toast.makeText(this, "Location already exist", Toast.LENGTH_SHORT).show();
            }
        }
        else if(sourceActivity.equals("loadsavelocation")){
            note=noteEdit.getText().toString();
            // Saves only when the note was touched or the coordinate text differs; otherwise the
            // else branch shows a toast and the screen stays open.
            if(modified || !initialLatLongText.equals(latLongText.getText().toString())){
                if (!modified && initialLatLongText == latLongText.getText().toString()) {
                    return;
                }
                // The key is String.valueOf(initialLatitude), while the new values use
                // String.valueOf's full digits, so 12.3456 is stored as "12.3456", not rounded as
                // on insert.
                locationDb.updateLocation(String.valueOf(SavelocationActivity.initialLatitude), locationNameText.getText().toString(), String.valueOf(SavelocationActivity.latitude), String.valueOf(SavelocationActivity.longitude), timezoneText.getText().toString(), note);
                Toast.makeText(SavelocationActivity.this, "Location Updated..", Toast.LENGTH_SHORT).show();
                // Refreshes the saved list before finishing so it shows the updated row when it
                // comes back to the front.
                LoadsavedlayoutActivity.refreshLocationList();
                finish();
                // Cleared after finish is requested, so any back press that still reaches this
                // instance sees no pending edit.
                modified = false;
            } else {
                Toast.makeText(this, "Location already exist", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
