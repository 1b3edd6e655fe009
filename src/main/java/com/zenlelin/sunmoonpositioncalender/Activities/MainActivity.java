/*
 * Runs the app's home screen, which leads to the path data, live sun or moon position, map and
 * settings screens, and hosts a native ad and an interstitial ad. Each button except settings goes
 * through checks in sequence: network, then runtime permissions requested through PermissionHelper
 * with a callback, then whether LocationService reports location as available. When location is
 * off, the user is sent to the system location settings with request code 11 for the map or 12 for
 * the live position. onActivityResult then checks again and resumes the same flow. The request
 * methods hand their callbacks to PermissionHelper, and onRequestPermissionsResult forwards the
 * framework's results to it. The static screenName and locationSettingsOpened record which screen
 * was opened last and that location settings were visited.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.Utils.RateUtils;

import java.util.ArrayList;

import app.sunmoon.LocationService;
import helpers.NetworkHelper;
import helpers.PermissionHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the ads, the current LocationService, the menu popup and the permission dialog as instance
 * state. The public static fields can be read from other classes without an instance.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Bound once in onCreate. They are not null-checked, so each id must exist in activity_main.
     */
    ImageView menuButton, sunPositionImage, pathDataImage, mapImage, settingsImage;
    /**
     * A new popup is created each time the menu opens. The share, rate and privacy handlers
     * dismiss whatever this field holds at that moment, which is the latest popup.
     */
    PopupWindow popupWindow;
    /**
     * locationSettingsOpened is set to true each time this class opens the system location
     * settings, and this class never sets it back to false.
     */
    public static boolean stateFlag, locationSettingsOpened;
    /**
     * Replaced with a fresh instance before most availability checks. The map permission callbacks
     * instead reuse whichever instance is current, which at first is the one made in onCreate.
     */
    LocationService locationService;
    /**
     * Starts as "main" and is set to "mapdata", "sunposition" or "datapath" when the matching
     * screen or selection dialog is opened.
     */
    public static String screenName = "main";
    /**
     * Created again in every onCreate with the DimAlertDialog style. No code in this class shows
     * it.
     */
    public static ProgressDialog progressDialog;
    /**
     * At most one native ad is held. Each ad goes through destroy() when it is replaced and again in
     * onDestroy.
     */
    private NativeAd loadedNativeAd;
    /**
     * Set by the load callback on success and set to null on failure or once the ad has been
     * shown, so showInterstitialAd does nothing while it is null.
     */
    private InterstitialAd loadedInterstitialAd;
    /**
     * Kept so that a later call to showPermissionSettingsDialog can dismiss a dialog that is still
     * showing, which leaves at most one on screen.
     */
    AlertDialog permissionDialog;

    /**
     * Sets up the layout, the ad area, back handling and the click listeners. The LocationService
     * must exist before any click, because the map permission callbacks read the field without
     * creating one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The native ad is requested only while a network is available.
        if (NetworkHelper.isNetworkAvailable(MainActivity.this)) {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            loadNativeAd();
        } else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }

        // The callback is enabled from the start, so a back press never finishes the activity
        // directly. RateUtils is handed the exit, with the same layout and view ids used by
        // onRateClick but with a different method.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled */) {
            @Override
            public void handleOnBackPressed() {
                RateUtils.showExitRateDialog(MainActivity.this, R.layout.dialog_rate, 0, R.id.laterbtn, R.id.rateusbtn, "main");
            }
        });
        sunPositionImage = findViewById(R.id.sunpositionimg);
        pathDataImage = findViewById(R.id.pathdataimg);
        mapImage = findViewById(R.id.mapimg);
        menuButton = findViewById(R.id.menubtn);
        settingsImage = findViewById(R.id.settingsimg);
        // Unless a later flow replaces it, this instance is the one the map permission callbacks
        // ask about location availability.
        locationService = new LocationService(MainActivity.this);
        progressDialog = new ProgressDialog(MainActivity.this, R.style.DimAlertDialog);
        Window window = getWindow();

        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag has to be added before the color is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#1568af"));

        // Each button routes to its own handler. Only the settings button skips the network and
        // permission checks.
        menuButton.setOnClickListener(this::showMenuPopup);
        pathDataImage.setOnClickListener(v -> {
            onPathDataClick(v);
        });
        sunPositionImage.setOnClickListener(this::onSunPositionClick);
        mapImage.setOnClickListener(this::onMapClick);
        settingsImage.setOnClickListener(this::onSettingsClick);


    }

    /**
     * Used from the request code 12 branch of onActivityResult when location is still off. It
     * opens the settings again with code 12, so each return loops back into that branch until
     * location is on or the user picks No.
     */
    private void enableLocationAfterSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        locationSettingsOpened = true;
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12);
        Toast.makeText(MainActivity.this, "Select high  accuracy location", Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the prompt and ends the live position flow with a toast. Nothing is retried.
     */
    private void declineLocationAfterSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        Toast.makeText(MainActivity.this, "Please enable location", Toast.LENGTH_SHORT).show();
    }

    /**
     * Path data asks for permissions first and checks the network only after they are granted.
     */
    private void onPathDataClick(View v) {
        requestPathDataPermissions();
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so newer devices ask
     * for it together with fine location. Each branch registers a different callback, which
     * matches its own permission set.
     */
    private void requestPathDataPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION},
                    (granted, requestCode, grantedList, deniedList)
                            -> onPathDataPermissionsResult(granted, requestCode, grantedList, deniedList));
        } else {
            PermissionHelper.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    (granted, requestCode, grantedList, deniedList)
                            -> onPathDataPermissionsResultLegacy(granted, requestCode, grantedList, deniedList));
        }
    }

    /**
     * Checks run in sequence: network first, then whether any magnetic field sensor exists, and
     * only then the permission request. A device without a magnetometer sees the warning dialog
     * and never reaches the permission prompt.
     */
    private void onSunPositionClick(View v) {
        if (!NetworkHelper.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, "Turn on the internet", Toast.LENGTH_LONG).show();
        } else if (((SensorManager) getSystemService(SENSOR_SERVICE)).getSensorList(Sensor.TYPE_MAGNETIC_FIELD).isEmpty()) {
            // A bare dialog without a title and with a transparent window background, so the
            // custom noteshow_layout supplies the whole visible frame.
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.noteshow_layout);
            Button okbtn = dialog.findViewById(R.id.okbtnnote);
            okbtn.setOnClickListener(v2 -> dismissNoteDialog(dialog, v2));
            TextView noteshowtxt, noteheadtxt;
            noteshowtxt = dialog.findViewById(R.id.notetxt);
            noteheadtxt = dialog.findViewById(R.id.noteheadtxt);
            noteheadtxt.setText("Warning!");
            noteshowtxt.setText("No magnetometer sensor detect on this device.so this feature will not work.");
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // A dim amount of 0.98 on the 0 to 1 scale darkens almost everything behind the
            // dialog.
            lp.dimAmount = 0.98f;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        } else {
            requestLivePositionPermissions();
        }
    }

    /**
     * Only dismisses the dialog. The view parameter exists so the method fits the click listener
     * shape.
     */
    private static void dismissNoteDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onMapClick(View v) {
        requestMapPermissions();
    }

    /**
     * The settings screen is started first, and then the interstitial is shown if one is loaded.
     * Nothing is checked before this.
     */
    private void onSettingsClick(View v) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
        showInterstitialAd();
    }

    /**
     * Receives each ad that the AdLoader built in loadNativeAd delivers.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        // Discard the ad if the activity is going away
        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        // Before the new ad is stored, the previous one goes through destroy(), so this field only ever
        // holds the newest ad.
        NativeAd currentNativeAd = loadedNativeAd;
        if (currentNativeAd != null) {
            currentNativeAd.destroy();
        }
        loadedNativeAd = nativeAd;

        // The ad view is inflated fresh for each ad and filled before it is attached.
        // removeAllViews keeps only one ad view inside the placeholder.
        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(nativeAd, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * Map counterpart of enableLocationAfterSettings. Request code 11 sends the return to the map
     * branch of onActivityResult, which either opens the map or calls showLocationSettingsDialog
     * again.
     */
    private void enableLocationForMap(DialogInterface dialog, int which) {
        dialog.cancel();
        locationSettingsOpened = true;
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 11);
        Toast.makeText(MainActivity.this, "Select high  accuracy location", Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the prompt, and the map flow ends with a toast.
     */
    private void declineLocationForMap(DialogInterface dialog, int which) {
        dialog.cancel();
        Toast.makeText(MainActivity.this, "Please enable location", Toast.LENGTH_SHORT).show();
    }

    /**
     * The share text joins the app name with a store link built from the package name and goes
     * through a chooser. The popup is dismissed after the chooser starts.
     */
    private void onShareClick(View v) {
        String shareBody = "Get current sun position, sunrise, sunset time using this amazing application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sendingIntent = new Intent(Intent.ACTION_SEND);
        sendingIntent.setType("text/plain");
        sendingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendingIntent, "Share using"));
        popupWindow.dismiss();
    }

    /**
     * The popup is dismissed before the rate dialog opens, so the two never overlap.
     */
    private void onRateClick(View v) {
        popupWindow.dismiss();
        RateUtils.showRateDialog(MainActivity.this, R.layout.dialog_rate, 0, R.id.laterbtn, R.id.rateusbtn, "main");
    }

    private void onPrivacyClick(View v) {
        popupWindow.dismiss();
        startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
    }

    /**
     * Each asset view is looked up by id in ad_unified and registered on the NativeAdView before
     * any content is set. Views that are not found come back null and would fail on the calls
     * below.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Headline and media content are set without checks.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // The remaining assets are shown only when present.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // GONE collapses the icon's space, unlike the INVISIBLE used for the other optional
        // assets.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attach the native ad to the populated view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * The ad unit id comes from the ac_native_id string resource. Every ad this loader delivers
     * goes through onNativeAdLoaded, which replaces and destroys the earlier one.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ac_native_id));
        builder.forNativeAd(this::onNativeAdLoaded);

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // The failure listener only formats the error details and changes no view, so the ad area
        // stays as it was.
        builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(),
                                        loadAdError.getCode(),
                                        loadAdError.getMessage());
                    }
                });


        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a new popup on each tap and shows it as a drop-down under the menu button with no
     * offset.
     */
    private void showMenuPopup(View v) {
        popupWindow = new PopupWindow(MainActivity.this);

        // A background drawable is set because older platform versions need one before outside
        // touches can dismiss a PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View customView = getLayoutInflater().inflate(R.layout.screen_pop_window, null);
        popupWindow.setContentView(customView);

        LinearLayout rateRow, shareRow, privacy;

        shareRow = customView.findViewById(R.id.share_app);
        rateRow = customView.findViewById(R.id.rate_app);
        privacy = customView.findViewById(R.id.privacy_app);

        shareRow.setOnClickListener(v1 -> onShareClick(v1));
        rateRow.setOnClickListener(v1 -> onRateClick(v1));
        privacy.setOnClickListener(v1 -> onPrivacyClick(v1));

        // With the popup focusable and touchable outside, a tap outside it or the back key
        // dismisses it without a choice being made.
        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Called from every onResume, so an ad is requested each time the activity comes to the
     * foreground. A success replaces any unshown ad, and a failure clears it.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(MainActivity.this, getString(R.string.ac_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadedInterstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                loadedInterstitialAd = interstitialAd;
            }
        });
    }

    /**
     * Does nothing when no ad is loaded. The field is cleared once the ad has shown, so one ad is
     * never shown twice, and the next one comes from the following onResume.
     */
    void showInterstitialAd() {
        if (loadedInterstitialAd != null) {
            loadedInterstitialAd.show(MainActivity.this);
            loadedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    loadedInterstitialAd = null;
                }
            });
        }
    }

    /**
     * Used by the map flow. "Yes" opens location settings with request code 11 through
     * enableLocationForMap, and "No" ends the flow with a toast.
     */
    public void showLocationSettingsDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.DimAlertDialog);

        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("Location is disable, do you want enable it?");
        alertDialog.setPositiveButton("Yes", (dialog, which) -> enableLocationForMap(dialog, which));

        alertDialog.setNegativeButton("No", (dialog, which) -> declineLocationForMap(dialog, which));

        alertDialog.show();

    }

    /**
     * shouldShowRequestPermissionRationale is true after a denial that can still be asked again,
     * and in that case only a toast appears. Otherwise, meaning the permission was never asked or
     * the user chose not to be asked again, a dialog offers the app's settings page.
     */
    public void showPermissionSettingsDialog(String permission) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

            Toast.makeText(MainActivity.this, "Please allow the permission", Toast.LENGTH_SHORT).show();
        } else {
            // Dismissing the earlier dialog before building a new one stops two of them stacking
            // when several flows are denied in a row.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = new AlertDialog.Builder(MainActivity.this).setMessage("Please allow the permission to use " +
                            "this application.")
                    .setPositiveButton("Open settings", (d, which) -> openAppSettings(d, which))
                    .setNegativeButton("Later", (d, which) -> onLaterClick(d, which))
                    .create();

            // Not cancelable, so the back key and outside taps do not close it. Only its two
            // buttons do.
            permissionDialog.setCancelable(false);
            permissionDialog.show();

        }
    }

    // Request code 11 returns to the map screen, 12 to the live position selection.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read, because the location settings screen does not report
        // what the user changed. Each branch checks availability again through a new
        // LocationService.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            locationService = new LocationService(MainActivity.this);
            if (locationService.isLocationAvailable()) {
                startActivity(new Intent(MainActivity.this, MapDataActivity.class));
                screenName = "mapdata";
            } else {
                showLocationSettingsDialog();
            }
        }
        // A separate if rather than else-if. That makes no difference, since one call carries only
        // one request code.
        if (requestCode == 12) {

            locationService = new LocationService(MainActivity.this);
            // The location is on now, so the sun or moon selection dialog that the permission
            // callbacks would have shown appears directly.
            if (locationService.isLocationAvailable()) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.select_live_position_layout);
                ImageView sunButton, moonButton, closeButton;
                sunButton = dialog.findViewById(R.id.sunpositionselection);
                moonButton = dialog.findViewById(R.id.moonpositionselection);
                closeButton = dialog.findViewById(R.id.close_all_btnselection);
                closeButton.setOnClickListener(v -> closePositionDialogAfterSettings(dialog, v));
                sunButton.setOnClickListener(v -> openSunPositionAfterSettings(dialog, v));
                moonButton.setOnClickListener(v -> openMoonPositionAfterSettings(dialog, v));
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.98f;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                // Recorded when the selection dialog appears, before the user picks sun or moon,
                // and even if the dialog is then closed.
                screenName = "sunposition";
            } else {
                // Location is still off, so the prompt is offered again with request code 12. This
                // repeats until the user enables location or declines.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.DimAlertDialog);

                alertDialog.setTitle("GPS settings");
                alertDialog.setMessage("Location is disable, do you want enable it?");
                alertDialog.setPositiveButton("Yes", (dialog, which) -> enableLocationAfterSettings(dialog, which));

                alertDialog.setNegativeButton("No", (dialog, which) -> declineLocationAfterSettings(dialog, which));

                alertDialog.show();
            }
        }
    }

    /**
     * Only dismisses the selection dialog.
     */
    private static void closePositionDialogAfterSettings(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Dismisses the selection dialog first, so it is not left behind when the user comes back.
     */
    private void openSunPositionAfterSettings(Dialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(MainActivity.this, Sunpositionactivity.class);
        startActivity(intent);
    }

    private void openMoonPositionAfterSettings(Dialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(MainActivity.this, Moonpositionactivity.class);
        startActivity(intent);
    }

    /**
     * The live position flow also needs CAMERA. On API 33 and above POST_NOTIFICATIONS is added,
     * and each branch sends its result to the callback written for its own permission set.
     */
    private void requestLivePositionPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS,
                            Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.CAMERA},
                    (granted, requestCode, grantedList, deniedList)
                            -> onLivePositionPermissionsResult(granted, requestCode, grantedList, deniedList));
        } else {
            PermissionHelper.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.CAMERA},
                    (granted, requestCode, grantedList, deniedList)
                            -> onLivePositionPermissionsResultLegacy(granted, requestCode, grantedList, deniedList));
        }
    }

    /**
     * Unlike path data, the map flow checks the network before asking for permissions, so its
     * callbacks do not check it again.
     */
    private void requestMapPermissions() {
        if (!NetworkHelper.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, "Turn on the internet", Toast.LENGTH_LONG).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionHelper.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION},
                        (granted, requestCode, grantedList, deniedList)
                                -> onMapPermissionsResult(granted, requestCode, grantedList, deniedList));
            } else {
                PermissionHelper.requestPermissions(MainActivity.this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        (granted, requestCode, grantedList, deniedList)
                                -> onMapPermissionsResultLegacy(granted, requestCode, grantedList, deniedList));
            }
        }
    }

    /**
     * Opens this app's details page in system settings through a package: URI. onActivityResult
     * only acts on codes 11 and 12, so the return from here starts no flow.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Uri packageUri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 103);
    }

    /**
     * Has no body. The AlertDialog closes itself when a button is pressed, so "Later" just leaves
     * the user on the home screen.
     */
    private static void onLaterClick(DialogInterface dialog, int which) {

    }

    /**
     * Only dismisses the selection dialog.
     */
    private static void closePositionDialogLegacy(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog before it starts the sun position screen.
     */
    private void openSunPositionLegacy(Dialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(MainActivity.this, Sunpositionactivity.class);
        startActivity(intent);
    }

    private void openMoonPositionLegacy(Dialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(MainActivity.this, Moonpositionactivity.class);
        startActivity(intent);
    }

    /**
     * Reopens the location settings with request code 12, so the return goes through the live
     * position branch of onActivityResult.
     */
    private void enableLocationForLivePositionLegacy(DialogInterface dialog, int which) {
        dialog.cancel();
        locationSettingsOpened = true;
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12);
        Toast.makeText(MainActivity.this, "Select high  accuracy location", Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the prompt, and the flow ends with a toast.
     */
    private void declineLocationForLivePositionLegacy(DialogInterface dialog, int which) {
        dialog.cancel();
        Toast.makeText(MainActivity.this, "Please enable location", Toast.LENGTH_SHORT).show();
    }

    /**
     * Result handler for API levels below 33. When permissions are denied, only the first missing
     * one is reported, checking fine location before camera. For example, if both are denied, the
     * dialog names only ACCESS_FINE_LOCATION.
     */
    private void onLivePositionPermissionsResultLegacy(boolean granted, int requestCode, ArrayList grantedList, ArrayList deniedList) {
        if (!granted) {
            if (deniedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionSettingsDialog(Manifest.permission.ACCESS_FINE_LOCATION);
            } else if (deniedList.contains(Manifest.permission.CAMERA)) {
                showPermissionSettingsDialog(Manifest.permission.CAMERA);
            }
        } else if (NetworkHelper.isNetworkAvailable(this)) {
            // A new LocationService is made so the availability check reflects the current
            // settings.
            locationService = new LocationService(this);
            if (locationService.isLocationAvailable()) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.select_live_position_layout);
                ImageView sunButton, moonButton, closeButton;
                sunButton = dialog.findViewById(R.id.sunpositionselection);
                moonButton = dialog.findViewById(R.id.moonpositionselection);
                closeButton = dialog.findViewById(R.id.close_all_btnselection);
                closeButton.setOnClickListener(v -> closePositionDialogLegacy(dialog, v));
                sunButton.setOnClickListener(v -> openSunPositionLegacy(dialog, v));
                moonButton.setOnClickListener(v -> openMoonPositionLegacy(dialog, v));
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.98f;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                screenName = "sunposition";

            } else {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.DimAlertDialog);

                alertDialog.setTitle("GPS settings");
                alertDialog.setMessage("Location is disable, do you want enable it?");
                alertDialog.setPositiveButton("Yes", (dialog, which) -> enableLocationForLivePositionLegacy(dialog, which));

                alertDialog.setNegativeButton("No", (dialog, which) -> declineLocationForLivePositionLegacy(dialog, which));

                alertDialog.show();

            }
        } else {
            Toast.makeText(this, "Turn on the internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Result handler for API 33 and above. When permissions are denied, notifications are reported
     * before fine location, and only one of them. When they are granted, location availability is
     * checked on the current locationService field without making a new instance.
     */
    private void onMapPermissionsResult(boolean granted, int requestCode, ArrayList grantedList, ArrayList deniedList) {
        if (!granted) {
            if (deniedList.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                showPermissionSettingsDialog(Manifest.permission.POST_NOTIFICATIONS);
            } else if (deniedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionSettingsDialog(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            if (locationService.isLocationAvailable()) {
                startActivity(new Intent(MainActivity.this, MapDataActivity.class));
                screenName = "mapdata";
                // The interstitial is requested right after the map screen starts. It is a no-op
                // if none is loaded.
                showInterstitialAd();
            } else {
                showLocationSettingsDialog();
            }
        }
    }

    /**
     * Same as onMapPermissionsResult, but fine location is the only permission that can be denied
     * here.
     */
    private void onMapPermissionsResultLegacy(boolean granted, int requestCode, ArrayList grantedList, ArrayList deniedList) {
        if (!granted) {
            if (deniedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionSettingsDialog(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            if (locationService.isLocationAvailable()) {

                startActivity(new Intent(MainActivity.this, MapDataActivity.class));
                screenName = "mapdata";
                showInterstitialAd();
            } else {
                showLocationSettingsDialog();
            }
        }
    }

    /**
     * Reopens location settings with request code 12, so the return goes to the live position
     * branch of onActivityResult.
     */
    private void enableLocationForLivePosition(DialogInterface dialog, int which) {
        dialog.cancel();
        locationSettingsOpened = true;
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12);
        Toast.makeText(MainActivity.this, "Select high  accuracy location", Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the prompt, and the live position flow stops.
     */
    private void declineLocationForLivePosition(DialogInterface dialog, int which) {
        dialog.cancel();
        Toast.makeText(MainActivity.this, "Please enable location", Toast.LENGTH_SHORT).show();
    }

    /**
     * Result handler for API 33 and above. When permissions are denied, only one is reported, in
     * the order notifications, fine location, camera. For example, if location and camera are
     * denied, the dialog is for ACCESS_FINE_LOCATION. When they are granted, the network and
     * location are checked again before the selection dialog appears.
     */
    private void onLivePositionPermissionsResult(boolean granted, int requestCode, ArrayList grantedList, ArrayList deniedList) {
        if (!granted) {
            if (deniedList.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                showPermissionSettingsDialog(Manifest.permission.POST_NOTIFICATIONS);
            } else if (deniedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionSettingsDialog(Manifest.permission.ACCESS_FINE_LOCATION);
            } else if (deniedList.contains(Manifest.permission.CAMERA)) {
                showPermissionSettingsDialog(Manifest.permission.CAMERA);
            }
        } else if (NetworkHelper.isNetworkAvailable(this)) {
            locationService = new LocationService(this);
            if (locationService.isLocationAvailable()) {

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.select_live_position_layout);
                ImageView sunButton, moonButton, closeButton;
                sunButton = dialog.findViewById(R.id.sunpositionselection);
                moonButton = dialog.findViewById(R.id.moonpositionselection);
                closeButton = dialog.findViewById(R.id.close_all_btnselection);
                closeButton.setOnClickListener(v -> closePositionDialog(dialog, v));
                sunButton.setOnClickListener(v -> openSunPosition(dialog, v));
                moonButton.setOnClickListener(v -> openMoonPosition(dialog, v));
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.98f;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                screenName = "sunposition";

            } else {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.DimAlertDialog);

                alertDialog.setTitle("GPS settings");
                alertDialog.setMessage("Location is disable, do you want enable it?");
                alertDialog.setPositiveButton("Yes", (dialog, which) -> enableLocationForLivePosition(dialog, which));

                alertDialog.setNegativeButton("No", (dialog, which) -> declineLocationForLivePosition(dialog, which));

                alertDialog.show();

            }
        } else {
            Toast.makeText(this, "Turn on the internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only dismisses the selection dialog.
     */
    private static void closePositionDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void openSunPosition(Dialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(MainActivity.this, Sunpositionactivity.class);
        startActivity(intent);
    }

    private void openMoonPosition(Dialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(MainActivity.this, Moonpositionactivity.class);
        startActivity(intent);
    }

    /**
     * Result handler for API 33 and above. The network is checked only after the grant, and
     * location availability is not checked at all before the path data screen opens.
     */
    private void onPathDataPermissionsResult(boolean granted, int requestCode, ArrayList grantedList, ArrayList deniedList) {
        if (!granted) {
            if (deniedList.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                showPermissionSettingsDialog(Manifest.permission.POST_NOTIFICATIONS);
            } else if (deniedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionSettingsDialog(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else if (NetworkHelper.isNetworkAvailable(this)) {
            startActivity(new Intent(MainActivity.this, PathdataActivity.class));
            screenName = "datapath";
            showInterstitialAd();
        } else {
            Toast.makeText(this, "Turn on the internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as onPathDataPermissionsResult, with fine location as the only permission that can be
     * denied.
     */
    private void onPathDataPermissionsResultLegacy(boolean granted, int requestCode, ArrayList grantedList, ArrayList deniedList) {
        if (!granted) {
            if (deniedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionSettingsDialog(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else if (NetworkHelper.isNetworkAvailable(this)) {
            startActivity(new Intent(MainActivity.this, PathdataActivity.class));
            screenName = "datapath";
            showInterstitialAd();
        } else {
            Toast.makeText(this, "Turn on the internet", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the framework's result to PermissionHelper along with the request code, and
        // PermissionHelper is where the request methods registered their callbacks.
        PermissionHelper.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so an interstitial is
        // usually loading or ready before any click can show it.
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // The held native ad goes through destroy() before the activity is torn down, the same way
        // replaced ads do in onNativeAdLoaded.
        if (loadedNativeAd != null) {
            // Only the latest ad needs this, because onNativeAdLoaded has already destroyed the
            // earlier ones.
            loadedNativeAd.destroy();
        }
        super.onDestroy();
    }
}
