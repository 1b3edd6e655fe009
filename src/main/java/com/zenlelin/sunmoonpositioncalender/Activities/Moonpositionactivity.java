/*
 * Shows where the moon sits in the sky, drawn over a live back-camera preview, for a chosen date
 * at the device's location. onCreate puts today's date in the date text and calls requestLocation,
 * which posts onLocationResolved 100 ms later. That method reads the fix, looks up the country
 * name and calls initSkyView. initSkyView stacks the camera preview, SkyView, ArrowOverlay, the
 * hidden time controls and the info overlay in cameraFrame, and once a longitude is known it
 * starts the orientation sensor 100 ms later. From then on, each sensor callback (at most one per
 * 50 ms) passes the shared calendar, the observer coordinates and the device direction to SkyView.
 * Picking a new date tears down the camera and views and runs the location path again, and a
 * screenshot goes through a media projection grant to a foreground service.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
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
import com.zenlelin.sunmoonpositioncalender.Extra.Mediaprojectionservice;
import com.zenlelin.sunmoonpositioncalender.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.sunmoon.LocationService;

import app.sky.ArrowOverlay;
import app.sky.CameraPreview;
import app.sky.SkyView;

import astronomy.LunarCalculator;

import sky.AccelerometerOrientationSensor;
import sky.MoonPhaseRenderer;
import sky.OrientationListener;
import sky.OrientationSensor;
import sky.RotationVectorOrientationSensor;

import helpers.NetworkHelper;
import helpers.PermissionHelper;

/**
 * Implements OrientationListener so the sensor built in initSkyView can call onOrientationUpdate.
 * The sky, camera, seek-bar and overlay fields, and calendar, stay null until initSkyView has run.
 */
@SuppressLint({"SimpleDateFormat", "SetTextI18n"})
public class Moonpositionactivity extends AppCompatActivity implements OrientationListener {
    // Holds the last geocoder result, which onLocationResolved requests with a limit of one
    // address.
    public static List addresses;
    // Created in onCreate with the default locale, before the first location round can reach
    // onLocationResolved.
    public static Geocoder geocoder;
    // Opened in onCreate from the preference file named there. Being static, it is reachable
    // without an activity reference.
    public static SharedPreferences rotationPrefs;
    ImageView calendarButton;
    ImageView backButton;
    ImageView gridToggleImage;
    ImageView screenshotButton;
    // Grid visibility is stored under the key gridshowmoon. The editor is made once in onCreate
    // and reused by every toggle.
    public SharedPreferences gridPrefs;
    SharedPreferences.Editor gridPrefsEditor;
    // Copied from the location helper in onLocationResolved, then passed to the geocoder and to
    // initSkyView.
    double currentLatitude;
    double currentLongitude;
    DatePickerDialog datePicker;
    // selectedMonth is 1-based, because onDateSet adds one to the picker's 0-based month.
    int selectedMonth, selectedYear, selectedDay;
    TextView countryText, dateText;
    Button timeModeButton;
    SeekBar seekBar;
    RelativeLayout overlayLayout;
    TextView infoText;
    // Formats the info label. initSkyView sets its zone to the calendar's zone, so the label shows
    // the calendar's wall time. onCreate declares a local with the same name and a different
    // pattern.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    Display display;
    private OrientationSensor orientationSensor;
    private SkyView skyView;
    public static Camera cameraHandle;
    // Time in milliseconds of the last orientation update that was passed on. Its start value of 0
    // lets the first update through.
    long lastFrameTime = 0;

    // Static, so its value is shared by all instances. onCreate overwrites this start value with
    // the stored preference.
    public static boolean gridShown = true;
    LinearLayout controlsLayout;
    FrameLayout cameraFrame;
    private Camera camera;
    // Both stay -1 unless openBackCamera opens a back camera. SkyView receives them as they are.
    double verticalViewAngle = -1;
    double horizontalViewAngle = -1;
    // Stay zero until initSkyView copies in the resolved coordinates. observerAltitude is then set
    // from a Location built without an altitude.
    double observerLatitude = 0;
    double observerAltitude = 0;
    double observerLongitude = 0;
    // The picked date combined with the clock time at setup. The seek bar, the label, the moon
    // phase and every SkyView update read and change this one object. Only updateMoonPhase checks
    // it for null.
    GregorianCalendar calendar = null;
    // Starts as Sun, but initSkyView switches it to Moon through setSkyObject.
    SkyObject skyObject = SkyObject.Sun;
    ImageButton skyToggleButton;
    LinearLayout sunMoonSwitchLayout;
    // Starts in minute-of-day mode, which matches the TagTimeOfDay text that initSkyView gives the
    // button.
    TimeMode timeMode = TimeMode.MinuteOfDay;
    private Date selectedDate = null;
    ProgressDialog loadingDialog;
    ImageView phaseImage;
    TextView phaseText;
    private LocationService locationHelper;
    // Counts the extra location requests made after a zero latitude. onLocationResolved compares
    // it with 3.
    int locationRetries = 0;
    boolean resumed = false;
    // A loaded interstitial, or null when none has loaded, loading failed, or the ad has already
    // been shown.
    private InterstitialAd interstitialAd;
    private AdView adView;
    // Keeps the last settings dialog, so an open one can be dismissed before a new one is shown.
    androidx.appcompat.app.AlertDialog permissionDialog;

