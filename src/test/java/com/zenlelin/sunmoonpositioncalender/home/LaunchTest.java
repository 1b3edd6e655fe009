/*
 * Checks the splash screen and the daily reminder it sets up. On start it stores today's date
 * under "noti" in the "noticheck" preferences and schedules a daily RTC_WAKEUP alarm at 10:00
 * aimed at AlarmReceiver. It opens MainActivity after three seconds, or at once when
 * MainActivity.stateFlag is set. The second test fires that alarm twice and expects a notification
 * only when the stored date is not today; that notification then reopens the splash screen.
 */
package com.zenlelin.sunmoonpositioncalender.home;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.app;
import static com.zenlelin.sunmoonpositioncalender.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.zenlelin.sunmoonpositioncalender.Activities.MainActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.SplashscreenActivity;
import com.zenlelin.sunmoonpositioncalender.Extra.AlarmReceiver;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** The launch screen and the daily reminder it schedules. */
@RunWith(AppTestRunner.class)
public class LaunchTest {
    /**
     * Computed once when the class loads, in the dd-MM-yyyy form the splash screen is expected to
     * store.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    @After
    public void resetFlag() {
        // The first test sets the static stateFlag, so it is cleared after each test to keep the
        // next one on the three-second path.
        MainActivity.stateFlag = false;
    }

    @Test
    public void launchStoresDaySchedulesAlarmAndOpensHomeAfterThreeSeconds() {
        SplashscreenActivity splash = TestSupport.start(SplashscreenActivity.class);
        assertEquals(TODAY, prefs().getString("noti", null));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Only the hour and the minute are checked, because the day depends on when the test runs.
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // 2900 ms is just short of the 3 s delay, so nothing has started yet; 200 ms more brings
        // the total to 3100 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With stateFlag set the home screen opens at once.
        MainActivity.stateFlag = true;
        TestSupport.start(SplashscreenActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void alarmRemindsOnlyWhenAppWasNotOpenedToday() throws Exception {
        TestSupport.start(SplashscreenActivity.class);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // peek leaves the alarm scheduled, so it can be fired again below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();

        // Opened today: the daily alarm stays silent.
        alarms().fireAlarm(alarm);
        TestSupport.idle();
        assertEquals(0, shadowOf(notifications).size());

        // A past date written synchronously with commit makes the next firing treat the app as not
        // opened today.
        prefs().edit().putString("noti", "01-01-2000").commit();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        TestSupport.idle();
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Discards one recorded start, so the read after send returns the intent the notification
        // starts.
        nextStarted();
        notification.contentIntent.send();
        assertEquals(SplashscreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static SharedPreferences prefs() {
        // Opens the same preferences file and mode the splash screen writes to.
        return app().getSharedPreferences("noticheck", Context.MODE_PRIVATE);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
