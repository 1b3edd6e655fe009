/*
 * Shows a reminder notification when the alarm fires, but only on days the app has not been
 * opened: it compares today's date with the last launch day SplashscreenActivity stored and, when
 * they differ, builds a notification that opens the splash screen.
 */
package com.zenlelin.sunmoonpositioncalender.Extra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenlelin.sunmoonpositioncalender.Activities.SplashscreenActivity;
import com.zenlelin.sunmoonpositioncalender.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the daily 10:00 alarm set by SplashscreenActivity and reminds the user of the app,
 * unless it was already opened today.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "dailyreminder";
    /**
     * A fixed id means a new reminder replaces the previous one rather than stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // SplashscreenActivity stores the day of each launch under "noti" in the same format.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        SharedPreferences prefs = context.getSharedPreferences("noticheck", Context.MODE_PRIVATE);
        // Returning here skips the reminder only when the stored launch day is today's date.
        if (today.equals(prefs.getString("noti", ""))) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on every alarm is harmless: re-creating an existing channel id does
        // not add a second one.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT));

        Intent openApp = new Intent(context, SplashscreenActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK makes the
        // splash screen start in a fresh task.
        openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openApp,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_sun)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("See where the sun and moon are today.")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
