/*
 * Splash screen that plays a frame animation and records today's date, as "dd-MM-yyyy", under
 * "noti" in the "noticheck" preferences. It schedules a daily RTC_WAKEUP broadcast to
 * AlarmReceiver starting at 10:00 today. It then opens MainActivity, either at once when
 * MainActivity.stateFlag is set or after a 3 s delay.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlelin.sunmoonpositioncalender.Extra.AlarmReceiver;
import com.zenlelin.sunmoonpositioncalender.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SplashscreenActivity extends AppCompatActivity {

    Handler handler;
    ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String todaysDate = formatter.format(today);

        splashImage = findViewById(R.id.splashanimationimg);
        splashImage.setBackgroundResource(R.drawable.splash_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) splashImage.getBackground();
        frameAnimation.start();

        final SharedPreferences noticheckPrefs = this.getSharedPreferences("noticheck", MODE_PRIVATE);
        final SharedPreferences.Editor noticheckEditor = noticheckPrefs.edit();
        noticheckEditor.putString("noti", todaysDate);
        noticheckEditor.commit();

        // The calendar still holds the current time and is moved to 10:00:00 today; milliseconds
        // are not reset. At 14:30 the first trigger is already past, and AlarmManager fires a past
        // repeating alarm right away.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        final Intent intent = new Intent(SplashscreenActivity.this, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every launch,
        // so setRepeating replaces the earlier alarm instead of adding another. API 31 and later
        // require a mutability flag, hence FLAG_IMMUTABLE there.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY , pendingIntent);


        handler = new Handler();
        // When stateFlag is set, MainActivity opens at once without the 3 s splash delay.
        if (MainActivity.stateFlag) {
            Intent mainIntent = new Intent(SplashscreenActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        } else {
            // delay in milliseconds
            int SPLASH_TIME_OUT = 3000;
            handler.postDelayed(this::openMainActivity, SPLASH_TIME_OUT);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending openMainActivity callback, so MainActivity does not start after the
        // splash has been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void openMainActivity() {
        Intent mainIntent = new Intent(SplashscreenActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

}
