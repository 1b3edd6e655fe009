/*
 * Lets the user pick the rotation applied to the camera preview and keeps the choice in the
 * "rotationdegreeshrad" preferences under "degree". onCreate shows a banner ad when a network is
 * available, reads the stored value (default 90) and opens the preview with it. Tapping the camera
 * layout opens a radio dialog. Choosing an option rebuilds the preview with the new value, commits
 * it and closes the dialog. Button labels and stored values differ by 90: the zero button stores
 * 90, ninety stores 180, one-eighty stores 270 and two-seventy stores 0. showRotationDialog
 * applies the reverse mapping so the saved choice appears checked.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlelin.sunmoonpositioncalender.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.zenlelin.sunmoonpositioncalender.sunpathcamera.CameraPreview;

import sun.position.CameraUtils;
import helpers.NetworkHelper;

public class FixcamerarotationActivity extends AppCompatActivity {
    ImageView backButton;
    FrameLayout cameraContainer;
    RelativeLayout cameraLayout;
    CameraPreview cameraPreview;
    Camera camera;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Current stored rotation value; it defaults to 90, which is what the zero-degree button
     * saves.
     */
    int degree;
    private AdView adView;
    private FrameLayout adContainer;

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixcamerarotation);
        // Offline, the ad area is hidden and adView stays null, so loadAd is reached only on this
        // branch.
        if (NetworkHelper.isNetworkAvailable(FixcamerarotationActivity.this)) {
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
        prefs = getSharedPreferences("rotationdegreeshrad", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        backButton = findViewById(R.id.back_btn_fixcamerarotation);
        cameraContainer = findViewById(R.id.CameraPreviewmoonpath);
        cameraLayout = findViewById(R.id.rotatecameralayout);
        degree = prefs.getInt("degree", 90);
        backButton.setOnClickListener(this::onBackClicked);
        cameraLayout.setOnClickListener(this::onRotateClicked);
        showCameraPreview(degree);


    }

    private void showRotationDialog() {
        // Re-read on every opening so the dialog reflects the last committed choice, not a stale
        // field.
        degree = prefs.getInt("degree", 90);

        final Dialog dialog = new Dialog(FixcamerarotationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.rotatecameralayout);
        ImageView closeDialog = dialog.findViewById(R.id.btn_close_rotatecamera);
        RadioButton zeroDegreeButton = dialog.findViewById(R.id.zerodegreeradiobtn);
        RadioButton ninetyDegreeButton = dialog.findViewById(R.id.nintydegreeradiobtn);
        RadioButton oneEightyDegreeButton = dialog.findViewById(R.id.oneeightydegreeeradiobtn);
        RadioButton twoSeventyDegreeButton = dialog.findViewById(R.id.twosentydegreeradiobtn);
        RadioGroup degreeGroup = dialog.findViewById(R.id.radioGrouprotatecamera);


        // Each stored value checks the button whose label is 90 lower: 180 checks the ninety
        // button, and 0 checks the two-seventy button. Any other stored value leaves no button
        // checked.
        if (degree == 180) {
            ninetyDegreeButton.setChecked(true);
        } else if (degree == 90) {
            zeroDegreeButton.setChecked(true);
        } else if (degree == 270) {
            oneEightyDegreeButton.setChecked(true);
        } else if (degree == 0) {
            twoSeventyDegreeButton.setChecked(true);
        }

        closeDialog.setOnClickListener(view -> dismissDialog(dialog, view));
        // The listener is attached after the initial setChecked, so opening the dialog does not
        // fire onDegreeChecked, which would rebuild the preview and close the dialog.
        degreeGroup.setOnCheckedChangeListener((group, checkedId) -> onDegreeChecked(dialog, group, checkedId));
        WindowManager.LayoutParams windowAttributes = dialog.getWindow().getAttributes();
        // Darkens the activity behind the dialog almost completely.
        windowAttributes.dimAmount = 0.98f;
        dialog.getWindow().setAttributes(windowAttributes);
        dialog.show();
    }

    private void showCameraPreview(int previewDegree) {
        try {
            // The camera opened for the previous preview is let go first, or opening it again fails.
            if (camera != null) camera.release();
            // If openCamera returns null, the container is left as it was; any exception here is
            // printed and swallowed.
            camera = CameraUtils.openCamera(0);
            if (camera != null) {
                cameraPreview = new CameraPreview(FixcamerarotationActivity.this, camera, previewDegree);
                // Removing the old view keeps a single preview in the container at a time.
                cameraContainer.removeAllViews();
                cameraContainer.addView(cameraPreview);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width to density-independent pixels, truncating; for example, 720 px at
        // density 2.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void onBackClicked(View v) {
        // Goes through the dispatcher so the button acts the same as a system back press.
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onRotateClicked(View v) {
        showRotationDialog();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Maps the checked id to the value to store; for example, the ninety button stores 180. An
     * unknown id returns without touching the preview, preferences or dialog.
     */
    private void onDegreeChecked(Dialog dialog, RadioGroup group, int checkedId) {
        int newDegree;

        switch (checkedId) {
            case R.id.nintydegreeradiobtn:
                newDegree = 180;
                break;
            case R.id.oneeightydegreeeradiobtn:
                newDegree = 270;
                break;
            case R.id.twosentydegreeradiobtn:
                newDegree = 0;
                break;
            case R.id.zerodegreeradiobtn:
                newDegree = 90;
                break;
            default:
                return;
        }

        showCameraPreview(newDegree);
        // commit writes synchronously, so the value is saved before the dialog closes and the next
        // showRotationDialog reads it.
        prefsEditor.putInt("degree", newDegree);
        prefsEditor.commit();
        dialog.dismiss();
    }
}
