/*
 * Shows one captured image, named by the Intent's "uri" extra, and lets the user share it, delete
 * it after a confirmation, or go back. The "activity" extra is read once into sourceActivity and
 * decides whether going back, or finishing a delete, reopens Sunpositionactivity or
 * Moonpositionactivity. The toolbar back button sends its press through the back dispatcher, so
 * both back paths end in the one registered callback. When the network helper reports a
 * connection, an adaptive banner is built in code and loaded into the ad container.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlelin.sunmoonpositioncalender.R;

import helpers.NetworkHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Previewactivity extends AppCompatActivity {
    ImageView previewImage, backButton;
    ImageView deleteButton, shareButton;
    /**
     * Tag from the launching Intent, compared with "sunposition" and "moonposition" and also
     * written into the share text; the caller must supply it, since equals is called on it
     * directly.
     */
    String sourceActivity;
    private AdView adView;
    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        if(NetworkHelper.isNetworkAvailable(this)){
            findViewById(R.id.adlayout).setVisibility(View.GONE);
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
        previewImage = findViewById(R.id.previewimg);
        deleteButton = findViewById(R.id.deletepreviewbtn);
        shareButton = findViewById(R.id.sharepreviewbtn);
        backButton = findViewById(R.id.back_btnpreview);

        Intent intent = getIntent();
        // The same Uri is shown here and captured by the delete and share lambdas, so all three
        // act on one image.
        Uri imageUri = intent.getParcelableExtra("uri");
        sourceActivity = intent.getStringExtra("activity");
        previewImage.setImageURI(imageUri);
        // Configure deleteButton click listener
        deleteButton.setOnClickListener(view -> onDeleteClick(imageUri, view));
        shareButton.setOnClickListener(view -> onShareClick(imageUri, view));
        // here we are creating pre navigated callback.this callback will be called when back button pressed
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent;
                // Only the two known tags navigate; any other tag returns without finishing, so
                // the press is consumed and the preview stays open.
                if (sourceActivity.equals("sunposition")) {
                     intent = new Intent(Previewactivity.this, Sunpositionactivity.class);
                } else if (sourceActivity.equals("moonposition")) {
                     intent = new Intent(Previewactivity.this, Moonpositionactivity.class);
                } else {
                    return;
                }
                // Starts a fresh source screen and then finishes, so the preview is not left on
                // the back stack.
                startActivity(intent);
                finish();
            }
        });
        // Configure back button click listener
        backButton.setOnClickListener(view -> onBackClick(view));
    }

    private void onDeleteClick(Uri imageUri, View view) {
        confirmDelete(imageUri);
    }

    private void onShareClick(Uri imageUri, View view) {
        shareImage(imageUri);
    }

    private void onBackClick(View view) {
        // Goes through the dispatcher rather than calling finish, so the callback registered in
        // onCreate decides where to go.
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Expects adView to already have its unit id and be attached to the container; the size is set
     * before loadAd so the request is made at the computed banner width.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();

        // Set the ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    private void shareImage(Uri imageUri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Lets the receiving app read the content Uri it gets in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        String shareText = "This ia the current view of " + sourceActivity + ". I got it using this amazing application "
                + getResources().getString(R.string.app_name)
                + " .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The image type plus EXTRA_STREAM and EXTRA_TEXT send picture and message together; the
        // chooser lists the apps that accept this.
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    private void confirmDelete(Uri imageUri) {
        // here we are creating custom alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(Previewactivity.this, R.style.DimAlertDialog);
        builder.setMessage("Are you sure you want to delete ?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                (dialogInterface, which) -> deleteImage(imageUri, dialogInterface, which));
        builder.setNegativeButton("No", (dialog, which) -> Previewactivity.cancelDelete(dialog, which));

        builder.create().show();
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units, for example 1080 px at density 2.625 gives
        // 411.43, truncated to 411.
        int adWidth = (int) (widthPixels / density);
        // Get the ad size for this width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void deleteImage(Uri uri, DialogInterface dialogInterface, int which) {
        // Get the content resolver instance for this context, and use it to delete the Uri of image
        getContentResolver().delete(uri, null, null);
        Intent intent;
        if (sourceActivity.equals("sunposition")) {
            intent = new Intent(Previewactivity.this, Sunpositionactivity.class);
            startActivity(intent);
            finish();
        } else if (sourceActivity.equals("moonposition")) {
            intent = new Intent(Previewactivity.this, Moonpositionactivity.class);
            startActivity(intent);
            finish();
        }
        // The toast is shown for any tag; with an unknown tag no screen is started and the preview
        // stays open.
        Toast.makeText(this, "Delete Successfully", Toast.LENGTH_SHORT).show();
    }

    private static void cancelDelete(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
