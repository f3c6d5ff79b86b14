/*
 * Sets, cancels and reports a repeating wake-up alarm that starts QueryRemainElectricityService
 * once a day. It stores the on or off state in the private "alarm" preferences. Scheduling and
 * cancelling both build the same service PendingIntent (request code 0, no extras), so cancelAlarm
 * matches the alarm set before and removes it.
 */
package net.veldanor.hustpass.electricity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The daily alarm that starts QueryRemainElectricityService. Whether it is on is kept, so that
 * EverydayQueryTaskReceiver can start it again after a reboot.
 */
public class AlarmScheduler {
    private static final String PREFERENCES = "alarm";
    private static final String KEY_ON = "on";

    public static void startAlarm(Context context) {
        scheduleAlarm(context, 0);
    }

    /**
     * The first query runs after delay ms, then one every day.
     */
    public static void scheduleAlarm(Context context, long delay) {
        // RTC_WAKEUP wakes the device at wall-clock time. For example, a delay of 3600000 ms fires
        // an hour from now and then every 24 hours after.
        getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                AlarmManager.INTERVAL_DAY, getQueryIntent(context));
        // apply writes the flag in the background, while reads in this process see it at once.
        getPreferences(context).edit().putBoolean(KEY_ON, true).apply();
    }

    public static void cancelAlarm(Context context) {
        getAlarmManager(context).cancel(getQueryIntent(context));
        getPreferences(context).edit().putBoolean(KEY_ON, false).apply();
    }

    public static boolean isAlarmOn(Context context) {
        // Gives false when no alarm was ever set or cancelled.
        return getPreferences(context).getBoolean(KEY_ON, false);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getQueryIntent(Context context) {
        // With flag 0 an equal existing PendingIntent is returned and reused, which lets cancel
        // find the one that setRepeating registered.
        return PendingIntent.getService(context, 0, new Intent(context, QueryRemainElectricityService.class), 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
