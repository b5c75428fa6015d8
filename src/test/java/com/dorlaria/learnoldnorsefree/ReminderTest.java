/*
 * Exercises the two reminder receivers and the home screen that schedules them, plus
 * text-to-speech and the external translator link. Each receiver test seeds the shared preferences
 * and calls onReceive directly. It then reads the shadow NotificationManager for posted
 * notifications and the shadow AlarmManager for the alarm that schedules the next run. Permission
 * grants and the simulated hour are set before each call, since the tests show both change what
 * gets posted.
 */
package com.dorlaria.learnoldnorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReminderTest extends AppTestBase {

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Passes only when exactly one alarm is pending, aimed at the given receiver and due between a
     * second before now and a minute ahead. Now is read after the receiver ran, so the lower slack
     * covers the time spent in between.
     */
    private void assertRescheduledWithinAMinute(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        long now = System.currentTimeMillis();
        assertTrue(alarms.get(0).getTriggerAtMs() > now - 1000 && alarms.get(0).getTriggerAtMs() <= now + 60000);
        assertEquals(receiver.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    private void grantAlarmPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED, "com.android.alarm.permission.SET_ALARM");
    }

    /**
     * Seeds the heart count and the hour a heart was last added, then fires the heart receiver
     * once, as the alarm would.
     */
    private void receiveHeart(int hearts, int previouslyAddedHeartHour) {
        prefs.edit().putInt("remainingHearts", hearts).putInt("previouslyAddedHeartHour", previouslyAddedHeartHour).commit();
        new NorseCalendarNotificationReceiver().onReceive(app, new Intent(app, NorseCalendarNotificationReceiver.class));
    }

    @Test
    public void heartReminderAddsAHeartPostsItAndSchedulesItself() {
        grantAlarmPermissions();
        receiveHeart(3, 1);
        // 3 hearts become 4, and 12 is recorded as the hour of this addition.
        assertEquals(4, prefs.getInt("remainingHearts", 0));
        assertEquals(12, prefs.getInt("previouslyAddedHeartHour", 0));
        assertEquals("You gained 1 heart", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertRescheduledWithinAMinute(NorseCalendarNotificationReceiver.class);
    }

    @Test
    public void heartReminderAddsNothingWithFullHeartsOrTwiceAnHour() {
        grantAlarmPermissions();
        // 5 hearts count as full, so nothing is added. Next, a stored hour of 12 matches the hour
        // an addition records, so the second call adds nothing either.
        receiveHeart(5, 1);
        assertEquals(5, prefs.getInt("remainingHearts", 0));
        receiveHeart(3, 12);
        assertEquals(3, prefs.getInt("remainingHearts", 0));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void heartReminderPostsNothingWithoutThePermissions() {
        receiveHeart(3, 1);
        assertEquals(4, prefs.getInt("remainingHearts", 0));
        assertTrue(notifications().isEmpty());
    }

    /**
     * Simulates the given hour and a 3-day streak, with or without an active freeze, plus the
     * given list of days already done, then fires the streak receiver.
     */
    private void receiveStreak(int hour, boolean streakFreeze, String dailyStreakDates) {
        setHour(hour);
        prefs.edit().putInt("dailyStreak", 3).putBoolean("hasStreakFreezeActive", streakFreeze).putString("dailyStreakDates", dailyStreakDates).commit();
        new NotificationDailyStreakReceiver().onReceive(app, new Intent(app, NotificationDailyStreakReceiver.class));
    }

    @Test
    public void streakAlertComesOnceADayFromTenPm() {
        grantAlarmPermissions();
        receiveStreak(22, false, "");
        assertEquals(1, notifications().size());
        assertEquals("You are about to lose your 3 day streak!", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertRescheduledWithinAMinute(NotificationDailyStreakReceiver.class);
        // A second alarm later the same evening leaves the count at one, so the alert is posted at
        // most once that day.
        receiveStreak(23, false, "");
        assertEquals(1, notifications().size());
    }

    @Test
    public void streakAlertKeepsQuietBeforeTenPmWithAFreezeOrWhenTodayIsDone() {
        grantAlarmPermissions();
        receiveStreak(21, false, "");
        receiveStreak(23, true, "");
        setHour(23);
        // The done days are a string of dates, each preceded by (break); putting today's date in
        // it marks today as done.
        receiveStreak(23, false, "(break)" + Tools.formatDateToString(new Date()));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void homeScreenSchedulesBothReminders() {
        // Exact alarms not yet allowed: the home screen opens the system page that allows them
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        home();
        Intent request = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        assertTrue(alarms().isEmpty());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        home();
        assertEquals(2, alarms().size());
        assertEquals("72", prefs.getString("isNotificationsSet", ""));
    }

    @Test
    public void ttsClickSpeaksTheSentenceAndShowsItsDialog() throws Exception {
        goOnline();
        click(home(), R.id.playAppCompatButton);
        idle(500);
        open(LoadingScreen.class, nextStarted());
        idle(3000);
        PlayActivity play = open(PlayActivity.class, nextStarted());
        idle(1000);
        // A device engine with Icelandic (Iceland)
        ShadowTextToSpeech.addLanguageAvailability(new Locale("is", "IS"));
        play.ttsClick();
        // Calling the stored init listener with SUCCESS lets the code waiting on the engine go on
        // and speak.
        shadowOf(play.tools.textToSpeechTitle).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Each word is spoken on its own, lowercased and with ll shortened to l. For example, Hann
        // er allr would be spoken as hann, er, alr.
        assertEquals(String.join(",", play.currentOldNorseSentence.toLowerCase().replace("ll", "l").split(" ")),
                String.join(",", shadowOf(play.tools.textToSpeechTitle).getSpokenTextList()));
        assertTrue(message(dialog()).startsWith("Learn Old Norse Free uses your devices default TextToSpeech engine"));
    }

    @Test
    public void openDefaultTranslatorOpensTheTranslatePage() {
        Tools.openDefaultTranslator(home(), "Góðan dag");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Non-ASCII letters go out as UTF-8 percent escapes, and the space as %20 rather than a
        // plus sign.
        assertEquals("https://translate.google.com/#view=home&op=translate&sl=auto&tl=en&text=G%C3%B3%C3%B0an%20dag", intent.getDataString());
    }
}