    // Opens a date picker that starts on the date shown in dateText rather than on today.
    private void showDatePicker() {
        // Today's parts go to the picker constructor and are replaced right after by updateDate.
        int[] mYear = new int[1], mMonth = new int[1], mDay = new int[1];
        final Calendar today = Calendar.getInstance();
        mYear[0] = today.get(Calendar.YEAR); // current year
        mMonth[0] = today.get(Calendar.MONTH); // current month
        mDay[0] = today.get(Calendar.DAY_OF_MONTH); // current day
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date shownDate = null;
        try {
            // The text is written only as dd/MM/yyyy, by onCreate and onDateSet, so it matches
            // this pattern.
            shownDate = dateOnlyFormat.parse(dateText.getText().toString());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(shownDate);
        // date picker dialog

        datePicker = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> onDateSet(view, year, monthOfYear, dayOfMonth), mYear[0], mMonth[0], mDay[0]);
        // Moves the picker from today to the parsed date before it is shown. The lambda above
        // passes the pick on to onDateSet.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    // Starts one location round. It parses the selected date from the text and makes a new
    // LocationService. If the service reports location available, it posts onLocationResolved; if
    // not, it asks the user to turn location on.
    private void requestLocation() {
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            selectedDate = dateOnlyFormat.parse(dateText.getText().toString());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(selectedDate);
        // Replaces any earlier helper; onLocationResolved reads its coordinates.
        locationHelper = new LocationService(this);
        boolean canGetLocation = locationHelper.isLocationAvailable();
        if (canGetLocation) {
            @SuppressLint("CheckResult") Handler handler = new Handler();
            // The handler is made on the main thread, so onLocationResolved runs there later,
            // after the current callback (for example onCreate) has returned.
            handler.postDelayed(() -> onLocationResolved(), 100);

        } else {
            // Choosing Yes opens the location settings under request code 55, which
            // onActivityResult handles by checking again.
            showLocationDialog();
        }

    }

    // Builds the sky screen for one location. It runs on the main thread after onCreate has set
    // cameraFrame and dateText. It adds views to cameraFrame without clearing it; onDateSet clears
    // the frame and releases the camera before the next run gets here.
    private void initSkyView(double lat, double lon) {
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            selectedDate = dateOnlyFormat.parse(dateText.getText().toString());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(selectedDate);
        observerLatitude = lat;
        observerLongitude = lon;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // A Location built with only latitude and longitude has no altitude, so getAltitude
        // returns 0.0 and the magnetic model below is evaluated at sea level.
        double rawAltitude = location.getAltitude();
        try {
            observerAltitude = rawAltitude;
        } catch (Exception ex) {
            observerAltitude = 0;
        }

        final Date date = Calendar.getInstance().getTime();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(date);
        this.calendar = new GregorianCalendar();
        // Date fields come from the picked date and clock fields from now. For example, the picked
        // day combined with a current time of 21:07:33 gives that day at 21:07:33. Milliseconds
        // keep the value taken when the GregorianCalendar was created.
        this.calendar.set(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH),
                nowCalendar.get(Calendar.HOUR_OF_DAY), nowCalendar.get(Calendar.MINUTE), nowCalendar.get(Calendar.SECOND));
        // The label formatter follows this zone, so the label and the calendar agree on the hour.
        calendar.setTimeZone(TimeZone.getDefault());
        dateFormat.setTimeZone(calendar.getTimeZone());
        display = getWindowManager().getDefaultDisplay();
        // May be null when no back camera opened. The view angles passed to SkyView below come
        // from this call.
        camera = openBackCamera();
        CameraPreview cameraScreen = new CameraPreview(this, camera, 0);
        ArrowOverlay arrowOverlay = new ArrowOverlay(this, display);
        // The declination comes from the observer's position at the current instant, not the
        // selected date, and reaches SkyView in degrees east of true north.
        skyView = new SkyView(this, display, horizontalViewAngle, verticalViewAngle, arrowOverlay, new GeomagneticField((float) observerLatitude, (float) observerLongitude, (float) observerAltitude, System.currentTimeMillis()).getDeclination());
        // Applies the MapButton style to the buttons built here in code.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MapButton);
        timeModeButton = new Button(wrapper);
        timeModeButton.setVisibility(View.GONE);
        timeModeButton.setText(getString(R.string.TagTimeOfDay));
        timeModeButton.setOnClickListener(v -> onTimeModeClicked(v));
        // Weight 3 against the seek bar's 1 in controlsLayout, whose default orientation is
        // horizontal.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        params.gravity = Gravity.BOTTOM;
        timeModeButton.setLayoutParams(params);
        seekBar = new SeekBar(this);
        seekBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams seekparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        seekparams.gravity = Gravity.BOTTOM;
        seekBar.setLayoutParams(seekparams);
        // Progress runs from 0 to 1000. computeSeekProgress and applySeekProgress both use this
        // scale as thousandths of a day or of a year.
        seekBar.setMax(1000);
        // Set before the listener is attached, so this first value does not call
        // applySeekProgress.
        seekBar.setProgress(computeSeekProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Each change rewrites the calendar first, so the label that follows shows the new
                // time.
                applySeekProgress(progress);
                setInfoText(formatTimeLabel());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        overlayLayout = new RelativeLayout(this);
        // Hidden, so infoText and the phase views inside it are kept up to date without being
        // shown.
        overlayLayout.setVisibility(View.GONE);
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        infoText = new TextView(this);
        infoText.setText(formatTimeLabel());
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        infoText.setLayoutParams(infoParams);
        infoText.setBackgroundColor(0xFFFFFFFF);
        infoText.setTextColor(0xFF000000);
        infoText.setTextSize(20);
        // The generated ids let the RelativeLayout rules stack infoText, phaseImage and phaseText
        // one below the other.
        infoText.setId(View.generateViewId());
        overlayLayout.addView(infoText);
        skyToggleButton = new ImageButton(wrapper);
        skyToggleButton.setImageResource(R.drawable.icon_sun);
        skyToggleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Turns 50 dp into pixels with rounding. At density 2.75, 137.5 plus 0.5 truncates to 138
        // px.
        toggleParams.width = toggleParams.height = (int) ((50 * getResources().getDisplayMetrics().density) + 0.5f);

        skyToggleButton.setAdjustViewBounds(true);
        skyToggleButton.setLayoutParams(toggleParams);
        skyToggleButton.setOnClickListener(v -> onSkyToggleClicked(v));
        skyToggleButton.setId(View.generateViewId());
        overlayLayout.addView(skyToggleButton);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        skyToggleButton.setVisibility(View.INVISIBLE);

        phaseImage = new ImageView(this);
        RelativeLayout.LayoutParams phaseImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        phaseImageParams.addRule(RelativeLayout.BELOW, infoText.getId());
        phaseImage.setLayoutParams(phaseImageParams);
        phaseImage.setId(View.generateViewId());
        overlayLayout.addView(phaseImage);

        phaseText = new TextView(this);
        RelativeLayout.LayoutParams phaseTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        phaseTextParams.addRule(RelativeLayout.BELOW, phaseImage.getId());
        phaseText.setLayoutParams(phaseTextParams);
        phaseText.setText("");
        phaseText.setBackgroundColor(0xFF000000);
        phaseText.setTextColor(0xFFFFFFFF);
        phaseText.setTextSize(14);
        phaseText.setId(View.generateViewId());
        overlayLayout.addView(phaseText);
        controlsLayout = new LinearLayout(this);
        controlsLayout.addView(timeModeButton);
        // Clears any text transformation the button theme applies, such as all caps, so the label
        // shows as written.
        timeModeButton.setTransformationMethod(null);
        controlsLayout.addView(seekBar);
        // Add the camera preview and the overlay screen layers
        cameraFrame.addView(cameraScreen);

        cameraFrame.addView(skyView);
        cameraFrame.addView(arrowOverlay);
        cameraFrame.addView(controlsLayout);
        cameraFrame.addView(overlayLayout);
        // SkyView's surface goes into the media overlay layer, so it draws above the camera
        // preview's surface.
        skyView.setZOrderMediaOverlay(true);
        // The accelerometer sensor is the fallback. The rotation-vector sensor replaces it only
        // when its constructor does not throw SensorUnavailableException.
        orientationSensor = new AccelerometerOrientationSensor((SensorManager) getSystemService(Context.SENSOR_SERVICE), this);
        try {
            orientationSensor = new RotationVectorOrientationSensor((SensorManager) getSystemService(Context.SENSOR_SERVICE), this);
        } catch (OrientationSensor.SensorUnavailableException ignored) {
        }

        // Needs skyView, skyToggleButton, phaseText and calendar, which are all set above, and it
        // computes the moon phase straight away.
        setSkyObject(SkyObject.Moon);
        locationHelper = new LocationService(this);
        boolean canGetLocation = locationHelper.isLocationAvailable();
        if (canGetLocation) {
            // A longitude other than zero counts as a known fix, and sensor updates start after 100 ms.
            // Otherwise the location request runs again.
            if (locationHelper.longitude != 0) {
                @SuppressLint("CheckResult") Handler handler = new Handler();
                handler.postDelayed(() -> startSensor(), 100);
            } else {
                requestLocation();
            }
        }
    }

    // Runs from the post in requestLocation. On a nonzero latitude it builds the sky and dismisses
    // the loading dialog; on zero it asks again a limited number of times.
    private void onLocationResolved() {
        currentLatitude = locationHelper.getLatitude();
        currentLongitude = locationHelper.getLongitude();
        try {
            Double latitude = locationHelper.getLatitude();
            // A latitude other than zero is treated here as a resolved fix. Zero requests the
            // location again.
            if (latitude != 0) {
                // Only one address is requested. An empty result throws at get(0) and lands in the
                // catch just below, which leaves the country text unchanged; the sky is set up anyway.
                try {
                    addresses = geocoder.getFromLocation(currentLatitude, currentLongitude, 1);
                    String countryName = ((Address) addresses.get(0)).getCountryName();
                    countryText.setText(countryName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initSkyView(currentLatitude, currentLongitude);
                // The loading dialog from onCreate closes only after the sky views exist.
                loadingDialog.dismiss();
            } else {
                // Up to three more requests; then the wait ends with a toast.
                if (++locationRetries <= 3) {
                    // With the counter at 0, the first three zero results raise it to 1, 2 and 3
                    // and ask again. The fourth raises it to 4 and gives up.
                    requestLocation();
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            // Any other failure in this round is printed and leaves the loading dialog open.
            e.printStackTrace();
        }
    }

    /**
     * Stores the selected date in texteditfield
     *
     * @param view        view
     * @param year        year
     * @param monthOfYear month
     * @param dayOfMonth  day
     */
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        selectedDay = dayOfMonth;
        // The picker's month is 0-based. Index 2 becomes 3 and is shown as 03.
        selectedMonth = monthOfYear + 1;
        selectedYear = year;
        String day = "";
        // Pads single digits to two: day 7 becomes 07, so the text keeps the dd/MM/yyyy shape the
        // parsers expect.
        if (selectedDay < 10) {
            day = "0" + selectedDay;
        } else {
            day = String.valueOf(selectedDay);
        }

        String month = "";
        if (selectedMonth < 10) {
            month = "0" + selectedMonth;
        } else {
            month = String.valueOf(selectedMonth);
        }

        dateText = findViewById(R.id.datemoonpositiontxt);
        dateText.setText(day + "/" + month + "/" + year);
        // The sensor stops and the camera is released before views are cleared, because the next
        // location round reaches initSkyView, which opens the camera again and adds fresh views.
        orientationSensor.stop();
        releaseCamera();
        cameraFrame.removeAllViews();
        requestLocation();
        onResume();
        // A full-screen animated overlay, dimmed to 0.98, covers the rebuild.
        Dialog progressdialog = new Dialog(Moonpositionactivity.this);
        progressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressdialog.setContentView(R.layout.progresslayout);
        ImageView progressImage = progressdialog.findViewById(R.id.progressbarimg);
        progressImage.setBackgroundResource(R.drawable.progress_animation);
        AnimationDrawable anim = (AnimationDrawable) progressImage.getBackground();
        anim.start();
        Handler handler = new Handler();
        // Closes after a fixed 1000 ms, whether or not the location round has finished.
        handler.postDelayed(() -> dismissDialog(progressdialog), 1000);
        WindowManager.LayoutParams lp = progressdialog.getWindow().getAttributes();
        lp.dimAmount = 0.98f;
        progressdialog.getWindow().setAttributes(lp);
        progressdialog.show();
    }

    // Static helper for the delayed dismissal posted in onDateSet.
    private static void dismissDialog(Dialog progressdialog) {
        progressdialog.dismiss();
    }

    private AdSize computeAdSize() {
        // Use the screen width in dp as the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // For example, 1080 px at density 2.625 gives 411 dp after truncation.
        int adWidth = (int) (outMetrics.widthPixels / density);
        // The SDK picks the banner height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Switches between the two time modes; setTimeMode relabels the button and moves the seek bar.
    private void onTimeModeClicked(View v) {
        setTimeMode(timeMode == TimeMode.DayOfYear ? TimeMode.MinuteOfDay : TimeMode.DayOfYear);
    }

    // Selects the moon whichever object is on display.
    private void onSkyToggleClicked(View v) {
        setSkyObject(SkyObject.Moon);
    }

    // Posted from initSkyView 100 ms after setup. From then on the sensor calls
    // onOrientationUpdate.
    private void startSensor() {
        orientationSensor.start();
    }


    // Goes through the dispatcher, so the callback registered in onCreate handles it like a system
    // back press.
    private void onBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onCalendarClicked(View v) {
        showDatePicker();
    }


    // Flips the flag, stores it under gridshowmoon with a synchronous commit, and switches the
    // icon: ic_grid when off, ic_gridenable when on.
    private void onGridToggleClicked(View v) {
        if (gridShown) {
            gridShown = false;
            gridPrefsEditor.putBoolean("gridshowmoon", false);
            gridPrefsEditor.commit();
            gridToggleImage.setImageResource(R.drawable.ic_grid);
        } else {
            gridShown = true;
            gridPrefsEditor.putBoolean("gridshowmoon", true);
            gridPrefsEditor.commit();
            gridToggleImage.setImageResource(R.drawable.ic_gridenable);
        }
    }

    /**
     * Captures a screenshot
     *
     * @param v view
     */
    private void onScreenshotClicked(View v) {
        // Above TIRAMISU, that is API 34 and up, the foreground media projection permission is
        // requested first. On older versions the capture prompt opens straight away. Both paths
        // use request code 122.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestPermissions(this, new String[]{android.Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            onCapturePermissionResult(allGranted, requestCode, grantedPermissions, deniedPermissions));
        } else {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(
                            Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, 122);
        }
    }

    /**
     * Executed after capturing permission result received.
     *
     * @param allGranted           allGranted
     * @param requestCode          request code
     * @param grantedPermissions   granted permissions
     * @param deniedPermissions    denied permissions
     */
    private void onCapturePermissionResult(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        // Only a denial of the media projection permission leads to the rationale. Any other
        // denied permission is ignored here.
        if (allGranted) {
            // media projection permission granted
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager)
                            getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent =
                    mediaProjectionManager.createScreenCaptureIntent();

            startActivityForResult(captureIntent, 122);
        } else if (deniedPermissions.contains(android.Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)) {
            showPermissionRationale(android.Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION);
        }
    }

    /**
     * Checks if it's showPermissionRationale or Permission is denied permanently
     *
     * @param permission permission
     */
    public void showPermissionRationale(String permission) {
        // When the system would not show a rationale, a dialog offers the app settings. Otherwise
        // only a short toast appears.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Dialog currentDialog = permissionDialog;
            // Dismisses a dialog that is still showing, so they do not stack.
            if (currentDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = new androidx.appcompat.app.AlertDialog
                    .Builder(this, R.style.DimAlertDialog)
                    .setMessage("Please allow the permission to use this application.")
                    .setPositiveButton("Open settings", (di, which) -> openAppSettings(di, which))
                    .setNegativeButton("Later", (di, which) -> doNothing(di, which))
                    .create();
            permissionDialog.setCancelable(false);
            permissionDialog.show();
        } else {
            Toast.makeText(this, "Please allow the permission", Toast.LENGTH_SHORT).show();
        }
    }

    // Opens this package's details page in system settings.
    private void openAppSettings(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 103);
    }

    private static void doNothing(DialogInterface dialogInterface, int which) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // orientationSensor is null if initSkyView never ran. The catch absorbs that exception so
        // destruction goes on.
        try {
            releaseCamera();
            orientationSensor.stop();
        } catch (Exception ex) {
        }
    }

    // Setting the field to null makes a repeated call do nothing, since both onDateSet and
    // onDestroy call this.
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that PermissionHelper can call the callback given in
        // onScreenshotClicked.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onOrientationUpdate() {
        // Drops updates that arrive less than 50 ms after the last one passed on. Calls at 1000,
        // 1030 and 1060 ms pass the first, drop the second (30 ms), and pass the third (60 ms).
        // That allows at most 20 updates a second.
        long frameTime = System.currentTimeMillis();
        if (frameTime - lastFrameTime < 50) {
            return;
        }
        lastFrameTime = frameTime;
        if (skyView != null) {
            // Hands over the shared calendar as it stands, so a time set with the seek bar stays
            // in effect while the device moves.
            skyView.updateTime(calendar, observerLatitude, observerLongitude);
            float[] angles = new float[3];
            // The sensor fills the three angles, taking X and Z as the axis pair, and SkyView uses
            // them as the viewing direction.
            orientationSensor.getOrientation(angles, SensorManager.AXIS_X, SensorManager.AXIS_Z);
            skyView.setDirection(angles);
        }
    }

