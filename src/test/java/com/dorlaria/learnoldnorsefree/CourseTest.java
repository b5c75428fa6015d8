/*
 * Drives the course flow through Robolectric, from the home screen through the loading screen to
 * the play screen and on to results. Robolectric only records started intents, so helpers open
 * each recorded intent themselves: startCourse goes online and clicks Play, then play() follows
 * the loading screen to the play screen. Answers are chosen by comparing each row of the play
 * screen's list with its removedWord, and outcomes are read back from prefs, views and toasts.
 * Further tests cover mistakes practice, the personalized course, the daily limit, hearts running
 * out, the play-screen tools, the streak results, the upsell countdown and the progress-row
 * adapter.
 */
package com.dorlaria.learnoldnorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CourseTest extends AppTestBase {

    private static String className(Intent intent) {
        // Only valid for explicit intents; an intent without a component would throw here.
        return intent.getComponent().getClassName();
    }

    // The loading screen that a home-screen start opened, then the play screen it opens
    private PlayActivity play() {
        Intent loading = nextStarted();
        assertEquals(LoadingScreen.class.getName(), className(loading));
        open(LoadingScreen.class, loading);
        // The 3 s let the loading screen post its start of the play screen before the next intent
        // is read.
        idle(3000);
        Intent play = nextStarted();
        assertEquals(PlayActivity.class.getName(), className(play));
        PlayActivity activity = open(PlayActivity.class, play);
        idle(1000);
        return activity;
    }

    private PlayActivity startCourse() throws Exception {
        // Each path that reaches the play screen goes online first, while the tests that stop at a
        // toast before it do not.
        goOnline();
        click(home(), R.id.playAppCompatButton);
        idle(500);
        return play();
    }

    private static void tap(PlayActivity play, int position) {
        RecyclerView list = play.findViewById(R.id.recyclerView);
        // Scrolling first makes sure the row is laid out, since findViewHolderForAdapterPosition
        // returns null for rows off screen.
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(300);
    }

    private static void answer(PlayActivity play, boolean right) {
        // Taps the first row whose text equals removedWord, ignoring case, when right is true, or
        // the first row that differs when false. If no row fits, nothing is tapped.
        for (int i = 0; i < play.mGenericList.size(); i++) {
            if (play.mGenericList.get(i).getLine1().equalsIgnoreCase(play.removedWord) == right) {
                tap(play, i);
                return;
            }
        }
    }

    private static void tapContinue(PlayActivity play) {
        // After an answer the first row turns into CONTINUE; the check stops the test from tapping
        // an answer choice by mistake.
        assertEquals("CONTINUE", play.mGenericList.get(0).getLine1());
        tap(play, 0);
    }

    @Test
    public void wholeCourseWithOneMistakeEndsOnTheResultsAndTheUpsell() throws Exception {
        PlayActivity play = startCourse();
        // Ten lessons, answered wrong only in the first one and right in the other nine.
        for (int lesson = 0; lesson < 10; lesson++) {
            assertTrue(((TextView) play.findViewById(R.id.playSentenceTextView)).getText().toString().contains("_"));
            assertEquals(4, play.mGenericList.size());
            answer(play, lesson != 0);
            tapContinue(play);
        }
        Intent results = nextStarted();
        assertEquals(ResultsActivity.class.getName(), className(results));
        assertTrue(play.isFinishing());
        assertEquals(4, prefs.getInt("remainingHearts", 0));
        assertEquals(4, prefs.getInt("totalGems", 0));
        // Nine right answers give a daily goal of 9, the "9/10" and the "90%" checked below.
        assertEquals(9, prefs.getInt("dailyGoalToday", 0));
        // A single stored mistake reads "(break)X", which splits into an empty piece and X, so
        // length minus one counts the entries.
        assertEquals(1, prefs.getString("totalMistakenPhrases", "").split("\\(break\\)").length - 1);
        ResultsActivity resultsActivity = open(ResultsActivity.class, results);
        idle(5000);
        assertEquals("9/10", text(resultsActivity, R.id.resultsCorrectAnswersTextView));
        assertEquals("90%", text(resultsActivity, R.id.resultsAccuracyTextView));
        assertEquals("4", text(resultsActivity, R.id.resultsGemsEarnedTextView));
        click(resultsActivity, R.id.resultsContinueTextView);
        // In free mode, continuing from the results opens the upsell and sets its timer flag.
        assertEquals(LoadingAd.class.getName(), className(nextStarted()));
        assertTrue(prefs.getBoolean("showTimerAd", false));
        assertTrue(resultsActivity.isFinishing());
        // A chosen word whose letters stand inside another word of the phrase is blanked only where it stands
        do play.removeRandomWord("Þórr er sterkr"); while (!play.removedWord.equals("Er"));
        // removedWord holds the choice capitalised as "Er", while only the standalone lowercase
        // word is blanked, with one underscore per letter; "sterkr" keeps its "er".
        assertEquals("Þórr __ sterkr", text(play, R.id.playSentenceTextView));
    }

    // Mistakes practice takes the newest mistake first: a one-word phrase with an accent
    private PlayActivity practiseMistakes(String newestMistake) throws Exception {
        StringBuilder mistakes = new StringBuilder();
        // Five food phrases plus the newest make six stored mistakes, one more than practice
        // needs.
        String[] food = Content.getFoodDrinkPhrases().split("\\(break\\)");
        for (int i = 0; i < 5; i++) mistakes.append("(break)").append(food[i]);
        prefs.edit().putString("totalMistakenPhrases", mistakes + newestMistake).commit();
        goOnline();
        click(home(), R.id.exerciseMainImageButton);
        // The practice start asks for confirmation first; the positive button accepts.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idle(500);
        return play();
    }

    @Test
    public void typedAnswerWithAnAccentKeyFixesThePractisedMistake() throws Exception {
        String skal = "(break)Skál! {sound_70} (Cheers!)";
        // substring(7) drops the seven characters of "(break)" so the bare phrase can be found in
        // the food list.
        assertTrue(Content.getFoodDrinkPhrases().contains(skal.substring(7)));
        PlayActivity play = practiseMistakes(skal);
        // The four letters of "Skál" become four underscores, while the "!" stays.
        assertEquals("____!", text(play, R.id.playSentenceTextView));
        assertEquals("\u274c Previous mistake", text(play, R.id.playSentenceMistakeTextView));
        click(play, R.id.playKeyboardImageButton);
        EditText typed = play.findViewById(R.id.playEditText);
        assertEquals(View.VISIBLE, typed.getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.activity_play_accent_characters_parent).getVisibility());
        typed.setText("sk");
        typed.setSelection(2);
        // With the cursor at index 2, the accent key inserts "Á" there. The answer "skÁl" is still
        // accepted below for "Skál", so the comparison ignores case.
        click(play, R.id.activity_play_accent_characters_a);
        typed.append("l");
        assertEquals("skÁl", typed.getText().toString());
        click(play, R.id.submit_ediText_imageView);
        assertEquals(1, play.correctAnswers);
        assertEquals("\u2705 Fixed mistake", text(play, R.id.playSentenceMistakeTextView));
        assertFalse(prefs.getString("totalMistakenPhrases", "").contains(skal));
        // Six stored mistakes minus the fixed one leave five.
        assertEquals(5, prefs.getString("totalMistakenPhrases", "").split("\\(break\\)").length - 1);
    }

    @Test
    public void mistakesPracticeNeedsMoreThanFiveMistakes() {
        // One stored mistake, well short of the six that practice needs.
        prefs.edit().putString("totalMistakenPhrases", "(break)Far vel {sound_16} (Farewell)").commit();
        click(home(), R.id.exerciseMainImageButton);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idle(500);
        assertEquals("Come back when you've made some more mistakes", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the practice never began.
        assertNull(nextStarted());
    }

    @Test
    public void personalizedCourseReviewsTheHistory() throws Exception {
        StringBuilder history = new StringBuilder();
        // History entries carry no sound tags and read "text (meaning)/", so the tags are stripped
        // before the greetings are joined.
        String[] greetings = Content.getGreetingsPhrases().replaceAll(" \\{sound_\\d+\\}", "").split("\\(break\\)");
        // Twenty-six entries, one more than the minimum the hidden-button test names.
        for (int i = 0; i < 26; i++) history.append(greetings[i]).append("/");
        prefs.edit().putString("totalDiscoveredPhrases", history.toString()).commit();
        goOnline();
        MainActivity home = home();
        View personalizedCourse = home.findViewById(R.id.personalized_course_appCompatButton);
        assertEquals(View.VISIBLE, personalizedCourse.getVisibility());
        personalizedCourse.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idle(500);
        assertTrue(MainActivity.isPersonalizedCourse);
        PlayActivity play = play();
        // The chosen sentence, written in history form with its trailing "/", must be one of the
        // stored entries.
        assertTrue(history.toString().contains(play.currentOldNorseSentence + " (" + play.currentSentenceMeaning + ")/"));
    }

    @Test
    public void personalizedCourseNeedsMoreThanTwentyFiveDiscoveredPhrases() {
        // One history entry: the button is hidden, yet performClick still runs its listener, so
        // the refusal toast appears after confirming.
        prefs.edit().putString("totalDiscoveredPhrases", "Far vel (Farewell)/").commit();
        MainActivity home = home();
        View personalizedCourse = home.findViewById(R.id.personalized_course_appCompatButton);
        assertEquals(View.GONE, personalizedCourse.getVisibility());
        personalizedCourse.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Not enough items in your history, come back after a few courses", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartsRunningOutStopTheCourseWithTheHeartsMenu() throws Exception {
        // One heart left, so a single wrong answer brings the count to 0.
        prefs.edit().putInt("remainingHearts", 1).commit();
        PlayActivity play = startCourse();
        answer(play, false);
        assertEquals("0", text(play, R.id.main_hearts_textView));
        tapContinue(play);
        Dialog heartsMenu = dialog();
        assertEquals(View.VISIBLE, heartsMenu.findViewById(R.id.refillHeartsTextView).getVisibility());
        // currentLesson is still 1 and CONTINUE is still the first row, so the course did not move
        // on.
        assertEquals(1, play.currentLesson);
        assertEquals("CONTINUE", play.mGenericList.get(0).getLine1());
    }

    @Test
    public void freeDailyLimitStopsTheStart() {
        String today = Tools.formatDateToString(new Date());
        // A goal of 50 already reached today, with today as both login date and streak date, hits
        // the free daily limit.
        prefs.edit().putInt("dailyGoalToday", 50).putString("loggedInDate", today).putString("dailyStreakDates", "(break)" + today).commit();
        click(home(), R.id.playAppCompatButton);
        idle(500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Daily limit reached"));
        assertNull(nextStarted());
    }

    @Test
    public void playScreenToolsHideTheTranslationReportAndPlayTheSound() throws Exception {
        PlayActivity play = startCourse();
        click(play, R.id.generic_reader_hide_translation_imageView);
        assertEquals("Translation is now hidden", ShadowToast.getTextOfLatestToast());
        // A hidden translation shows no lowercase Latin letters.
        assertFalse(text(play, R.id.playSentenceTextViewEnglish).matches(".*[a-z].*"));
        assertEquals(View.GONE, play.findViewById(R.id.playSentenceTextViewEnglishIPA).getVisibility());

        click(play, R.id.playHintTextView);
        // In free mode, revealing a letter as a hint goes to the upsell.
        click(dialog(), R.id.getHintRevealLetterTextView);
        assertEquals(LoadingAd.class.getName(), className(nextStarted()));

        click(play, R.id.generic_reader_report_imageView);
        // The report starts a chooser whose EXTRA_INTENT holds the mail, and the mail body quotes
        // the sentence in history form.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(play.currentOldNorseSentence + " (" + play.currentSentenceMeaning + ")"));

        // Clearing the player and idling means the assertions below only see the player that the
        // speak button creates.
        Tools.mediaPlayer = null;
        idle(600);
        click(play, R.id.generic_reader_speak_title_imageView);
        assertNotNull(Tools.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Tools.mediaPlayer).getState());
        // currentSoundFileName is the tag name, e.g. "sound_70", so the main list must hold the
        // sentence followed by exactly that tag.
        assertTrue(Content.getPhrases.contains(play.currentOldNorseSentence + " {" + Tools.currentSoundFileName + "} ("));
    }

    @Test
    public void closeAsksBeforeLeavingACourseUnderWay() throws Exception {
        PlayActivity play = startCourse();
        answer(play, true);
        // Once an answer has been given, closing asks first; the activity only finishes after the
        // positive button.
        click(play, R.id.playCloseImageButton);
        assertFalse(play.isFinishing());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(play.isFinishing());
    }

    @Test
    public void tappedWordOfTheRevealedSentenceOpensTheWordMenu() throws Exception {
        PlayActivity play = startCourse();
        answer(play, true);
        TextView sentence = play.findViewById(R.id.playSentenceTextView);
        long now = SystemClock.uptimeMillis();
        // A down and up at (1, 1) land on the first word of the sentence.
        sentence.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sentence.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(1000);
        // The word as it is expected in the address: punctuation stripped and lowercased.
        String firstWord = play.currentOldNorseSentence.split(" ")[0].replaceAll("[!?.,]", "").toLowerCase();
        WebView webView = dialog().findViewById(R.id.wordSelectedWebView);
        assertEquals("https://en.m.wiktionary.org/wiki/" + firstWord + "#Old_Norse", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void dailyGoalMetOpensTheStreakResultsWithFiveDates() {
        String today = Tools.formatDateToString(new Date());
        // The default goal of 10 already met today makes the home screen open the streak results
        // on start.
        prefs.edit().putInt("dailyGoalToday", 10).putString("loggedInDate", today).commit();
        home();
        Intent streak = nextStarted();
        assertEquals(ResultsDailyStreakActivity.class.getName(), className(streak));
        assertEquals(1, prefs.getInt("dailyStreak", 0));
        ResultsDailyStreakActivity streakResults = open(ResultsDailyStreakActivity.class, streak);
        idle(1500);
        assertEquals("1", text(streakResults, R.id.resultsDailyStreakTextView));
        assertEquals(today, text(streakResults, R.id.resultsDateTextView5));
        Calendar fourDaysAgo = Calendar.getInstance();
        fourDaysAgo.add(Calendar.DAY_OF_YEAR, -4);
        // The five date rows run from four days ago in row 1 to today in row 5.
        assertEquals(Tools.formatDateToString(fourDaysAgo.getTime()), text(streakResults, R.id.resultsDateTextView1));
        click(streakResults, R.id.resultsContinueTextView);
        assertTrue(streakResults.isFinishing());
    }

    @Test
    public void upsellCountdownBlocksBackUntilCloseIsEnabled() {
        // With the timer flag set, the upsell starts its countdown with close disabled and the
        // back key ignored.
        prefs.edit().putBoolean("showTimerAd", true).commit();
        LoadingAd upsell = open(LoadingAd.class, new Intent(app, LoadingAd.class));
        View close = upsell.findViewById(R.id.playCloseImageButton);
        assertFalse(close.isEnabled());
        upsell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(upsell.isFinishing());
        // After 9 s the countdown has ended: close is enabled and the progress text is gone.
        idle(9000);
        assertTrue(close.isEnabled());
        assertEquals(View.GONE, upsell.findViewById(R.id.progressBarTextView).getVisibility());
        click(upsell, R.id.playCloseImageButton);
        assertTrue(upsell.isFinishing());
    }

    @Test
    public void exampleAdapterBindsProgressRows() {
        ArrayList<ExampleItem> items = new ArrayList<>();
        // The "12/30" progress text is split into progress 12 and maximum 30 on the bar.
        items.add(new ExampleItem("Greetings", "🤝", "12/30", 0));
        ExampleAdapter adapter = new ExampleAdapter(items);
        // A bare FrameLayout serves as the parent for inflating the row; view type 0 is the only
        // type used.
        ExampleAdapter.ExampleViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        ProgressBar progressBar = holder.progressBarView;
        assertEquals(30, progressBar.getMax());
        assertEquals(12, progressBar.getProgress());
        assertEquals("12/30", holder.textViewProgress.getText().toString());
        assertEquals("Greetings", holder.textViewTitle.getText().toString());
    }
}
