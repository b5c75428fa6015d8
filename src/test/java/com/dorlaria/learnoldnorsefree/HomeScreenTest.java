/*
 * Checks the home screen. Stored prefs appear in the stats, and the daily goal, difficulty,
 * settings, streak freeze, rating, history, gems, language and dark mode menus write their choices
 * back to prefs. Outgoing links are checked through the recorded started intents by action and
 * address. Other tests cover the install-source check, which closes the app for unknown stores,
 * and the gems menu that opens by itself at night through setHour.
 */
package com.dorlaria.learnoldnorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomeScreenTest extends AppTestBase {

    private static void assertView(String url, Intent intent) {
        // Only the action and address are compared, so the intent's flags and extras are not
        // checked.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void homeScreenShowsTheStatsAndTheDaysWordsWithTheWelcomeOnTheFirstStart() {
        // 1234 gems are shown shortened as "1.2K"; the streak date of today keeps the streak of 4
        // on display.
        prefs.edit().putInt("remainingHearts", 3).putInt("totalGems", 1234).putInt("dailyStreak", 4)
                .putString("dailyStreakDates", "(break)" + Tools.formatDateToString(new Date())).commit();
        MainActivity home = home();
        assertEquals("3", text(home, R.id.main_hearts_textView));
        assertEquals("1.2K", text(home, R.id.main_gems_textView));
        assertEquals("4", text(home, R.id.main_bolt_textView));
        assertTrue(text(home, R.id.progressStatsDailyGoalTextView).startsWith("Daily goal: 0/10"));
        assertTrue(text(home, R.id.progressStatsLessonsTextView).startsWith("Courses completed: 0"));
        assertEquals("Lessons completed: 0\nLessons per course: 10", text(home, R.id.progressLessonsTextView));
        assertFalse(text(home, R.id.wordOfTheDayTextView).isEmpty());
        String[] days = {"Sunnudagr", "Mánadagr", "Týsdagr", "Óðinsdagr", "Þórsdagr", "Frjádagr", "Laugardagr"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array that starts with Sunnudagr.
        assertEquals(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], text(home, R.id.dayOfTheWeekTextView));
        // With no stored first-start flag the welcome dialog opens, and the flag is then stored as
        // false.
        assertTrue(message(dialog()).startsWith("Learn Old Norse uses a combination of techniques"));
        assertFalse(prefs.getBoolean("isAppFirstStart", true));
    }

    @Test
    public void dailyGoalMenuChangesTheGoalShown() {
        MainActivity home = home();
        click(home, R.id.changeDailyGoalTextView);
        Dialog menu = dialog();
        assertEquals("Current daily goal: 10", text(menu, R.id.currentDailyGoalTextView));
        // The casual choice sets a goal of 25, and the stats line updates at once.
        click(menu, R.id.changeDailyGoalTextViewCasual);
        assertEquals(25, prefs.getInt("dailyGoal", 0));
        assertTrue(text(home, R.id.progressStatsDailyGoalTextView).startsWith("Daily goal: 0/25"));
    }

    @Test
    public void difficultyMenuSetsHard() {
        MainActivity home = home();
        click(home, R.id.changeLessonsDifficultyTextView);
        click(dialog(), R.id.difficultyHardTextView);
        assertEquals("hard", prefs.getString("lessonsDifficulty", ""));
    }

    @Test
    public void settingsMenuShowsTheAboutDialogAndTurnsTheSnowOff() {
        MainActivity home = home();
        click(home, R.id.activity_main_settings_imageButton);
        Dialog settings = dialog();
        click(settings, R.id.aboutTextView);
        assertTrue(message(dialog()).startsWith("Learn Old Norse Free is a language learning application"));
        SwitchCompat snow = settings.findViewById(R.id.activity_wallpaper_custom_colour_snow_switchCompat);
        // Snow is on by default; turning it off stores the choice and asks for a restart.
        assertTrue(snow.isChecked());
        snow.setChecked(false);
        assertFalse(prefs.getBoolean("hasSnowAnimation", true));
        assertEquals("Snow animations disabled, requires restart", ShadowToast.getTextOfLatestToast());
        // Collapsed to no size, as in an unmeasured layout, the snow still lays out and draws
        View snowView = home.findViewById(R.id.main_snowAnimationView);
        // A zero-sized layout followed by a draw must not throw.
        snowView.layout(0, 0, 0, 0);
        snowView.draw(new Canvas());
    }

    private SwitchCompat streakFreezeSwitch(int gems) {
        prefs.edit().putInt("totalGems", gems).commit();
        MainActivity home = home();
        click(home, R.id.activity_main_settings_imageButton);
        // The settings dialog holds the streak freeze switch; the stored gems decide whether
        // turning it on succeeds.
        return dialog().findViewById(R.id.activity_streak_freeze_switchCompat);
    }

    @Test
    public void streakFreezeCostsFiftyGems() {
        // 60 gems minus the price of 50 leave 10.
        streakFreezeSwitch(60).setChecked(true);
        assertTrue(prefs.getBoolean("hasStreakFreezeActive", false));
        assertEquals(10, prefs.getInt("totalGems", 0));
        assertEquals("Streak freeze enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streakFreezeWithoutFiftyGemsStaysOff() {
        // 40 gems are below the price of 50, so the freeze stays off and no gems are taken.
        streakFreezeSwitch(40).setChecked(true);
        assertFalse(prefs.getBoolean("hasStreakFreezeActive", false));
        assertEquals(40, prefs.getInt("totalGems", 0));
        assertEquals("Not enough gems", ShadowToast.getTextOfLatestToast());
    }

    private void rate(float stars) {
        MainActivity home = home();
        click(home, R.id.activity_main_settings_imageButton);
        click(dialog(), R.id.rateTextView);
        RatingBar ratingBar = dialog().findViewById(R.id.chat_options_rate_ratingBar);
        ratingBar.setRating(stars);
        // The listener is called directly with fromUser true, because setRating alone reports a
        // change that did not come from the user.
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, stars, true);
    }

    @Test
    public void highRatingOpensTheStore() {
        rate(5);
        // A high rating sends the user to the app's store page.
        assertView("market://details?id=com.dorlaria.learnoldnorsefree", nextStarted());
    }

    @Test
    public void lowRatingOpensTheFeedbackMail() {
        rate(1);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mailto: selector limits the chooser to apps that handle email.
        assertEquals("mailto:", mail.getSelector().getDataString());
    }

    @Test
    public void historyMenuListsDiscoveredPhrasesAndClearsThem() {
        prefs.edit().putBoolean("clearedTotalDiscoveredPhrases", true)
                .putString("totalDiscoveredPhrases", "Góðan dag (Good day)/Gone phrase (Removed)/Far vel (Farewell)/").commit();
        MainActivity home = home();
        click(home, R.id.playAppCompatButtonHistory);
        Dialog history = dialog();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // A listed row reads the phrase, a line break and then the meaning between dashes.
        assertEquals("Góðan dag \n- Good day -", home.mGenericList.get(0).getLine1());
        click(history, R.id.history_clear_imageButton);
        // Clearing stores an empty string rather than removing the key; the null default would
        // tell the two apart.
        assertEquals("", prefs.getString("totalDiscoveredPhrases", null));
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(history.isShowing());
    }

    @Test
    public void doubleGemsMenuOpensTheUpsell() {
        prefs.edit().putInt("totalGems", 7).commit();
        MainActivity home = home();
        click(home, R.id.main_gems_imageButton);
        Dialog menu = dialog();
        // The gem count appears in a view whose id names hearts.
        assertEquals("You have 7 gems", text(menu, R.id.currentHeartsTextView));
        assertEquals("GET DOUBLE GEMS", text(menu, R.id.getDoubleGemsTextView));
        click(menu, R.id.getDoubleGemsTextView);
        assertEquals(LoadingAd.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(menu.isShowing());
    }

    @Test
    public void doubleGemsMenuOpensItselfAtNight() {
        // At 23:00, with the welcome already seen, the home screen opens the gems menu by itself,
        // so the latest dialog is that menu.
        setHour(23);
        prefs.edit().putBoolean("isAppFirstStart", false).commit();
        home();
        assertTrue(dialog().findViewById(R.id.getDoubleGemsTextView) != null);
    }

    @Test
    public void premiumButtonsOpenTheUpsell() {
        MainActivity home = home();
        // The extra 2 s let the premium buttons finish their start-up.
        idle(2000);
        int[] premium = {R.id.main_dictionary_appCompatButton, R.id.playAppCompatButtonOldNorseNames, R.id.favouritesImageButton,
                R.id.collectionsImageButton, R.id.downloadOfflineMainImageButton, R.id.changeLessonsTextView, R.id.refresh_wotd_textView};
        for (int id : premium) {
            // The flag is set before each click, and each button must clear it again as it opens
            // the upsell.
            prefs.edit().putBoolean("showTimerAd", true).commit();
            click(home, id);
            Intent intent = nextStarted();
            // The button's resource name is the failure message, so a failing button names itself.
            assertEquals(home.getResources().getResourceEntryName(id), LoadingAd.class.getName(), intent.getComponent().getClassName());
            assertFalse(prefs.getBoolean("showTimerAd", true));
        }
    }

    @Test
    public void installedByAnUnknownStoreTheAppSendsToTheStoreAndCloses() {
        // An installer package the app does not accept makes it show a toast, open its store page
        // and finish.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.unknownstore");
        MainActivity home = home();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App not installed from Play Store"));
        assertView("market://details?id=com.dorlaria.learnoldnorsefree", nextStarted());
        assertTrue(home.isFinishing());
    }

    @Test
    public void installedByAKnownStoreOrByNoInstallerTheAppRunsOn() {
        // With no installer recorded, and then with the Play Store as installer, the app keeps
        // running and shows no toast.
        assertFalse(home().isFinishing());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertFalse(home().isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void darkModeToggleStoresTheChoice() {
        MainActivity home = home();
        click(home, R.id.toggleDarkModeImageButton);
        // The toggle stores "Dark" and switches the app-wide night mode to yes.
        assertEquals("Dark", prefs.getString("backgroundColor", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void shareMoreAndSisterAppLinksSendTheirIntents() {
        MainActivity home = home();
        click(home, R.id.main_share_appCompatButton);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.dorlaria.learnoldnorsefree"));
        click(home, R.id.playAppCompatButtonMore);
        // The two buttons of the More dialog open two different community pages.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertView("https://community.example/channels/resources", nextStarted());
        click(home, R.id.playAppCompatButtonMore);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertView("https://community.example/invite", nextStarted());
        click(home, R.id.playAppCompatButtonYoungerFuthark);
        // Both of these buttons open the same store page.
        assertView("https://play.google.com/store/apps/details?id=app.qt.valhallafree", nextStarted());
        click(home, R.id.playAppCompatButtonNorseMyth);
        assertView("https://play.google.com/store/apps/details?id=app.qt.valhallafree", nextStarted());
        click(home, R.id.playAppCompatButtonRuneKeyboard);
        assertView("https://play.google.com/store/apps/details?id=com.dorlaria.runickeyboard", nextStarted());
        click(home, R.id.playAppCompatButtonOldNorseWordSearch);
        assertView("https://play.google.com/store/apps/details?id=com.app.oldnorsewordsearch", nextStarted());
        click(home, R.id.activity_main_notifications_imageButton);
        // The notifications button opens the system page for this app's notification settings.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", nextStarted().getAction());
    }

    @Test
    public void languageMenuSwitchesToGermanAndBackToEnglish() {
        MainActivity home = home();
        // The US locale from the shared setup shows the US flag.
        assertEquals("🇺🇸", text(home, R.id.languageEmojiTextView));
        click(home, R.id.languageRelativeLayout);
        Dialog menu = dialog();
        assertEquals("English 🇺🇸", text(menu, R.id.languageSelectTextViewEnglish));
        click(menu, R.id.languageSelectTextViewGerman);
        assertEquals("de", prefs.getString("preferredLanguage", ""));
        // Choosing German stores "de", changes the default locale and restarts the home screen,
        // which then shows the German flag.
        assertEquals(Locale.GERMAN.getLanguage(), Locale.getDefault().getLanguage());
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
        MainActivity german = open(MainActivity.class, restart);
        idle(1500);
        assertEquals("🇩🇪", text(german, R.id.languageEmojiTextView));
        click(german, R.id.languageRelativeLayout);
        // Switching back works the same way from the restarted screen and restores English.
        click(dialog(), R.id.languageSelectTextViewEnglish);
        assertEquals("en", prefs.getString("preferredLanguage", ""));
        assertEquals(Locale.ENGLISH.getLanguage(), Locale.getDefault().getLanguage());
        assertTrue(german.isFinishing());
        MainActivity english = open(MainActivity.class, nextStarted());
        idle(1500);
        assertEquals("🇺🇸", text(english, R.id.languageEmojiTextView));
    }
}