    /**
     * Asks the user to turn on location services.
     */
    public void showLocationDialog() {
        // Yes opens location settings under request code 55; No cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DimAlertDialog);
        builder.setTitle("GPS settings");
        builder.setMessage("Location is disable, do you want enable it?");
        builder.setPositiveButton("Yes", (di, which) -> openLocationSettings(di, which));
        builder.setNegativeButton("No", (di, which) -> cancelDialog(di, which));
        builder.show();
    }

    /**
     * Opens location settings
     *
     * @param dialog dialog
     * @param which  which
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        // Sets a static flag on MainActivity before opening the location settings screen.
        MainActivity.locationSettingsOpened = true;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 55);
    }

    /**
     * Cancels dialog
     *
     * @param dialog dialog
     * @param which  which
     */

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    // Loads asynchronously. The field is set only in the callback and becomes null on failure, so
    // showInterstitialAd may find nothing to show.
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,
                getString(R.string.ac_full), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    // Does nothing unless an ad has loaded. The field is cleared once the ad is on screen, so one
    // loaded ad is shown at most once.
    void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                        }
                    });
        }
    }

    // The banner needs its size before loadAd, so computeAdSize runs first.
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Check activity result
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 122 is the screen capture grant. On success the screenshot, sun-moon, calendar and back
        // controls are hidden, and the grant's result code and data go to the capture service.
        // That service is started as a foreground service from API 26 on.
        if (requestCode == 122) {
            if (resultCode == RESULT_OK && data != null) {
                screenshotButton.setEnabled(false);
                sunMoonSwitchLayout.setVisibility(View.GONE);
                calendarButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                Intent startIntent = new Intent(this, Mediaprojectionservice.class);
                startIntent.putExtra("resultcode", resultCode);
                startIntent.putExtra("data", data);
                startIntent.putExtra("activityname", "moonposition");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.startForegroundService(startIntent);
                } else {
                    this.startService(startIntent);
                }
            }
        }

        // 55 is the return from location settings. If location is now on, a new round starts; if
        // it is still off, nothing further happens here.
        if (requestCode == 55) {
            locationHelper = new LocationService(this);
            boolean canGetLocation = locationHelper.isLocationAvailable();
            if (canGetLocation) {
                locationHelper = new LocationService(this);
                boolean stillAvailable = locationHelper.isLocationAvailable();
                if (stillAvailable) {
                    requestLocation();
                } else {
                    showLocationDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moonposition);
        // Ads and the ad area appear only when a network is available; otherwise the ad area is
        // hidden.
        if (NetworkHelper.isNetworkAvailable(Moonpositionactivity.this)) {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            loadInterstitialAd();
            FrameLayout adContainerView = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ac_banner));
            adContainerView.addView(adView);
            loadBannerAd();

        } else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#DF712E"));

        calendarButton = findViewById(R.id.calenderbtnmoonposition);
        gridToggleImage = findViewById(R.id.gridenableimgmoon);
        screenshotButton = findViewById(R.id.screenshotimgmoon);
        backButton = findViewById(R.id.back_btn_moonposition);
        countryText = findViewById(R.id.countrynamemoonpositiontxt);
        dateText = findViewById(R.id.datemoonpositiontxt);
        sunMoonSwitchLayout = findViewById(R.id.changesunmoonleniarmoonpos);
        // Shown before the location round starts, so it covers the screen until onLocationResolved
        // dismisses it.
        loadingDialog = new ProgressDialog(Moonpositionactivity.this, R.style.DimAlertDialog);
        loadingDialog.setMessage("Please wait....");
        loadingDialog.setCancelable(false);
        // The dialog cannot be cancelled by the user. It is dismissed only in onLocationResolved,
        // after sky setup or when no fix has come after the repeated requests.
        loadingDialog.show();
        rotationPrefs = getSharedPreferences("rotationdegreeshrad", MODE_PRIVATE);
        gridPrefs = getSharedPreferences("gridshowshardmoon", MODE_PRIVATE);
        gridPrefsEditor = gridPrefs.edit();

        // Defaults to false when nothing is stored, which replaces the field's start value.
        gridShown = gridPrefs.getBoolean("gridshowmoon", false);
        if (gridShown) {
            gridToggleImage.setImageResource(R.drawable.ic_gridenable);
        } else {
            gridToggleImage.setImageResource(R.drawable.ic_grid);
        }

        cameraFrame = findViewById(R.id.cameraFrame);
        final Date date = Calendar.getInstance().getTime();
        // Today in dd/MM/yyyy, the pattern that every parser in this class expects.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String formattedDate = dateFormat.format(date);
        dateText.setText(formattedDate);

        geocoder = new Geocoder(this, Locale.getDefault());
        // onLocationResolved, and through it initSkyView, runs from a callback posted 100 ms
        // later. requestLocation itself reads the date text, so it runs once
        // onCreate has set it, with cameraFrame and the geocoder.
        requestLocation();

        // Back returns to MainActivity, shows the interstitial if one has loaded, and finishes
        // this screen.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        Intent intent = new Intent(Moonpositionactivity.this, MainActivity.class);
                        startActivity(intent);
                        showInterstitialAd();
                        finish();
                    }
                });

        backButton.setOnClickListener(v -> onBackClicked(v));
        calendarButton.setOnClickListener(v -> onCalendarClicked(v));
        gridToggleImage.setOnClickListener(v -> onGridToggleClicked(v));
        screenshotButton.setOnClickListener(v -> onScreenshotClicked(v));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
        }
    }

    /**
     * Sets the sky object.
     *
     * @param skyObject Whether to display the sun or the moon.
     */
    public void setSkyObject(SkyObject skyObject) {
        // Moon sets the moon icon and refreshes the phase; Sun sets the sun icon and clears the
        // phase text. Either way SkyView gets the object and a render request, so skyView must
        // already exist.
        if (skyObject == SkyObject.Moon) {
            skyToggleButton.setImageResource(R.drawable.icon_moon);
            this.skyObject = skyObject;
            skyView.setSkyObject(skyObject);
            updateMoonPhase();
        } else if (skyObject == SkyObject.Sun) {
            skyToggleButton.setImageResource(R.drawable.icon_sun);
            this.skyObject = skyObject;
            skyView.setSkyObject(skyObject);
            phaseText.setText("");
        }
        skyView.requestRender();
    }

    /**
     * Returns a display-friendly string of the current time to display.
     */
    protected String formatTimeLabel() {
        // The daylight flag is checked for the calendar's own instant, so a winter date in a
        // summer-time zone still gets the standard abbreviation.
        String timeZoneAbbreviation = calendar.getTimeZone().getDisplayName(calendar.getTimeZone().inDaylightTime(calendar.getTime()), TimeZone.SHORT);
        return dateFormat.format(calendar.getTime()) + "\n" + timeZoneAbbreviation;
    }

    /**
     * Changes the time mode of operation between minute of day and day of year.
     */
    protected void setTimeMode(TimeMode mode) {
        // Relabels the button for the new mode and moves the seek bar to the calendar's place in
        // that mode.
        TextView modeButton = null;
        int stringId = 0;
        if (mode == TimeMode.DayOfYear) {
            timeMode = mode;
            modeButton = timeModeButton;
            stringId = R.string.TagDayOfYear;
        } else if (mode == TimeMode.MinuteOfDay) {
            timeMode = mode;
            modeButton = timeModeButton;
            stringId = R.string.TagTimeOfDay;
        }

        // When the value changes, setProgress calls the listener, which writes the position back
        // into the calendar under the new mode and refreshes the label.
        seekBar.setProgress(computeSeekProgress());
        modeButton.setText(getString(stringId));
        seekBar.setProgress(computeSeekProgress());
    }


    /**
     * Updates the displayed info text.
     *
     * @param label Info label to display.
     */
    protected void setInfoText(String label) {
        infoText.setText(label);
    }

    /**
     * Returns the progress setting for the seek bar.
     */
    protected int computeSeekProgress() {
        float fraction;
        if (timeMode == TimeMode.MinuteOfDay) {
            // For example, 12:00 is 720 minutes, 720 over 1439 is about 0.50035, and rounding
            // gives 500.
            fraction =
                    (calendar.get(Calendar.HOUR_OF_DAY) * 60
                            + calendar.get(Calendar.MINUTE))
                            / 1439f;  // max is 23:59
        } else if (timeMode == TimeMode.DayOfYear) {
            // Day 183 gives 182 over 364, which is 0.5 or 500. Day 366 of a leap year gives 1003,
            // which SeekBar clamps to its max of 1000.
            fraction = (calendar.get(Calendar.DAY_OF_YEAR) - 1) / 364f;  // can be off by a day
        } else {
            return -1;
        }

        return Math.round(fraction * 1000);
    }

    protected void updateMoonPhase() {
        if (skyObject == SkyObject.Moon && calendar != null) {
            // A negative phase counts as waning and its absolute value gives the percent. A phase
            // of -0.42 reads as 42% with the waning label.
            LunarCalculator.LunarResult lunarResult = LunarCalculator.calculateMoonPosition(calendar, observerLatitude, observerLongitude, 100.0);
            phaseText.setText(getString(R.string.TagMoonPhase) + ": " + String.format("%.0f", Math.abs(lunarResult.phase) * 100.0) +
                    "% (" + (lunarResult.phase < 0 ? getString(R.string.MoonWaning) : getString(R.string.MoonWaxing)) + ")");
            // The phase image is redrawn from the same phase and the observer latitude at size
            // 100.
            Bitmap bmp = MoonPhaseRenderer.render(this, lunarResult.phase, observerLatitude, 100);
            phaseImage.setImageBitmap(bmp);
        }
    }

    /**
     * Updates the time based on the seek bar progress.
     *
     * @param progress The value from 0 to 1000 representing the position within the day
     *                 or within the year, depending on the time mode.
     */
    protected void applySeekProgress(int progress) {
        int field = Calendar.YEAR;
        int value = 0;
        if (timeMode == TimeMode.MinuteOfDay) {
            // For example, progress 500 gives 0.5 times 1439, which is 719.5 and rounds to 720
            // minutes, so 12:00. Progress 1000 gives 1439 minutes, so 23:59.
            int totalMinutes = Math.round((progress / 1000f) * 1439f);
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            field = Calendar.MINUTE;
            value = minutes;
        } else if (timeMode == TimeMode.DayOfYear) {
            field = Calendar.DAY_OF_YEAR;
            // Progress 500 gives 1 plus round(182), so day 183. Progress 0 gives day 1, and 1000
            // gives day 365.
            value = 1 + Math.round(progress * 364f / 1000f);  // can be off by a day
            skyView.updateTime(calendar, observerLatitude, observerLongitude);
            skyView.requestRender();
            updateMoonPhase();
        }
        calendar.set(field, value);

        // After the field is set, SkyView and the moon phase are refreshed from the changed
        // calendar.
        skyView.updateTime(calendar, observerLatitude, observerLongitude);
        skyView.requestRender();
        updateMoonPhase();
    }

    // Back-facing cameras are tried in turn until one opens. The view angles come from that one,
    // and both a failed open and a device with no back camera leave the angles at -1. The method
    // returns null when nothing opened.
    public Camera openBackCamera() {
        Camera opened = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    opened = Camera.open(i);
                    // Parameters are read right after opening, and the break stops the search, so
                    // only one camera is held.
                    Camera.Parameters params = opened.getParameters();
                    verticalViewAngle = params.getVerticalViewAngle();
                    horizontalViewAngle = params.getHorizontalViewAngle();
                    break;
                } catch (RuntimeException re) {
                }
            }
        }
        return opened;
    }

    /**
     * Time modes of operation
     */
    enum TimeMode {MinuteOfDay, DayOfYear}

    /**
     * Objects to display
     */
    public enum SkyObject {Sun, Moon}

}
