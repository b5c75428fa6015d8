/*
 * Keeps a once-a-minute alarm chain running and uses it to refill hearts. Each broadcast first
 * lets NotificationHelper add one heart, at most once per hour-of-day value and only while below
 * five on the free version, and it posts a notification when it does. The receiver then schedules
 * the next broadcast to itself at second zero of the next minute, always under request code 3, so
 * the new alarm replaces any earlier one. If AlarmManager is missing or scheduling throws
 * SecurityException, nothing is rescheduled and the chain stops.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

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
import java.util.Random;

public class NorseCalendarNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.createNotification();

        // Schedule the next check one minute from now
        Calendar calendar = Calendar.getInstance();

        // get hour and minute
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // set one minute later, at second 0
        Calendar pendingAlarm = Calendar.getInstance();
        pendingAlarm.set(Calendar.HOUR_OF_DAY, hour);
        // Calendar is lenient, so minute 60 rolls over: at 14:59:37 this gives 15:00:00, with the
        // milliseconds keeping their current value.
        pendingAlarm.set(Calendar.MINUTE, minute + 1);
        pendingAlarm.set(Calendar.SECOND, 0);

        Intent myIntent = new Intent(context, NorseCalendarNotificationReceiver.class);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A fixed request code of 3, with the same explicit intent and FLAG_UPDATE_CURRENT,
            // reuses one PendingIntent, so rescheduling overrides the previous alarm instead of
            // adding another.
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 3, myIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 3, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(alarmManager == null)
            return; // can't do anything so just return

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Can fire even while the device is idle in Doze. From API 19, setExact is used
                // because plain set() became inexact there.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pendingAlarm.getTimeInMillis(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, pendingAlarm.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, pendingAlarm.getTimeInMillis(), pendingIntent);
            }
        } catch (SecurityException e) {
            // Only logged; the next alarm is not set, so the per-minute chain ends here.
            Log.d(TAG, "onReceive: " + e);
        }
    }

    public static class NotificationHelper {

        /**
         * Shared by the builder and by the channel created below; the two must match for the
         * notification to show on API 26 and later.
         */
        private static String NOTIFICATION_CHANNEL_ID = "10001";
        private final Context mContext;
        NotificationHelper(Context context) {
            mContext = context;
        }

        public void createNotification() {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // if current hearts is less than 5 (max heart), no heart was added this hour yet and on the free version, increase heart
            if (sharedPreferences.getInt("remainingHearts", 5) < 5
                    && sharedPreferences.getInt("previouslyAddedHeartHour", 1) != Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                    && sharedPreferences.getBoolean("isUsingFree", true)) {
                // Example: with 3 hearts, last added at hour 14, a check at 15:02 stores 4 and
                // records 15, so later minutes in hour 15 add nothing. Only the hour is compared,
                // not the date.
                editor.putInt("remainingHearts", sharedPreferences.getInt("remainingHearts", 5) + 1);
                editor.putInt("previouslyAddedHeartHour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                // apply() updates the in-memory preferences at once, so the message below already
                // reads the new count.
                editor.apply();

                Intent intent = new Intent(mContext, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK opens MainActivity in a fresh task, clearing
                // whatever the app's task held.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // random request code and notification id
                Random random1 = new Random();
                // A random value from 1111 to 9998, used as both the request code and the
                // notification id, so each refill usually gets its own notification and
                // PendingIntent; a repeated value replaces the earlier one.
                int getRand = random1.nextInt(8888) + 1111;

                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(mContext, getRand, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(mContext, getRand, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);

                builder.setSmallIcon(R.drawable.round_favorite_border_white_48dp); // drawable icon
                String messageBody = "You now have " + sharedPreferences.getInt("remainingHearts", 5) + " hearts.";
                builder.setContentTitle("You gained 1 heart")
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(false) // if true message gets removed once opened
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(pendingIntent);

                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Hearts update", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    // Creating a channel whose id already exists does not reset its importance or
                    // other settings the user has changed.
                    mNotificationManager.createNotificationChannel(notificationChannel);

                    // only notify if the permissions are granted
                    if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.SET_ALARM) == PackageManager.PERMISSION_GRANTED) {
                        // On API 26 and later the notification is posted only when both permission
                        // checks pass; otherwise the heart is still added, but no notification
                        // appears.
                        mNotificationManager.notify(getRand, builder.build());
                    }
                } else if (mNotificationManager != null) {
                    // Below API 26 no channel or permission check is needed; only a null manager
                    // skips posting.
                    mNotificationManager.notify(getRand, builder.build());
                }
            }
        }
    }
}
