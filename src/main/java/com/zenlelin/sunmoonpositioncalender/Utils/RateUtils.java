package com.zenlelin.sunmoonpositioncalender.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The "rate this app" dialog, shown from the menu and, as the exit variant, on back.
 */
public final class RateUtils {

    private RateUtils() {
    }

    /**
     * Rate opens the app's store page; later only closes the dialog.
     */
    public static void showRateDialog(Activity activity, int layoutId, int themeId, int laterButtonId, int rateButtonId, String screen) {
        Dialog dialog = buildDialog(activity, layoutId, themeId, rateButtonId);
        dialog.findViewById(laterButtonId).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * As showRateDialog, but later also finishes the activity, so the user leaves the app.
     */
    public static void showExitRateDialog(Activity activity, int layoutId, int themeId, int laterButtonId, int rateButtonId, String screen) {
        Dialog dialog = buildDialog(activity, layoutId, themeId, rateButtonId);
        dialog.findViewById(laterButtonId).setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });
        dialog.show();
    }

    /** A themeId of 0 keeps the default dialog theme. */
    private static Dialog buildDialog(Activity activity, int layoutId, int themeId, int rateButtonId) {
        Dialog dialog = themeId == 0 ? new Dialog(activity) : new Dialog(activity, themeId);
        dialog.setContentView(layoutId);
        dialog.findViewById(rateButtonId).setOnClickListener(v -> {
            dialog.dismiss();
            openStorePage(activity);
        });
        return dialog;
    }

    /** The store app when one is installed, else the store's web page. */
    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
