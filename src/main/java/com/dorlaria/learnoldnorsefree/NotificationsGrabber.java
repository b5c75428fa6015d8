/*
 * Arms the first one-shot alarms for two notification receivers, each set for the start of the
 * next minute. getNorseCalendarCustomEventsNotifications targets NorseCalendarNotificationReceiver
 * with request code 3. getDailyStreakNotifications targets NotificationDailyStreakReceiver with
 * request code 2, the same code that receiver uses to re-arm itself, so repeated calls update one
 * pending alarm rather than stacking several. If the alarm service is missing or a
 * SecurityException is thrown, that alarm stays unset, and only the exception is logged.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class NotificationsGrabber {

    /**
     * Calling this again before the alarm fires moves the single pending alarm to the new
     * next-minute time, because the PendingIntent matches by receiver and request code 3.
     */
    public void getNorseCalendarCustomEventsNotifications(Context context) {
        //Schedule the calendar event check one minute from now
        Calendar calendarToRemind = Calendar.getInstance();
        int HOUR_OF_DAY = calendarToRemind.get(Calendar.HOUR_OF_DAY);
        int MINUTE = calendarToRemind.get(Calendar.MINUTE);

        // Lenient Calendar fields roll over, so at 09:59:20 the minute becomes 60 and the trigger
        // is 10:00:00.
        Calendar calendar = Calendar.getInstance();
        //Adjust local time
        calendar.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
        //Adjust local time +1
        calendar.set(Calendar.MINUTE, MINUTE+1);
        calendar.set(Calendar.SECOND, 0);
        Intent norseCalendarEventsNotification = new Intent(context, NorseCalendarNotificationReceiver.class);

        PendingIntent norseCalendarEventsPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            norseCalendarEventsPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 3, norseCalendarEventsNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }else {
            norseCalendarEventsPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 3, norseCalendarEventsNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager norseCalendarEventsNormalNotificationAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (norseCalendarEventsNormalNotificationAlarmManager != null) {
            try {
                // Android M and later use setAndAllowWhileIdle so Doze cannot hold the alarm back
                // indefinitely. KitKat up to M uses setExact, because plain set is inexact from
                // KitKat on, and older releases use set, which is exact there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    norseCalendarEventsNormalNotificationAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), norseCalendarEventsPendingIntent);
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    norseCalendarEventsNormalNotificationAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), norseCalendarEventsPendingIntent);
                }else {
                    norseCalendarEventsNormalNotificationAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), norseCalendarEventsPendingIntent);
                }
            } catch (SecurityException e) {
                Log.d(TAG, "onReceive: " + e);
            }
        }

    }
    /**
     * Unlike the calendar method, this one has no setExact branch, so from KitKat up to M the
     * alarm goes through the inexact set call.
     */
    public void getDailyStreakNotifications(Context context) {
        //Schedule the daily streak check one minute from now
        Calendar calendarToRemind = Calendar.getInstance();
        int HOUR_OF_DAY = calendarToRemind.get(Calendar.HOUR_OF_DAY);
        int MINUTE = calendarToRemind.get(Calendar.MINUTE);

        Calendar calendar = Calendar.getInstance();
        //Adjust local time
        calendar.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
        //Adjust local time +1
        calendar.set(Calendar.MINUTE, MINUTE+1);
        calendar.set(Calendar.SECOND, 0);
        Intent dailyStreakNotification = new Intent(context, NotificationDailyStreakReceiver.class);

        PendingIntent dailyStreakPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 2 and the receiver class must stay in step with
            // NotificationDailyStreakReceiver.onReceive; otherwise two independent alarm chains
            // would run.
            dailyStreakPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 2, dailyStreakNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }else {
            dailyStreakPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 2, dailyStreakNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager dailyStreakAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (dailyStreakAlarmManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dailyStreakAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), dailyStreakPendingIntent);
                }else {
                    dailyStreakAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), dailyStreakPendingIntent);
                }
            } catch (SecurityException e) {
                Log.d(TAG, "onReceive: " + e);
            }
        }

    }

}
