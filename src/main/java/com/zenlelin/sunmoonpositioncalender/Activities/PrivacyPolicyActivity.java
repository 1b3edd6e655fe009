/*
 * Shows the privacy policy HTML bundled in the app's assets inside a WebView with JavaScript
 * enabled, under a fixed status bar colour, with a back button to leave.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlelin.sunmoonpositioncalender.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    ImageView backButton;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        backButton = findViewById(R.id.backbtn);
        webView = findViewById(R.id.webView_privacy);
        webView.getSettings().setJavaScriptEnabled(true);
        Window window = getWindow();
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#DF712E"));
        webView.loadUrl("file:///android_asset/privacypolicy.html");
        // Configure back button click listener
        backButton.setOnClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view) {
        // No callback is registered here, so the dispatcher falls back to the default behaviour
        // and finishes the activity.
        getOnBackPressedDispatcher().onBackPressed();
    }
}
