/*
 * Settings screen that stores three choices in the "locationappstartshardprefrance" preference
 * file: "locappstart" for the start location, "selecttimezone" for the time zone, and "timeformat"
 * for the clock format. The start location and time zone are picked in dialogs with radio groups,
 * and the time format with a checkbox. Each change is committed at once, and the two dialog
 * choices are also copied into public static fields. A camera rotation entry is shown only on
 * devices with a magnetic field sensor. It opens FixcamerarotationActivity directly if camera
 * permission is held, or first requests it with code 50, which onRequestPermissionsResult handles.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlelin.sunmoonpositioncalender.R;

import java.util.List;
import java.util.Objects;

import helpers.NetworkHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends AppCompatActivity {

    CheckBox timeFormatCheck;
    LinearLayout locationOnAppStartLayout, timezoneLayout, cameraRotationLayout;
    /**
     * Static and assigned in onCreate, so it is null until this screen has been created at least
     * once.
     */
    public static SharedPreferences prefs;
    /**
     * Three editors from the same preferences. Each edit call returns its own editor, and each
     * commit writes only the values put through that editor.
     */
    SharedPreferences.Editor appStartEditor, timeFormatEditor, timezoneEditor;
    /**
     * Not loaded from preferences. They change only when the user picks a radio button here, so
     * until then appStartLocation is "" and timezoneMode is null.
     */
    public static String appStartLocation = "", timezoneMode;
    ImageView backButton;

    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Converts the screen width from pixels to dp by dividing by density, then truncates. For
     * example, 1440 px at density 3.5 gives 411.4, so 411 dp, and the adaptive banner is sized for
     * that.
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
     * Expects adView to exist already, so it is called only from the network-available branch in
     * onCreate.
     */
    private void loadAd() {
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 50 matches the requestPermissions call in requestCameraPermission. Grant results
        // for any other code are ignored.
        if (requestCode == 50) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent fixIntent = new Intent(this, FixcamerarotationActivity.class);
                startActivity(fixIntent);
            } else {
                // After a denial, false here usually means the user chose not to be asked again.
                // The dialog then offers to open the app's settings page instead.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                if (showRationale) {
                    Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(this, R.style.DimAlertDialog).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning!!!")
                            .setMessage("Please Allow Permission").setPositiveButton("Yes", this::openAppSettings).setNegativeButton("Cancel", null).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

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

        backButton = findViewById(R.id.back_btn_settings);
        locationOnAppStartLayout = findViewById(R.id.locationonappstartlayout);
        timezoneLayout = findViewById(R.id.timezonesettingslayout);

        timeFormatCheck = findViewById(R.id.checktimeformat);
        cameraRotationLayout = findViewById(R.id.fixcamerarotetionlayout);

        // Same file and keys that SearchmaplayoutActivity reads for "locappstart" and
        // "selecttimezone".
        prefs = getSharedPreferences("locationappstartshardprefrance", Context.MODE_PRIVATE);
        appStartEditor = prefs.edit();
        timeFormatEditor = prefs.edit();
        timezoneEditor = prefs.edit();

        // Attached before the saved format is restored below. If setChecked changes the box state,
        // this listener fires and writes back the same value.
        timeFormatCheck.setOnCheckedChangeListener(this::onTimeFormatChanged);

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        // The camera rotation entry is hidden when no magnetic field sensor is reported.
        if (!sensorList.isEmpty()) {
            cameraRotationLayout.setVisibility(View.VISIBLE);
        } else {
            cameraRotationLayout.setVisibility(View.GONE);
        }

        cameraRotationLayout.setOnClickListener(this::onCameraRotationClicked);

        timezoneLayout.setOnClickListener(this::showTimezoneDialog);

        backButton.setOnClickListener(this::onBackClicked);

        // Defaults to 24-hour. A stored value that is neither string leaves the checkbox as the
        // layout set it.
        String timeformat = prefs.getString("timeformat", "twentyfourhour");
        if (timeformat.equals("twentyfourhour")) {
            timeFormatCheck.setChecked(true);
        } else if (timeformat.equals("tweelhour")) {
            timeFormatCheck.setChecked(false);
        }

        locationOnAppStartLayout.setOnClickListener(this::showAppStartDialog);
    }

    private void onBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void openAppSettings(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI with this app's package name opens this app's own details page in
        // system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void showAppStartDialog(View v) {
        Dialog appStartDialog = new Dialog(this);
        appStartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull throws if the dialog has no window. The transparent background lets the
        // layout's own shape show through.
        Objects.requireNonNull(appStartDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        appStartDialog.setContentView(R.layout.locationonappstart_layout);

        ImageView closeButton_appStartLocation = appStartDialog.findViewById(R.id.btn_close_locationappstart);
        RadioButton showCurrentLocation_radio = appStartDialog.findViewById(R.id.showcurrentlocationradio);
        RadioButton showMostViewedLocation_radio = appStartDialog.findViewById(R.id.showmostviewlocationradio);
        RadioGroup radioGroup = appStartDialog.findViewById(R.id.radioGrouplocationonappstart);

        closeButton_appStartLocation.setOnClickListener(theView -> SettingsActivity.dismissAppStartDialog(appStartDialog, theView));

        // Assumes current location when unset, as the screens that read this key do.
        String locationonAppstartSetting = prefs.getString("locappstart", "showcurrentlocationradio");

        if (locationonAppstartSetting.equals("showcurrentlocationradio")) {
            showCurrentLocation_radio.setChecked(true);
        } else if (locationonAppstartSetting.equals("showmostviewlocationradio")) {
            showMostViewedLocation_radio.setChecked(true);
        }

        // Attached after the saved choice is checked, so restoring that choice does not write it
        // again.
        radioGroup.setOnCheckedChangeListener(this::onAppStartChanged);
        WindowManager.LayoutParams lp = appStartDialog.getWindow().getAttributes();
        // A dim amount of 0.98 makes the screen behind the dialog almost black.
        lp.dimAmount = 0.98f;
        appStartDialog.getWindow().setAttributes(lp);
        appStartDialog.show();
    }

    /**
     * Maps the radio id to the string stored under "locappstart", which matches the radio's id
     * name. Any other id, such as the -1 RadioGroup passes when cleared, is ignored.
     */
    private void onAppStartChanged(RadioGroup radioGroup, int radioId) {
        String mode;
        if (radioId == R.id.showcurrentlocationradio) {
            mode = "showcurrentlocationradio";
        } else if (radioId == R.id.showmostviewlocationradio) {
            mode = "showmostviewlocationradio";
        } else {
            return;
        }
        appStartLocation = mode;
        appStartEditor.putString("locappstart", mode);
        // commit writes synchronously, so a screen opened right afterwards reads the new mode.
        appStartEditor.commit();
    }

    private static void dismissAppStartDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void showTimezoneDialog(View v) {
        Dialog timezoneDialog = new Dialog(this);
        timezoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(timezoneDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        timezoneDialog.setContentView(R.layout.timezone_layout);

        ImageView closeButton_timezones = timezoneDialog.findViewById(R.id.btn_close_timezones);
        RadioButton currentLocationTimezone_radio = timezoneDialog.findViewById(R.id.locationtimezoneradio);
        RadioButton defaultTimezone_radio = timezoneDialog.findViewById(R.id.defaulttimezoneradio);
        RadioGroup radioGroup = timezoneDialog.findViewById(R.id.radioGrouptimezones);


        closeButton_timezones.setOnClickListener(theView -> SettingsActivity.dismissTimezoneDialog(timezoneDialog, theView));

        // Defaults to "defaulttimezoneradio" when the key has never been saved, the same default
        // the search screen uses.
        String timeZoneSetting = prefs.getString("selecttimezone", "defaulttimezoneradio");

        if (timeZoneSetting.equals("locationtimezoneradio")) {
            currentLocationTimezone_radio.setChecked(true);
        } else if (timeZoneSetting.equals("defaulttimezoneradio")) {
            defaultTimezone_radio.setChecked(true);
        }

        // Set after restoring the checked radio, so showing the dialog does not commit anything by
        // itself.
        radioGroup.setOnCheckedChangeListener(this::onTimezoneChanged);
        WindowManager.LayoutParams lp = timezoneDialog.getWindow().getAttributes();
        lp.dimAmount = 0.98f;
        timezoneDialog.getWindow().setAttributes(lp);
        timezoneDialog.show();
    }

    /**
     * Stores the chosen time zone mode under "selecttimezone". Ids other than the two radios are
     * ignored.
     */
    private void onTimezoneChanged(RadioGroup radioGroup, int radioId) {
        String mode;
        if (radioId == R.id.locationtimezoneradio) {
            mode = "locationtimezoneradio";
        } else if (radioId == R.id.defaulttimezoneradio) {
            mode = "defaulttimezoneradio";
        } else {
            return;
        }
        timezoneMode = mode;
        timezoneEditor.putString("selecttimezone", mode);
        timezoneEditor.commit();
    }

    private static void dismissTimezoneDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onCameraRotationClicked(View v) {
        requestCameraPermission();
    }

    /**
     * Asks for permission only while it is denied. The result arrives in
     * onRequestPermissionsResult, which opens the same activity if permission is granted.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.CAMERA}, 50);
        } else {
            Intent fixCameraIntent = new Intent(SettingsActivity.this, FixcamerarotationActivity.class);
            startActivity(fixCameraIntent);
        }

    }

    /**
     * A checked box means 24-hour ("twentyfourhour"); unchecked means 12-hour ("tweelhour"). The
     * value is committed on every change.
     */
    private void onTimeFormatChanged(CompoundButton b, boolean isChecked) {
        String mode;
        if (isChecked) {
            mode = "twentyfourhour";
        } else {
            mode = "tweelhour";
        }
        timeFormatEditor.putString("timeformat", mode);
        timeFormatEditor.commit();
    }
}
