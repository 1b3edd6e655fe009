/*
 * Lists the locations kept in LocationDatabase, filters them with a search box, and adds new ones
 * from the current position, from typed coordinates or through the map search screen. The
 * database, recycler, list, adapter and several views are static so that
 * AddCurrentLocationListener can call refreshLocationList. These fields hold usable values only
 * after onCreate has assigned them, and they point at the views of the most recent instance.
 * onCreate sets up the ad, views, preferences, database and PathdataActivity.geocoder in that
 * order, then loads the list. Back and search events swap the header and buttons with the search
 * field. The typed-coordinate flow checks ranges, reverse-geocodes a name and saves it rounded to
 * two decimals.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlelin.sunmoonpositioncalender.R;

import app.sunmoon.SavedLocationAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import helpers.ViewHelper;

import database.LocationDatabase;

import model.LocationItem;

import helpers.NetworkHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@SuppressLint("StaticFieldLeak")
public class LoadsavedlayoutActivity extends AppCompatActivity {
    ImageView backButton;
    ImageView searchButton, closeSearchButton;
    /**
     * Shared with AddCurrentLocationListener; created in onCreate before the first refresh.
     */
    public static LocationDatabase database;
    public static RecyclerView locationRecycler;
    /**
     * The full list from the last refreshLocationList; filtering always starts from it, so shorter
     * queries bring items back.
     */
    public static ArrayList<LocationItem> savedLocations;
    /**
     * Rebuilt by each refresh that finds rows; filterLocations only swaps its items.
     */
    public static SavedLocationAdapter locationAdapter;
    public static SharedPreferences latLongPrefs, latLongMapPrefs;
    public static SharedPreferences.Editor latLongEditor, latLongMapEditor;
    /**
     * Taken from the "activityname" intent extra; null when the caller sets no such extra.
     */
    public static String activityName;
    public static TextView noLocationText, headerText;
    ImageView floatButton;
    EditText searchEdit;
    LinearLayout container;
    private AdView adView;
    private FrameLayout adContainer;

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1440 px at density 3.5 gives 411 after truncation.
        int adWidth = (int) (widthPixels / density);

        // Determine the adaptive ad size from the ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadsavedlayout);
        // Offline, the ad area is hidden and adView stays null, so loadAd runs only on this
        // branch.
        if (NetworkHelper.isNetworkAvailable(LoadsavedlayoutActivity.this)) {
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
        backButton = findViewById(R.id.back_btnloadsaved);
        searchButton = findViewById(R.id.searchsavelocationimg);
        locationRecycler = findViewById(R.id.locationrecycler);
        noLocationText = findViewById(R.id.nolocationtxt);
        locationRecycler.setVisibility(View.VISIBLE);
        floatButton = findViewById(R.id.floatbtn);
        searchEdit = findViewById(R.id.searchloadsaveedt);
        closeSearchButton = findViewById(R.id.closesavelocationimg);
        headerText = findViewById(R.id.headerloadsavedlayouttxt);
        container = findViewById(R.id.leniar1);
        latLongPrefs = getSharedPreferences("savelatlogshardprafrance", MODE_PRIVATE);
        latLongEditor = latLongPrefs.edit();
        latLongMapPrefs = getSharedPreferences("savelatlogmapshardprefrance", MODE_PRIVATE);
        latLongMapEditor = latLongMapPrefs.edit();
        savedLocations = new ArrayList<>();
        // Must exist before refreshLocationList below and before any add flow writes to it.
        database = new LocationDatabase(LoadsavedlayoutActivity.this);
        // The add and edit flows below geocode through PathdataActivity's shared geocoder, also when
        // this screen is opened from the map screen.
        PathdataActivity.geocoder = new Geocoder(this, Locale.getDefault());
        activityName = getIntent().getStringExtra("activityname");
        refreshLocationList();
        // The callback is enabled from the start, so it handles every back press, including the
        // one sent by the back button. The first press closes an open search, and the next one
        // finishes the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Check if search box is visible
                if (searchEdit.getVisibility() == View.VISIBLE) {
                    // Hide search box
                    searchEdit.setVisibility(View.GONE);
                    searchEdit.setText("");
                    closeSearchButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                    floatButton.setVisibility(View.VISIBLE);
                    headerText.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //Find the currently focused view, so we can grab the correct window token from it.
                    View view = getCurrentFocus();
                    //If no view currently has focus, create a new one, just so we can grab a window token from it
                    if (view == null) {
                        view = new View(LoadsavedlayoutActivity.this);
                    }
                    // Flag 0 hides the keyboard whether it was opened implicitly or forced.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    // Default back behavior
                    finish();
                }
            }

        });
        backButton.setOnClickListener(this::onBackClicked);
        floatButton.setOnClickListener(this::showLocationSettingsDialog);
        // Swaps the header, search icon and add button for the search field and its close button.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide search button and floating action button
                searchButton.setVisibility(View.GONE);
                floatButton.setVisibility(View.GONE);

                // Show search field and close button
                searchEdit.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.GONE);
                closeSearchButton.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();

                //Show soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Uses the container's window token, since the search field may not yet be focused
                // when the keyboard is toggled.
                imm.toggleSoftInputFromWindow(container.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });
        closeSearchButton.setOnClickListener(this::clearSearch);
        // onAdVisibilityChanged receives this listener's boolean; true hides the ad area, and
        // false restores it and resets the search UI.
        ViewHelper.setVisibilityListener(this, this::onAdVisibilityChanged);

        // Add a text change listener to the search field
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filter savedLocations based on the search query
                if (!savedLocations.isEmpty()) {
                    filterLocations(editable.toString());
                }
            }
        });

    }

    /**
     * Builds the typed-coordinate dialog: each field rejects a second dot, and OK validates,
     * geocodes and saves.
     */
    private void showInputLatLongDialog() {
        EditText latitudeEdt, longitudeEdt;
        View cancelButton, okButton;
        final Dialog dialog = new Dialog(LoadsavedlayoutActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.input_lat_log_layout);
        latitudeEdt = dialog.findViewById(R.id.latitudeedt);
        longitudeEdt = dialog.findViewById(R.id.longiedt);
        cancelButton = dialog.findViewById(R.id.cancelbtnlatlog);
        okButton = dialog.findViewById(R.id.okbtnlatlog);
        cancelButton.setOnClickListener(view -> dismissDialog(dialog, view));
        latitudeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts dots in the field; above one, the last character is removed. For example,
                // typing "." after "12.3" gives "12.3.", which is cut back to "12.3". The deletion
                // fires this watcher again with one dot, so it stops there.
                Set<Character> set = new HashSet<Character>();
                set.add('.');
                String str = editable.toString();
                int length = str.length();
                int counter = 0;
                for (int i = 0; i < length; i++) {
                    if (set.contains(str.charAt(i))) {
                        counter++;
                    }
                }
                if (counter > 1) {
                    if (latitudeEdt.getText().length() > 0) {
                        int end = latitudeEdt.getText().length();
                        latitudeEdt.getText().delete(end - 1, end);
                    }
                }

            }
        });
        longitudeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same single-dot rule as the latitude field.
                Set<Character> set = new HashSet<Character>();
                set.add('.');
                String str = editable.toString();
                int length = str.length();
                int counter = 0;
                for (int i = 0; i < length; i++) {
                    if (set.contains(str.charAt(i))) {
                        counter++;
                    }
                }
                if (counter > 1) {
                    if (longitudeEdt.getText().length() > 0) {
                        int end = longitudeEdt.getText().length();
                        longitudeEdt.getText().delete(end - 1, end);
                    }
                }

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-empty text can still fail to parse, for example "-" or "."; that exception
                // lands in the outer catch and shows "Enter proper location".
                if (!latitudeEdt.getText().toString().equals("") && !longitudeEdt.getText().toString().equals("")) {
                    try {
                        double latitude, longitude;
                        String countryName = "";
                        latitude = Double.parseDouble(latitudeEdt.getText().toString());
                        longitude = Double.parseDouble(longitudeEdt.getText().toString());
                        // The bounds are inclusive: 90 and -180 pass, while 90.5 or 180.1 gives
                        // the invalid toast.
                        if (latitude < -90 || latitude > 90) {
                            Toast.makeText(LoadsavedlayoutActivity.this, "Invalid latitude and longitude", Toast.LENGTH_SHORT).show();
                        } else if (longitude < -180 || longitude > 180) {
                            Toast.makeText(LoadsavedlayoutActivity.this, "Invalid latitude and longitude", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // A local geocoder is used here, so PathdataActivity.addresses is
                                // not changed. An empty result makes get(0) throw, which shows
                                // "not found" and leaves the dialog open for correction.
                                Geocoder geocoder = new Geocoder(LoadsavedlayoutActivity.this, Locale.getDefault());
                                List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                                // Holds the first non-null of locality, sub-admin area and admin
                                // area; if all three are null, null is saved as the name.
                                countryName = list.get(0).getLocality();
                                if (countryName == null)
                                    countryName = list.get(0).getSubAdminArea();

                                if (countryName == null) {
                                    countryName = list.get(0).getAdminArea();
                                }
                                try {
                                    // At most two fraction digits, rounded half-even, with no
                                    // limit on the integer part and a decimal dot in every
                                    // locale, as the saved list parses them. For example,
                                    // 12.3456 gives "12.35", 123.4 gives "123.4", and 10.0 gives
                                    // "10".
                                    DecimalFormat latdf = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                                    DecimalFormat longdf = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                                    database.addLocation(countryName, String.valueOf(latdf.format(latitude)), String.valueOf(longdf.format(longitude)), "", "");
                                    Toast.makeText(LoadsavedlayoutActivity.this, "Location has been added.", Toast.LENGTH_SHORT).show();
                                    refreshLocationList();
                                } catch (SQLiteConstraintException e) {
                                    Toast.makeText(LoadsavedlayoutActivity.this, "Location already exist", Toast.LENGTH_SHORT).show();
                                }
                                // Reached after a save or a duplicate, never after a geocoding
                                // failure.
                                dialog.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(LoadsavedlayoutActivity.this, "latitude and longitude not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoadsavedlayoutActivity.this, "Enter proper location", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoadsavedlayoutActivity.this, "Enter proper latitude and longitude", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Darkens the activity behind the dialog almost completely.
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.dimAmount = 0.98f;
        dialog.getWindow().setAttributes(windowParams);
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private static void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Closing the settings dialog first keeps only one dialog on screen.
     */
    private void onInputLatLongClicked(Dialog dialog, View view) {
        dialog.dismiss();
        showInputLatLongDialog();
    }

    /**
     * Opens the map search screen with "activity" set to "loadsaved" so that screen can tell where
     * it was started from.
     */
    private void onSearchLocationClicked(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(LoadsavedlayoutActivity.this, SearchmaplayoutActivity.class);
        intent.putExtra("activity", "loadsaved");
        startActivity(intent);
    }

    /**
     * Reuses the shared location-settings layout for adding only. It hides the load-saved and
     * save-current rows with their borders, pushes the lat/long border down 20 px, and retitles
     * the dialog "Add location". It then wires the three remaining rows.
     */
    private void showLocationSettingsDialog(View view) {
        final Dialog dialog = new Dialog(LoadsavedlayoutActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.location_settings_layout);
        LinearLayout currentLocationLayout, savedLocationLayout, saveCurrentLocationLayout, searchLocationLayout;
        currentLocationLayout = dialog.findViewById(R.id.usecurrentlocationlayout);
        savedLocationLayout = dialog.findViewById(R.id.loadsavedlayout);
        ImageView savecurrentborder = dialog.findViewById(R.id.savecurrentborder);
        savedLocationLayout.setVisibility(View.GONE);
        savecurrentborder.setVisibility(View.GONE);
        ImageView loadSaveBorder = dialog.findViewById(R.id.loadsaveborder);
        ImageView latLongBorder = dialog.findViewById(R.id.inputlatlogbordrer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 20, 0, 0);
        latLongBorder.setLayoutParams(params);
        loadSaveBorder.setVisibility(View.GONE);
        LinearLayout latLongLayout = dialog.findViewById(R.id.inputlatloglayout);
        searchLocationLayout = dialog.findViewById(R.id.searchlayout);
        saveCurrentLocationLayout = dialog.findViewById(R.id.savecurrentlayout);
        saveCurrentLocationLayout.setVisibility(View.GONE);
        TextView headertxt = dialog.findViewById(R.id.locationsettingheadtxt);
        headertxt.setText("Add location");
        ImageView closeButton = dialog.findViewById(R.id.closelocationsettings);
        closeButton.setOnClickListener(view1 -> closeDialog(dialog, view1));
        latLongLayout.setOnClickListener(view1 -> onInputLatLongClicked(dialog, view1));
        searchLocationLayout.setOnClickListener(view1 -> onSearchLocationClicked(dialog, view1));
        // The listener gets this activity and the dialog so it can close the dialog and show its
        // toasts here.
        currentLocationLayout.setOnClickListener(new AddCurrentLocationListener(this, dialog));
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.dimAmount = 0.98f;
        dialog.getWindow().setAttributes(windowParams);
        dialog.show();
    }

    /**
     * The empty text triggers the search watcher; every name contains "", so the full list returns
     * when any locations exist.
     */
    private void clearSearch(View view) {
        searchEdit.setText("");
    }

    /**
     * true hides the ad area. false shows it again when a network is available and resets the
     * search UI to its closed state with an empty query.
     */
    private void onAdVisibilityChanged(boolean visible) {
        if (visible) {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        } else {
            if (NetworkHelper.isNetworkAvailable(LoadsavedlayoutActivity.this)) {
                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adlayout).setVisibility(View.GONE);
            }
            searchEdit.setVisibility(View.GONE);
            closeSearchButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            floatButton.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);
            searchEdit.setText("");
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Static so other classes can reload the list. Each call reads every row again and builds a
     * fresh adapter and layout manager. On an empty result, it only shows noLocationText.
     */
    public static void refreshLocationList() {
        savedLocations = database.getAllLocations();
        if (!savedLocations.isEmpty()) {
            locationRecycler.setVisibility(View.VISIBLE);
            noLocationText.setVisibility(View.GONE);
            locationAdapter = new SavedLocationAdapter(savedLocations, locationRecycler.getContext());
            LinearLayoutManager layoutManager = new LinearLayoutManager(locationRecycler.getContext(), RecyclerView.VERTICAL, false);
            locationRecycler.setLayoutManager(layoutManager);
            locationRecycler.setAdapter(locationAdapter);
        } else {
            noLocationText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Case-insensitive substring match on the name, using the default locale; for example, "par"
     * matches "Paris" and "Sparta".
     */
    void filterLocations(String query) {
        // Filter the savedLocations based on the query
        ArrayList<LocationItem> filteredList = new ArrayList<>();
        for (LocationItem item : savedLocations) {
            if (item.getLocationName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(item);
            }
        }

        // Update the RecyclerView with the filtered data
        locationAdapter.setItems(filteredList);
    }

}
