/*
 * Runs a daily-streak check each time its alarm fires, then re-arms the same alarm for the start
 * of the next minute, so the check repeats about once a minute for as long as scheduling succeeds.
 * The nested helper reads the shared "prefs" store. It posts a high-priority alert only when all
 * of these hold: today's date is missing from dailyStreakDates, the hour is 22 or later, no alert
 * was sent today, the streak is above zero and no streak freeze is active. It records the alert
 * date and sets the stop flag before posting, so the alert appears at most once until those values
 * change.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class NotificationDailyStreakReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        //Send out notification
        NotificationHelperStreak notificationHelperStreak = new NotificationHelperStreak(context);
        // The check runs before rescheduling, so an exception thrown here would skip the re-arm
        // below and end the minute-by-minute chain.
        notificationHelperStreak.createNotification();

        //Schedule the next check one minute from now
        Calendar calendarToRemind = Calendar.getInstance();
        int HOUR_OF_DAY = calendarToRemind.get(Calendar.HOUR_OF_DAY);
        int MINUTE = calendarToRemind.get(Calendar.MINUTE);

        // The trigger is the current hour and minute plus one, with seconds zeroed. Calendar is
        // lenient by default, so 14:59:40 gives minute 60, which rolls over to 15:00:00, and 23:59
        // rolls into the next day.
        Calendar calendar = Calendar.getInstance();
        //Adjust local time
        calendar.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
        //Adjust local time +1
        calendar.set(Calendar.MINUTE, MINUTE+1);
        calendar.set(Calendar.SECOND, 0);
        Intent dailyStreakNormalNotification = new Intent(context, NotificationDailyStreakReceiver.class);

        PendingIntent dailyStreakNormalNotificationPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 2 and an intent aimed at this receiver match the PendingIntent built in
            // NotificationsGrabber.getDailyStreakNotifications. Either path therefore updates the
            // same PendingIntent, and a new alarm replaces the one still pending instead of adding
            // a second.
            dailyStreakNormalNotificationPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 2, dailyStreakNormalNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }else {
            dailyStreakNormalNotificationPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 2, dailyStreakNormalNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager dailyStreakNormalNotificationAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // If the alarm service is missing or setting the alarm throws SecurityException, nothing
        // is rescheduled and the chain stops until getDailyStreakNotifications arms it again.
        if (dailyStreakNormalNotificationAlarmManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setAndAllowWhileIdle lets the alarm fire during Doze, but the system may
                    // delay it, so the one-minute spacing is approximate.
                    dailyStreakNormalNotificationAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), dailyStreakNormalNotificationPendingIntent);
                }else {
                    dailyStreakNormalNotificationAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), dailyStreakNormalNotificationPendingIntent);
                }
            } catch (SecurityException e) {
                Log.d(TAG, "onReceive: " + e);
            }
        }

    }
    /**
     * Keeps the context it was built with; createNotification uses stored preferences and the
     * clock to decide whether to post the streak alert.
     */
    public static class NotificationHelperStreak {
        /**
         * Used both as the builder's channel and as the ID of the channel created on Android O and
         * later.
         */
        private static String NOTIFICATION_CHANNEL_ID = "10002";
        private final Context mContext;

        NotificationHelperStreak(Context context) {
            mContext = context;
        }

        @SuppressLint({"UnspecifiedImmutableFlag", "RestrictedApi"})
        public void createNotification() {

            // This is the same preferences file that Prefs writes, so values set through Prefs
            // drive these checks.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = sharedPreferences.edit();

            Date currentTime = new Date();
            String formattedDate = Tools.formatDateToString(currentTime);

            Log.d(TAG, "createNotification: dailyStreakDates: " + sharedPreferences.getString("dailyStreakDates", "") + " | formattedDate: " + formattedDate + " | HOUR_OF_DAY: " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + " | dailyStreakNotificationDate: " + sharedPreferences.getString("dailyStreakNotificationDate", "") + " | dailyStreak: " + sharedPreferences.getInt("dailyStreak", 0));

            // contains is a substring test on the stored string, so today's formatted date
            // anywhere inside it counts as a streak entry for today and blocks the alert.
            if (!sharedPreferences.getString("dailyStreakDates", "").contains(formattedDate)) {
                // Only hours 22 and 23 pass, which limits alerts to the last two hours of the
                // local day.
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22) {
                    if (!sharedPreferences.getBoolean("dailyStreakNotificationStop", false)) {
                        // The comparison with the date of the last alert is case-insensitive, and
                        // it blocks a second alert on the same day even if the stop flag was
                        // cleared.
                        if (!sharedPreferences.getString("dailyStreakNotificationDate", "").equalsIgnoreCase(formattedDate)) {
                            if (sharedPreferences.getInt("dailyStreak", 0) > 0) {

                                //Only alert when no streak freeze is active
                                if (!sharedPreferences.getBoolean("hasStreakFreezeActive", false)) {

                                    // Both markers are saved before the notification is built. The
                                    // next minute's check therefore returns at the stop-flag test,
                                    // even when the permission checks below keep this alert from
                                    // being posted.
                                    editor.putString("dailyStreakNotificationDate", formattedDate);
                                    editor.putBoolean("dailyStreakNotificationStop", true);
                                    editor.apply();

                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    // CLEAR_TASK together with NEW_TASK starts MainActivity in a
                                    // fresh task, discarding any activities already in it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // nextInt(8888) gives 0 to 8887, so IDs range from 1111 to
                                    // 9998. The same number is the PendingIntent request code, so
                                    // separate alerts usually get separate content intents.
                                    int NOTIFICATION_ID = new Random().nextInt(8888) + 1111;

                                    PendingIntent pendingIntent;

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    }else {
                                        pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    }

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);

                                    builder.setSmallIcon(R.drawable.round_bolt_white_48dp);

                                    // Reads the streak count again; a stored 5, for example,
                                    // produces "You are about to lose your 5 day streak!".
                                    String title = "You are about to lose your " + String.valueOf(sharedPreferences.getInt("dailyStreak", 0)) + " day streak!";

                                    // setAutoCancel(false) keeps the notification in the shade
                                    // after it is tapped, and BigTextStyle shows the whole message
                                    // when expanded.
                                    builder.setContentTitle("Daily Streak alert").setContentText(title).setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setAutoCancel(false).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(pendingIntent);

                                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // The channel is created on every alert; creating a
                                        // channel with an existing ID does not reset the user's
                                        // settings for it.
                                        NotificationChannel notificationChannelDailyStreak = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Daily Streak alert", NotificationManager.IMPORTANCE_HIGH);

                                        notificationChannelDailyStreak.enableLights(true);
                                        notificationChannelDailyStreak.setLightColor(Color.RED);
                                        notificationChannelDailyStreak.enableVibration(true);

                                        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                                        assert notificationManager != null;
                                        notificationManager.createNotificationChannel(notificationChannelDailyStreak);

                                        // On Android O and later the alert is posted only when
                                        // both permissions report granted. Below O it is posted
                                        // whenever the notification service is available.
                                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED) {
                                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SET_ALARM) == PackageManager.PERMISSION_GRANTED) {
                                                notificationManager.notify(NOTIFICATION_ID, builder.build());
                                            }
                                        }
                                    } else if (notificationManager != null) {
                                        notificationManager.notify(NOTIFICATION_ID, builder.build());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
