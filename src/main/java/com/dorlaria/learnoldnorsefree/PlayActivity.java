/*
 * Runs one quiz course. Each round takes a phrase entry from the app content, or in exercise mode
 * from the stored list of past mistakes, and blanks one random word. The learner then picks that
 * word from random distractors, types it or speaks it. checkAnswer is the hub: it scores the
 * answer and updates hearts, streak, mistake list and progress. It then swaps the choices for a
 * single CONTINUE item, whose tap either starts the next round through getPlayList or, once
 * currentLesson reaches lessonsPerCourse, commits the stats and opens the results screen.
 * Per-round state lives in shared fields such as currentOldNorseSentence, currentSentenceMeaning,
 * removedWord and hintRemovedWord, while persistent state lives in the "prefs" SharedPreferences,
 * where phrase lists are single strings joined by "(break)".
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * All round state sits in instance fields that the click listeners, Handler callbacks and
 * checkAnswer read and overwrite, so each round's values hold only until the next
 * getRandomSentence call.
 */
public class PlayActivity extends AppCompatActivity {

    public static float ttsSpeed = 0.8f;

    /**
     * The RecyclerView shows the answer choices held in mGenericList. The list, the adapter and
     * the view are created once, in the first getPlayList call, and reused afterwards, so they are
     * null until onCreate reaches that call.
     */
    RecyclerView mRecyclerViewGods;
    PlayAdapter mGenericAdapter;
    ArrayList<PlayAdapterItem> mGenericList;
    Tools tools;
    ImageView imageViewTTS, imageViewTTSSlow, imageViewFavourite, imageViewHideShowTranslation, imageViewUseVoice, submitImageView, imageViewRunes;
    EditText editTextPlay;
    ProgressBar progressBarMain;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Handler timerHandler;
    ImageButton imageButtonKeyboard;

    //for stats
    int currentSecond = 0, currentMinute = 0, currentHour = 0;
    int tempFinalSecond = 0, tempFinalMinute = 0, tempFinalHour = 0;
    /**
     * currentOldNorseSentence is the phrase without its translation or sound name, set in
     * removeRandomWord. currentSentenceMeaning is the text that was inside the parentheses.
     * Together they form the keys used in the stored mistakes and favourites lists.
     */
    String currentSentenceMeaning = "", currentOldNorseSentence = "";
    /**
     * previousWord1 to previousWord4 hold the distractors already drawn this round, so
     * generateWord can avoid repeats. previousPhrases is a "/"-joined history of every phrase
     * shown in this course. removedWord is the blanked word with a capital first letter, and
     * hintRemovedWord is a copy that revealLetter shortens one letter at a time.
     */
    String previousWord1 = "", previousWord2 = "", previousWord3 = "", previousWord4 = "", previousPhrases = "",
            mistakenPhrases = "", removedWord = "", hintRemovedWord = "";
    /**
     * lessonsPerCourse is the number of answers in a course and currentLesson counts the answers
     * given so far (raised by updateProgress); the course ends when the two are equal.
     */
    int lessonsPerCourse = 0, currentLesson = 0, correctAnswers = 0;
    String passedSharedText = "";
    /**
     * Session totals are built up by updateStats(…, false) after each correct answer and only
     * added to the stored totals when the course finishes, so leaving early through onClose
     * discards them.
     */
    int tempDailyGoal = 0, tempDiscoveredPhraseCount = 0, tempDiscoveredWordCount = 0, tempLessonsCompleted = 0;
    int tempInARowStreak = 0;
    String tempDiscoveredPhrases = "", tempDiscoveredWords = "", tempDifficulty = "normal";
    /**
     * isAccentCharactersShifted decides whether the accent keys show capitals. isUsingEditText
     * remembers that the learner switched to typing, so getRandomSentence reopens the text field
     * for each new round.
     */
    boolean isAccentCharactersShifted = true, isUsingEditText = false;
    /**
     * The current content entry as chosen in getRandomSentence, with its braced sound name removed
     * but its "(translation)" kept. It is the phrase key that updateStats records.
     */
    String getRandomSentence = "";


    /**
     * Ticks once a second to track the time spent in the course, carrying seconds into minutes and
     * minutes into hours at 60. It reposts itself until currentLesson equals lessonsPerCourse, so
     * the clock stops once the last answer is given, even before CONTINUE is pressed.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            currentSecond++;
            if (currentSecond == 60) {
                currentSecond = 0;
                currentMinute++;
            }
            if (currentMinute == 60) {
                currentMinute = 0;
                currentHour++;
            }

            tempFinalSecond = currentSecond;
            tempFinalMinute = currentMinute;
            tempFinalHour = currentHour;

            if (lessonsPerCourse == currentLesson) {
                timerHandler.removeCallbacks(timerRunnable);
            } else {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Wires every control and starts the first round. It reads the course settings, applies the
     * night-mode backgrounds and hearts, and attaches the listeners; then getPlayList builds round
     * one and the one-second timer starts. The text field, submit icon, favourite and visibility
     * buttons must be found before getPlayList runs, because getRandomSentence and
     * setTranslationVisibility use them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        // All persistent state, including stats, hearts, gems and phrase lists, goes through this
        // one "prefs" file. The editor is shared by every method here that writes.
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        tools = new Tools();

        // Course length comes from settings, 10 by default; exercise mode overrides it just below.
        lessonsPerCourse = sharedPreferences.getInt("lessonsPerCourse", 10);
        tempDifficulty = sharedPreferences.getString("lessonsDifficulty", "normal");

        // Exercise mode replays stored mistakes, so the course length is the number of stored
        // entries, capped at 10. Example: "(break)a(break)b" splits into "", "a" and "b", and
        // subtracting the empty leading part gives 2. An empty list splits into one empty part,
        // which gives 0 lessons.
        if (sharedPreferences.getBoolean("isUsingExercise", false)) {

            String input = sharedPreferences.getString("totalMistakenPhrases", "");
            String seperator = "(break)";
            int count = input.split(Pattern.quote(seperator)).length;
            count--;

            if (count > 10) {
                lessonsPerCourse = 10;
            } else {
                lessonsPerCourse = count;
            }
        }

        progressBarMain = findViewById(R.id.spinningProgressBar);
        // The spinner is shown by taps on the sentence and by the word menu, and tapping it always
        // hides it again.
        progressBarMain.setOnClickListener(v -> progressBarMain.setVisibility(View.GONE));

        View mainViewGradient1 = findViewById(R.id.playMainViewGradient1);
        View mainViewGradient2 = findViewById(R.id.playMainViewGradient2);
        // The night-mode bits of the configuration choose the gradient backgrounds and set
        // MainActivity.isDarkMode. The favourite and visibility icons read that flag later to pick
        // white or black drawables.
        int currentNightMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {

            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using the dark theme
                MainActivity.isDarkMode = true;
                mainViewGradient1.setBackgroundResource(R.drawable.gradient_black);
                mainViewGradient2.setBackgroundResource(R.drawable.gradient_black);
                mainViewGradient1.setRotation(90);
                mainViewGradient2.setRotation(-90);
                break;
            default:
                // Night mode is not active, we're using the light theme
                MainActivity.isDarkMode = false;
                mainViewGradient1.setBackgroundResource(R.drawable.gradient_white);
                mainViewGradient2.setBackgroundResource(R.drawable.gradient_white);
                break;
        }

        ImageButton imageButton = findViewById(R.id.main_hearts_imageButton);
        TextView ipaTextView = findViewById(R.id.playSentenceTextViewEnglishIPA);
        // Tapping the pronunciation line opens a dialog explaining how the transcription is
        // produced.
        ipaTextView.setOnClickListener(v -> {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PlayActivity.this);
            dialogBuilder.setTitle("\u2727 Auto generated (beta)");
            String message = "Automatically generated IPA transcriptions based on the phonetic representation of 9th century West Norse.";
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton("DISMISS", (dialog, which) -> {
                dialog.dismiss();
            });
            dialogBuilder.show();
        });
        TextView heartsTextView = findViewById(R.id.main_hearts_textView);
        // Hearts default to 5. In the paid version (isUsingFree false) the counter is hidden and
        // the button shows an unlimited icon instead; checkAnswer only deducts hearts for free
        // users.
        heartsTextView.setText(String.valueOf(sharedPreferences.getInt("remainingHearts", 5)));
        if (!MainActivity.isUsingFree) {
            imageButton.setImageResource(R.drawable.round_all_inclusive_white_48dp);
            imageButton.setBackgroundResource(R.drawable.gradient_purple);
            imageButton.setPadding(12, 12, 12, 12);
            heartsTextView.setVisibility(View.GONE);
        }
        imageButton.setOnClickListener(v -> tools.showRemainingHeartsMenu(PlayActivity.this, "", heartsTextView));

        imageViewTTS = findViewById(R.id.generic_reader_speak_title_imageView);
        imageViewTTSSlow = findViewById(R.id.generic_reader_speak_slow_title_imageView);
        // Both speaker buttons pass the current phrase, its meaning and the sound name parsed in
        // getRandomSentence to Tools.findSoundFile. The slow button passes true as the last
        // argument and the normal one passes false. Long clicks play without vibrating.
        imageViewTTS.setOnClickListener(v -> {
            tools.findSoundFile(PlayActivity.this, Tools.currentSoundFileName, currentOldNorseSentence, currentSentenceMeaning, false);

            tools.vibrate(PlayActivity.this);
        });
        imageViewTTS.setOnLongClickListener(v -> {
            tools.findSoundFile(PlayActivity.this, Tools.currentSoundFileName, currentOldNorseSentence, currentSentenceMeaning, false);
            return true;
        });

        imageViewTTSSlow.setOnClickListener(v -> {
            tools.findSoundFile(PlayActivity.this, Tools.currentSoundFileName, currentOldNorseSentence, currentSentenceMeaning, true);
            tools.vibrate(PlayActivity.this);
        });
        imageViewTTSSlow.setOnLongClickListener(v -> {
            tools.findSoundFile(PlayActivity.this, Tools.currentSoundFileName, currentOldNorseSentence, currentSentenceMeaning, true);
            return true;
        });

        imageViewFavourite = findViewById(R.id.generic_reader_favourite_imageView);

        imageViewHideShowTranslation = findViewById(R.id.generic_reader_hide_translation_imageView);

        imageButtonKeyboard = findViewById(R.id.playKeyboardImageButton);
        imageViewUseVoice = findViewById(R.id.generic_reader_use_voice_imageView);
        editTextPlay = findViewById(R.id.playEditText);
        submitImageView = findViewById(R.id.submit_ediText_imageView);

        getPlayList();

        ImageButton buttonClose = findViewById(R.id.playCloseImageButton);
        buttonClose.setOnClickListener(v -> onClose());

        ImageView buttonReport = findViewById(R.id.generic_reader_report_imageView);
        // Builds an ACTION_SEND email with a mailto: ACTION_SENDTO selector, so the chooser offers
        // only apps that handle mailto. The body carries the current phrase, its translation and
        // the app version name.
        buttonReport.setOnClickListener(v -> {
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Report");
            String message = "Feedback is important for improving products, any and all constructive feedback is welcome. Please avoid sending any personal information and keep all feedback app related, if you are reporting an issue please describe in as much detail as possible, thank you." +
                    "\n\nFeedback/Issue:\n" + currentOldNorseSentence + " (" + currentSentenceMeaning + ")" + "\n\nDevice info (optional non-identifiable device specs/information):\n" + "\nVersion:" + "\n" + BuildConfig.VERSION_NAME;
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

            emailIntent.setSelector(selectorIntent);

            startActivity(Intent.createChooser(emailIntent, "EMAIL"));
        });

        TextView sentenceTextView = findViewById(R.id.playSentenceTextView);
        sentenceTextView.setOnClickListener(v -> progressBarMain.setVisibility(View.VISIBLE));
        // Long clicks on the sentence are consumed, so they trigger nothing.
        sentenceTextView.setOnLongClickListener(view -> {
            // Consume the long click
            return true;
        });
        // Installs the tap handler that opens the word menu for a tapped word once the blank has
        // been answered.
        findTouchedWord();

        // The course timer first fires one second after creation, and each tick reposts itself
        // (see timerRunnable).
        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, 1000);

        TextView hintButton = findViewById(R.id.playHintTextView);
        // Hints only apply while the sentence still contains blanked letters, which are shown as
        // underscores.
        hintButton.setOnClickListener(v -> {
            if (sentenceTextView.getText().toString().contains("_")) {
                showHintMenu(PlayActivity.this);
            } else {
                Toast.makeText(PlayActivity.this, "Nothing to reveal", Toast.LENGTH_SHORT).show();
            }
        });

        imageViewRunes = findViewById(R.id.generic_reader_runes_imageView);
        imageViewRunes.setVisibility(View.GONE);
        // Paid users toggle the stored translatePhraseToRunes flag, and the sentence switches
        // between Latin letters and the rune transliteration. Free users are sent to LoadingAd
        // with showTimerAd cleared, the same path the other locked features here use.
        imageViewRunes.setOnClickListener(v -> {
            if (!MainActivity.isUsingFree) {
                Norse norse = new Norse();
                if (sharedPreferences.getBoolean("translatePhraseToRunes", false)) {
                    imageViewRunes.setAlpha(0.5f);
                    editor.putBoolean("translatePhraseToRunes", false);
                    sentenceTextView.setText(currentOldNorseSentence);
                } else {
                    imageViewRunes.setAlpha(1f);
                    editor.putBoolean("translatePhraseToRunes", true);
                    sentenceTextView.setText(norse.youngerFutharkShortTwigTranslation(currentOldNorseSentence, true));
                }
                editor.apply();
            } else {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(PlayActivity.this, LoadingAd.class);
                startActivity(intent);
            }
        });

        // Half opacity marks the rune toggle as off.
        if (!sharedPreferences.getBoolean("translatePhraseToRunes", false)) {
            imageViewRunes.setAlpha(0.5f);
        }

        // Half opacity marks the features that are locked for free users.
        if (MainActivity.isUsingFree) {
            hintButton.setAlpha(0.5f);
            imageViewFavourite.setAlpha(0.5f);
        }

        // Switches between the choice list and the text field. Typing is only offered while the
        // list holds more than one item; after an answer the list holds only CONTINUE, so the
        // button returns to the list instead. The accent key row then follows the text field's
        // visibility.
        imageButtonKeyboard.setOnClickListener(v -> {
            tools.vibrate(PlayActivity.this);
            if (mRecyclerViewGods.getVisibility() == View.VISIBLE && mGenericList.size() > 1) {
                mRecyclerViewGods.setVisibility(View.GONE);
                editTextPlay.setVisibility(View.VISIBLE);
                submitImageView.setVisibility(View.VISIBLE);
                editTextPlay.requestFocus();
                isUsingEditText = true;
            } else {
                mRecyclerViewGods.setVisibility(View.VISIBLE);
                editTextPlay.setVisibility(View.GONE);
                submitImageView.setVisibility(View.GONE);
                isUsingEditText = false;
            }
            getAccentCharactersVisibility();
        });
        // For paid users the first tap only shows a one-time explanation dialog. Later taps open
        // the text field the same way the keyboard button does and start speech recognition, whose
        // result fills the field for the learner to check and submit.
        imageViewUseVoice.setOnClickListener(v -> {
            if (!MainActivity.isUsingFree) {
                tools.vibrate(PlayActivity.this);
                if (!sharedPreferences.getBoolean("hasShownUseVoiceDialog", false)) {
                    editor.putBoolean("hasShownUseVoiceDialog", true);
                    editor.apply();

                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PlayActivity.this);
                    dialogBuilder.setTitle("Experimental feature");
                    String message = "This is an experimental feature, it may not work well on some devices and it does require Icelandic or Norwegian language voice pack(s) to be installed in your speech recognition engine settings (not system settings, long click the button to open the settings page), this is only used for detecting and recognizing spoken words, the recognized words may not be correct so be careful not to just submit the recognized word, this feature will be improved overtime but in the meantime do expect errors.";
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton("DISMISS", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    dialogBuilder.show();
                } else {
                    if (mRecyclerViewGods.getVisibility() == View.VISIBLE && mGenericList.size() > 1) {
                        mRecyclerViewGods.setVisibility(View.GONE);
                        editTextPlay.setVisibility(View.VISIBLE);
                        submitImageView.setVisibility(View.VISIBLE);
                        submitImageView.setVisibility(View.VISIBLE);
                        isUsingEditText = true;
                    }
                    getAccentCharactersVisibility();
                    speechToText();
                }
            } else {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(PlayActivity.this, LoadingAd.class);
                startActivity(intent);
            }
        });
        // A long click opens the system text-to-speech settings screen through its action string,
        // in a new task.
        imageViewUseVoice.setOnLongClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        });
        if (MainActivity.isUsingFree) {
            imageViewUseVoice.setAlpha(0.5f);
        }

        // The keys start as capitals, matching the initial true value of
        // isAccentCharactersShifted, so the first accented letter typed is a capital.
        setAccentCharactersShiftState(true);

        // Enter submits on key-up. The work is posted to run 100 ms later rather than inside the
        // listener. It checks the answer, shows the list again (now holding only CONTINUE), clears
        // the field and hides the soft keyboard. isUsingEditText stays set, so the next round
        // reopens the field.
        editTextPlay.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    checkAnswer(editTextPlay.getText().toString());
                    mRecyclerViewGods.setVisibility(View.VISIBLE);
                    editTextPlay.setVisibility(View.GONE);
                    submitImageView.setVisibility(View.GONE);
                    editTextPlay.setText("");
                    editTextPlay.clearFocus();
                    View currentView = getCurrentFocus();
                    if (currentView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    }
                }, 100);
                return true;
            }
            return false;
        });
        // The submit icon runs the same delayed sequence as the Enter key.
        submitImageView.setOnClickListener(v -> {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                checkAnswer(editTextPlay.getText().toString());
                mRecyclerViewGods.setVisibility(View.VISIBLE);
                editTextPlay.setVisibility(View.GONE);
                submitImageView.setVisibility(View.GONE);
                editTextPlay.setText("");
                editTextPlay.clearFocus();
                View currentView = getCurrentFocus();
                if (currentView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                }
            }, 100);
        });

        setTranslationVisibility();

        // Flips the stored isHideTranslation flag and redraws the translation line at once.
        imageViewHideShowTranslation.setOnClickListener(v -> {
            tools.vibrate(PlayActivity.this);
            if (sharedPreferences.getBoolean("isHideTranslation", false)) {
                editor.putBoolean("isHideTranslation", false);
                Toast.makeText(PlayActivity.this, "Translation is now shown", Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean("isHideTranslation", true);
                Toast.makeText(PlayActivity.this, "Translation is now hidden", Toast.LENGTH_SHORT).show();
            }
            editor.apply();
            setTranslationVisibility();
        });

        // Until hasShownTutorialTTS is set, the speaker button is highlighted 250 ms after the
        // screen is created.
        if (!sharedPreferences.getBoolean("hasShownTutorialTTS", false)) {
            new Handler().postDelayed(() -> {
                tools.highlightView(PlayActivity.this, "TTS", imageViewTTS);
            }, 250);
        }
    }

    /**
     * Releases the static player held in Tools and clears the field, so playback started from this
     * screen does not outlive it. The null check covers the case where nothing was played.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Tools.mediaPlayer != null) {
            Tools.mediaPlayer.release();
            Tools.mediaPlayer = null;
        }
    }

    /**
     * Shows the accent key row exactly when the answer field is visible. Call it after any change
     * to the field's visibility.
     */
    public void getAccentCharactersVisibility() {
        EditText editText = findViewById(R.id.playEditText);
        LinearLayout layoutAccentChar = findViewById(R.id.activity_play_accent_characters_parent);
        int visibility = editText.getVisibility();

        if (visibility == View.VISIBLE) {
            layoutAccentChar.setVisibility(View.VISIBLE);
        } else {
            layoutAccentChar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the case of the eight accent keys and registers their click listeners again. Each call
     * converts the keys' current text, so the letters themselves come from the layout and only
     * their case changes here. The caps key flips isAccentCharactersShifted and calls this method
     * again.
     */
    public void setAccentCharactersShiftState(boolean isUsingCaps) {

        TextView acthA = findViewById(R.id.activity_play_accent_characters_a);
        TextView acthE = findViewById(R.id.activity_play_accent_characters_e);
        TextView acthI = findViewById(R.id.activity_play_accent_characters_i);
        TextView acthO = findViewById(R.id.activity_play_accent_characters_o);
        TextView acthO2 = findViewById(R.id.activity_play_accent_characters_o2);
        TextView acthU = findViewById(R.id.activity_play_accent_characters_u);
        TextView acthOE = findViewById(R.id.activity_play_accent_characters_oe);
        TextView acthAE = findViewById(R.id.activity_play_accent_characters_ae);

        TextView caps = findViewById(R.id.activity_play_accent_characters_toggle_caps);
        caps.setOnClickListener(v -> {

            if (isAccentCharactersShifted) {
                isAccentCharactersShifted = false;
            } else {
                if (!isAccentCharactersShifted) {
                    isAccentCharactersShifted = true;
                }
            }

            setAccentCharactersShiftState(isAccentCharactersShifted);
        });

        if (isUsingCaps) {
            acthA.setText(acthA.getText().toString().toUpperCase());
            acthE.setText(acthE.getText().toString().toUpperCase());
            acthI.setText(acthI.getText().toString().toUpperCase());
            acthO.setText(acthO.getText().toString().toUpperCase());
            acthO2.setText(acthO2.getText().toString().toUpperCase());
            acthU.setText(acthU.getText().toString().toUpperCase());
            acthOE.setText(acthOE.getText().toString().toUpperCase());
            acthAE.setText(acthAE.getText().toString().toUpperCase());
        } else {
            acthA.setText(acthA.getText().toString().toLowerCase());
            acthE.setText(acthE.getText().toString().toLowerCase());
            acthI.setText(acthI.getText().toString().toLowerCase());
            acthO.setText(acthO.getText().toString().toLowerCase());
            acthO2.setText(acthO2.getText().toString().toLowerCase());
            acthU.setText(acthU.getText().toString().toLowerCase());
            acthOE.setText(acthOE.getText().toString().toLowerCase());
            acthAE.setText(acthAE.getText().toString().toLowerCase());
        }

        setAccentClickListener(acthA);
        setAccentClickListener(acthE);
        setAccentClickListener(acthI);
        setAccentClickListener(acthO);
        setAccentClickListener(acthO2);
        setAccentClickListener(acthU);
        setAccentClickListener(acthOE);
        setAccentClickListener(acthAE);
    }

    /**
     * Inserts the key's character at the cursor. Example: text "ek" with the cursor at 1 and the
     * key "Á" gives "eÁk", with the cursor moved to 2. After one insertion the keys drop back to
     * lower case, so shift applies to a single character.
     */
    public void setAccentClickListener(View accentCharacter) {
        TextView mTextView = (TextView) accentCharacter;

        EditText actEditText = findViewById(R.id.playEditText);
        accentCharacter.setOnClickListener(v -> {
            String characterString = mTextView.getText().toString();
            int cursorPosition = actEditText.getSelectionStart();
            String editTextString = actEditText.getText().toString();
            String newCharacterString = editTextString.substring(0, cursorPosition) + characterString + editTextString.substring(cursorPosition);
            actEditText.setText(newCharacterString);
            actEditText.setSelection(cursorPosition + characterString.length());

            isAccentCharactersShifted = false;
            setAccentCharactersShiftState(isAccentCharactersShifted);
        });
    }

    /**
     * Speaks the current phrase through Tools.speakTitle. Unless the learner chose "DON'T SHOW
     * AGAIN", it then explains the engine's language needs and offers to open the engine's
     * settings.
     */
    public void ttsClick() {
        tools.vibrate(PlayActivity.this);
        tools.speakTitle(PlayActivity.this, currentOldNorseSentence);

        if (sharedPreferences.getBoolean("showTTSInfoDialog", true)) {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PlayActivity.this);
            dialogBuilder.setTitle("TextToSpeech");
            String message = getString(R.string.app_name) + " uses your devices default TextToSpeech engine to process and speak aloud words and phrases, for this to work your TTS engine will need Icelandic language support, if no support is available you can use an alternative TTS engine application or check for an update for your default one, some engines also allow users to install voice data which may include the Icelandic language. Long click the voice button at any time to open your default TTS engine settings. May fallback to Swedish if there is not Icelandic support, Old Norse pronunciation is different from Icelandic, Icelandic is used because it is closely related as it is a modern descendant of Old Norse.";
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton("OPEN TTS", (dialog, which) -> {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
            dialogBuilder.setNegativeButton("DISMISS", (dialog, which) -> {
                dialog.dismiss();
            });
            dialogBuilder.setNeutralButton("DON'T SHOW AGAIN", (dialog, which) -> {
                editor.putBoolean("showTTSInfoDialog", false);
                editor.apply();
                dialog.dismiss();
            });
            dialogBuilder.show();
        }
    }

    /**
     * Opens the system text-to-speech settings screen in a new task.
     */
    public void ttsLongClick() {
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts a round. The list, adapter and RecyclerView are created on the first call and only
     * cleared afterwards, so the adapter always points at the same list object. getRandomSentence
     * refills the list with choices, then the translation is redrawn and the adapter notified. The
     * text of a tapped item, the CONTINUE item included, goes straight to checkAnswer.
     */
    public void getPlayList() {

        if (mGenericList != null) {
            mGenericList.clear();
        } else {
            mGenericList = new ArrayList<>();
            mGenericAdapter = new PlayAdapter(mGenericList);
            mRecyclerViewGods = findViewById(R.id.recyclerView);
        }

        mRecyclerViewGods.setHasFixedSize(true);
        mRecyclerViewGods.setAdapter(mGenericAdapter);

        getRandomSentence();

        setTranslationVisibility();

        mGenericAdapter.notifyItemInserted(mGenericList.size());
        mGenericAdapter.setOnItemClickListener(position -> {
            PlayAdapterItem currentItem = mGenericList.get(position);
            String mainLine1 = currentItem.getLine1();
            checkAnswer(mainLine1);
        });
    }

    /**
     * Shows the whole translation underlined. A tap passes Tools.showWordSelectedMenu a web
     * translation address in place of a single word, built from the stored translateTo language
     * (default "en") and the URL-encoded meaning.
     */
    public void setTranslationText() {

        TextView translationTextView = findViewById(R.id.playSentenceTextViewEnglish);

        Spannable spannable = new SpannableString(currentSentenceMeaning);
        int length = currentSentenceMeaning.length();
        spannable.setSpan(new UnderlineSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        translationTextView.setText(spannable);

        translationTextView.setTextIsSelectable(true);
        translationTextView.setClickable(true);
        translationTextView.setFocusable(true);
        translationTextView.requestFocus();

        translationTextView.setOnClickListener(v -> {
            tools.vibrate(PlayActivity.this);
            String url = "https://translate.google.com/#view=home&op=translate&sl=auto&tl=" + sharedPreferences.getString("translateTo", "en") + "&text=" + Uri.encode(currentSentenceMeaning);
            tools.showWordSelectedMenu(PlayActivity.this, url, progressBarMain);
        });

    }

    /**
     * Handles every answer and the CONTINUE item. Through updateProgress, a real answer counts as
     * one lesson whether it is right or wrong, and it is right when it equals removedWord ignoring
     * case. The sentence is then redrawn with the word filled in and coloured, and the choices are
     * replaced by a single CONTINUE item. CONTINUE either starts the next round or, when
     * currentLesson has reached lessonsPerCourse, finishes the course.
     */
    public void checkAnswer(String userAnswer) {

        tools.vibrate(PlayActivity.this);

        // Typed or spoken ö is mapped to ǫ, in both cases, before comparison, so either spelling
        // of that vowel matches a removedWord written with ǫ.
        userAnswer = userAnswer.replace("\u00f6", "\u01eb").replace("\u00d6", "\u01ea");

        boolean isCorrect = true;

        if (userAnswer.equalsIgnoreCase("CONTINUE")) {
            // The mistake banner is cleared before the next round, so that mistakeCheck does not
            // report the new phrase as a fixed mistake.
            TextView mProgressBarSentenceMistakeTextView = findViewById(R.id.playSentenceMistakeTextView);
            mProgressBarSentenceMistakeTextView.clearAnimation();
            mProgressBarSentenceMistakeTextView.setVisibility(View.GONE);
            mProgressBarSentenceMistakeTextView.setText("");
            // Free users with no hearts left see the heart menu in "buy" mode. They stay on this
            // round, because the list still holds CONTINUE, until they tap it again with hearts
            // available.
            if (MainActivity.isUsingFree && sharedPreferences.getInt("remainingHearts", 5) == 0) {
                TextView heartsTextView = findViewById(R.id.main_hearts_textView);
                tools.showRemainingHeartsMenu(PlayActivity.this, "buy", heartsTextView);
            } else {
                if (lessonsPerCourse != currentLesson) {
                    getPlayList();
                } else {
                    // Course finished: the timer stops, updateStats(…, true) writes all session
                    // totals and result strings (its phrase argument is not read in that branch),
                    // and 50 ms later ResultsActivity starts with CLEAR_TOP and SINGLE_TOP before
                    // this activity finishes.
                    timerHandler.removeCallbacks(timerRunnable);
                    updateStats(getRandomSentence, true);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        Intent intent = new Intent(PlayActivity.this, ResultsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }, 50);
                }
            }
        } else {
            // updateProgress increments currentLesson, so every answer, right or wrong, uses up
            // one lesson of the course.
            updateProgress();

            // Correct: the streak grows and the phrase's counters go into the session totals. If
            // the phrase is in the stored mistake list, in either the plain or the
            // braced-sound-name form, that entry is removed and mistakeCheck switches the banner
            // to "Fixed mistake".
            if (userAnswer.equalsIgnoreCase(removedWord)) {
                tempInARowStreak++;
                updateStreak();
                updateStats(getRandomSentence, false);
                correctAnswers++;

                boolean wasMistake = false;
                if (sharedPreferences.getString("totalMistakenPhrases", "").contains("(break)" + currentOldNorseSentence + " (" + currentSentenceMeaning + ")")) {
                    editor.putString("totalMistakenPhrases", sharedPreferences.getString("totalMistakenPhrases", "").replace("(break)" + currentOldNorseSentence + " (" + currentSentenceMeaning + ")", "")).apply();
                    wasMistake = true;
                }
                if (sharedPreferences.getString("totalMistakenPhrases", "").contains("(break)" + currentOldNorseSentence + " {" + Tools.currentSoundFileName + "} (" + currentSentenceMeaning + ")")) {
                    editor.putString("totalMistakenPhrases", sharedPreferences.getString("totalMistakenPhrases", "").replace("(break)" + currentOldNorseSentence + " {" + Tools.currentSoundFileName + "} (" + currentSentenceMeaning + ")", "")).apply();
                    wasMistake = true;
                }
                if (wasMistake) {
                    mistakeCheck();
                }

            } else {
                // Wrong: the streak resets and free users lose one heart. Outside exercise mode
                // the phrase is also prepended to the session list and, if not already present, to
                // the stored mistake list, in the "(break)sentence {sound} (meaning)" form that
                // exercise mode later replays.
                tempInARowStreak = 0;
                isCorrect = false;
                if (MainActivity.isUsingFree) {
                    editor.putInt("remainingHearts", sharedPreferences.getInt("remainingHearts", 5) - 1).apply();
                }
                TextView heartsTextView = findViewById(R.id.main_hearts_textView);
                heartsTextView.setText(String.valueOf(sharedPreferences.getInt("remainingHearts", 5)));
                if (!sharedPreferences.getBoolean("isUsingExercise", false)) {
                    mistakenPhrases = "(break)" + currentOldNorseSentence + " {" + Tools.currentSoundFileName + "} (" + currentSentenceMeaning + ")" + mistakenPhrases;
                    if (!sharedPreferences.getString("totalMistakenPhrases", "").contains("(break)" + currentOldNorseSentence + " {" + Tools.currentSoundFileName + "} (" + currentSentenceMeaning + ")")) {
                        editor.putString("totalMistakenPhrases", "(break)" + currentOldNorseSentence + " {" + Tools.currentSoundFileName + "} (" + currentSentenceMeaning + ")" + sharedPreferences.getString("totalMistakenPhrases", "")).apply();
                    }
                }
            }

            // Shows the full sentence again, with the removed word coloured green or red.
            addBackRemovedWord(currentOldNorseSentence, isCorrect);

            // The list is emptied and the adapter told before the CONTINUE item is added, so the
            // next tap on the list reaches the CONTINUE branch above.
            mGenericList.clear();
            mGenericAdapter.notifyDataSetChanged();
            mGenericList.add(new PlayAdapterItem("CONTINUE"));
            mGenericAdapter.notifyItemInserted(mGenericList.size());
        }

        // Until hasShownTutorial is set, the sentence view is highlighted 250 ms after each call.
        if (!sharedPreferences.getBoolean("hasShownTutorial", false)) {
            TextView sentenceTextView = findViewById(R.id.playSentenceTextView);
            new Handler().postDelayed(() -> {
                tools.highlightView(PlayActivity.this, "", sentenceTextView);
            }, 250);
        }

        Log.d(TAG, "getPlayList: userAnswer: " + userAnswer);
    }

    /**
     * Picks the next phrase and sets up the round. It resets the previous distractors and
     * removedWord, chooses an entry, splits the braced sound name off into
     * Tools.currentSoundFileName and blanks one word. It then extracts the translation, fills
     * mGenericList with three distractors (four on hard) plus the correct word, and plays the
     * phrase 250 ms later.
     */
    public void getRandomSentence() {

        previousWord1 = "";
        previousWord2 = "";
        previousWord3 = "";
        previousWord4 = "";
        removedWord = "";

        // Entries come from MainActivity.getContent, or from the stored mistake list in exercise
        // mode; both are strings of entries joined by "(break)". A leading "(break)" (7
        // characters) is dropped so the split does not produce an empty first entry.
        String getWordsString = MainActivity.getContent;
        if (sharedPreferences.getBoolean("isUsingExercise", false)) {
            getWordsString = sharedPreferences.getString("totalMistakenPhrases", "");
        }
        if (getWordsString.startsWith("(break)")) {
            getWordsString = getWordsString.substring(7);
        }
        Log.d(TAG, "getRandomSentence: getWordsString: " + getWordsString);
        int splitLength = getWordsString.split("\\(break\\)").length;
        splitLength--;
        // Exercise mode always takes the last entry. Entries are stored newest first, so this is
        // the oldest mistake. A correct answer removes it from the stored list, so the next call
        // reaches the one before it, while a wrong answer leaves it in place to be asked again.
        if (sharedPreferences.getBoolean("isUsingExercise", false)) {
            getRandomSentence = getWordsString.split("\\(break\\)")[(splitLength)];
        } else {
            // Otherwise a random entry is taken. If it contains a single-word entry (compared
            // without translations, ignoring case) that is not yet in totalDiscoveredPhrases, that
            // single word becomes the round's phrase instead; the first such word in
            // Content.getSingleWords wins. The check looks for the entry followed by "/", the
            // separator updateStats writes.
            Random random = new Random();
            int randomIndex = random.nextInt(getWordsString.split("\\(break\\)").length);
            getRandomSentence = getWordsString.split("\\(break\\)")[randomIndex];
            String[] singleWordsArray = Content.getSingleWords().split("\\(break\\)");

            for (String s : singleWordsArray) {
                if (!s.isEmpty()) {
                    String phraseWithoutTranslation = s.replaceAll(" \\(.*\\)", "");
                    if (getRandomSentence.replaceAll(" \\(.*\\)", "").toLowerCase().contains(phraseWithoutTranslation.toLowerCase())) {
                        if (!sharedPreferences.getString("totalDiscoveredPhrases", "").contains(s + "/")) {
                            Log.d(TAG, "getMainList: replacing '" + getRandomSentence + "' with '" + s + "'.");
                            getRandomSentence = getRandomSentence.replace(getRandomSentence, s);
                            break;
                        }
                    }
                }
            }
            // splitLength now holds the chosen index; it is only used in the log line below.
            splitLength = randomIndex;
        }
        Log.d(TAG, "getRandomSentence: " + getRandomSentence + " | splitLength (random): " + splitLength);

        Tools.currentSoundFileName = getRandomSentence.replaceAll(".* " + "\\{", "").replaceAll("\\} .*", "");
        Log.d(TAG, "getRandomSentence: currentSoundFileName: " + Tools.currentSoundFileName);
        getRandomSentence = getRandomSentence.replaceAll(" " + "\\{" + Tools.currentSoundFileName + "\\}", "");

        // Outside exercise mode, a phrase already in previousPhrases (a substring test on the
        // "/"-joined history) is rejected and a fresh pick is made by calling this method again;
        // only an accepted phrase reaches the else branch.
        if (previousPhrases.contains(getRandomSentence) && !sharedPreferences.getBoolean("isUsingExercise", false)) {
            getRandomSentence();
            Log.d(TAG, "getRandomSentence: cancelled repeated phrase");
        } else {

            // Restores whichever input the learner was using: either the text field, focused 250
            // ms later, or the choice list with an emptied field.
            if (isUsingEditText) {
                mRecyclerViewGods.setVisibility(View.GONE);
                editTextPlay.setVisibility(View.VISIBLE);
                submitImageView.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(() -> editTextPlay.requestFocus(), 250);
            } else {
                mRecyclerViewGods.setVisibility(View.VISIBLE);
                editTextPlay.setVisibility(View.GONE);
                submitImageView.setVisibility(View.GONE);
                editTextPlay.setText("");
                editTextPlay.clearFocus();
            }

            previousPhrases = previousPhrases + "/" + getRandomSentence;
            Log.d(TAG, "getRandomSentence: previousPhrases: " + previousPhrases);

            // The word to blank is chosen from the phrase without its "(translation)". This call
            // also sets currentOldNorseSentence and removedWord, which the meaning, the
            // distractors and the sound lookup below rely on.
            removeRandomWord(getRandomSentence.replaceAll(" \\(.*\\)", ""));
            currentSentenceMeaning = getRandomSentence.replaceAll(getRandomSentence.charAt(0) + ".*\\(", "").replace(")", "");

            String singleWordsString = Content.getSingleWords();
            // Three distractors are drawn, plus a fourth on hard difficulty. generateWord keeps
            // them distinct from each other and from removedWord.
            mGenericList.add(new PlayAdapterItem(generateWord(singleWordsString)));
            mGenericList.add(new PlayAdapterItem(generateWord(singleWordsString)));
            mGenericList.add(new PlayAdapterItem(generateWord(singleWordsString)));

            if (tempDifficulty.equalsIgnoreCase("hard")) {
                mGenericList.add(new PlayAdapterItem(generateWord(singleWordsString)));
            }

            // The correct word goes to a random position from 0 to the current size inclusive, so
            // it can also land last. Example: with three distractors, nextInt(4) gives 0 to 3.
            Random random = new Random();
            int randomIndex = random.nextInt(mGenericList.size() + 1); // Random position for the correct answer

            mGenericList.add(randomIndex, new PlayAdapterItem(removedWord));

            // The phrase is played automatically 250 ms after the round is built.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                tools.findSoundFile(PlayActivity.this, Tools.currentSoundFileName, currentOldNorseSentence, currentSentenceMeaning, false);
            }, 250);


            // The favourite listener is replaced in every round so it always acts on this round's
            // phrase. Paid users toggle the "(break)sentence (meaning)" entry in the favourites
            // string, newest first, and the icon switches between filled and outlined. Free users
            // are sent to LoadingAd.
            imageViewFavourite.setOnClickListener(v -> {
                if (!MainActivity.isUsingFree) {
                    if (sharedPreferences.getString("favourites", "").contains("(break)" + currentOldNorseSentence + " (" + currentSentenceMeaning + ")")) {
                        if (MainActivity.isDarkMode) {
                            imageViewFavourite.setImageResource(R.drawable.round_favorite_border_white_48dp);
                        } else {
                            imageViewFavourite.setImageResource(R.drawable.round_favorite_border_black_48dp);
                        }
                        editor.putString("favourites", sharedPreferences.getString("favourites", "").replace("(break)" + currentOldNorseSentence + " (" + currentSentenceMeaning + ")", "")).apply();
                    } else {
                        if (MainActivity.isDarkMode) {
                            imageViewFavourite.setImageResource(R.drawable.round_favorite_white_48dp);
                        } else {
                            imageViewFavourite.setImageResource(R.drawable.round_favorite_black_48dp);
                        }
                        editor.putString("favourites", "(break)" + currentOldNorseSentence + " (" + currentSentenceMeaning + ")" + sharedPreferences.getString("favourites", "")).apply();
                    }
                    tools.vibrate(PlayActivity.this);
                } else {
                    editor.putBoolean("showTimerAd", false);
                    editor.apply();
                    Intent intent = new Intent(PlayActivity.this, LoadingAd.class);
                    startActivity(intent);
                }
            });
            // The starting icon is chosen by a plain substring test on the sentence alone, without
            // the meaning.
            if (sharedPreferences.getString("favourites", "").contains(currentOldNorseSentence)) {
                if (MainActivity.isDarkMode) {
                    imageViewFavourite.setImageResource(R.drawable.round_favorite_white_48dp);
                } else {
                    imageViewFavourite.setImageResource(R.drawable.round_favorite_black_48dp);
                }
            } else {
                if (MainActivity.isDarkMode) {
                    imageViewFavourite.setImageResource(R.drawable.round_favorite_border_white_48dp);
                } else {
                    imageViewFavourite.setImageResource(R.drawable.round_favorite_border_black_48dp);
                }
            }

            // Shows the "Previous mistake" banner when this phrase is in the stored mistake list.
            mistakeCheck();
        }
    }

    /**
     * Called with false after each correct answer to add to the session totals, and with true once
     * at the end of the course. The true call merges those totals into the stored stats and writes
     * the results* strings. The phrase argument is only read in the per-answer branch.
     */
    public void updateStats(String phrase, boolean onlyOneAttempt) {

        if (onlyOneAttempt) {

            Date currentDate = new Date();
            String today = Tools.formatDateToString(currentDate);

            // The stored counters grow by the session totals, and the two discovered lists get the
            // session entries prepended, joined by "/".
            editor.putInt("dailyGoalToday", sharedPreferences.getInt("dailyGoalToday", 0) + tempDailyGoal);

            Log.d(TAG, "updateStats: today: " + today);

            editor.putString("totalDiscoveredPhrases", tempDiscoveredPhrases + "/" + sharedPreferences.getString("totalDiscoveredPhrases", ""));
            editor.putString("totalDiscoveredWords", tempDiscoveredWords + "/" + sharedPreferences.getString("totalDiscoveredWords", ""));
            editor.putInt("totalDiscoveredPhrasesCount", sharedPreferences.getInt("totalDiscoveredPhrasesCount", 0) + tempDiscoveredPhraseCount);
            editor.putInt("totalDiscoveredWordsCount", sharedPreferences.getInt("totalDiscoveredWordsCount", 0) + tempDiscoveredWordCount);
            editor.putInt("totalLessonsCompleted", sharedPreferences.getInt("totalLessonsCompleted", 0) + tempLessonsCompleted);
            editor.putInt("totalCoursesCompleted", sharedPreferences.getInt("totalCoursesCompleted", 0) + 1);
            editor.putInt("totalCorrectAnswers", sharedPreferences.getInt("totalCorrectAnswers", 0) + correctAnswers);

            // Gem reward: hard difficulty adds 5. With double gems each correct answer is worth
            // one gem; otherwise it is worth half, rounded down by integer division. Example: 7
            // correct on normal gives 7 / 2 = 3 gems, and 7 correct on hard with double gems gives
            // 12.
            int addToGems = 0;
            if (sharedPreferences.getString("lessonsDifficulty", "normal").equalsIgnoreCase("hard")) {
                addToGems = 5;
            }

            if (sharedPreferences.getBoolean("isDoubleGems", false)) {
                editor.putInt("totalGems", sharedPreferences.getInt("totalGems", 0) + correctAnswers + addToGems);
            } else {
                editor.putInt("totalGems", sharedPreferences.getInt("totalGems", 0) + (correctAnswers / 2) + addToGems);
            }

            // Adds the course time to the stored learning time and carries any overflow upward.
            // Example: 50 stored seconds plus 20 gives 70, which becomes 1 extra minute and 10
            // seconds; minutes carry into hours the same way.
            int secondsAmount = 0, minutesAmount = 0, hoursAmount = 0;
            int secondsStats = sharedPreferences.getInt("totalSecondsLearning", secondsAmount);
            int minutesStats = sharedPreferences.getInt("totalMinutesLearning", minutesAmount);
            int hoursStats = sharedPreferences.getInt("totalHoursLearning", hoursAmount);

            int totalSeconds = secondsStats + currentSecond;
            int totalMinutes = minutesStats + currentMinute;
            int totalHours = hoursStats + currentHour;

            if (totalSeconds >= 60) {
                int additionalMinutes = totalSeconds / 60;
                totalMinutes += additionalMinutes;
                totalSeconds = totalSeconds % 60;
            }

            if (totalMinutes >= 60) {
                int additionalHours = totalMinutes / 60;
                totalHours += additionalHours;
                totalMinutes = totalMinutes % 60;
            }

            editor.putInt("totalSecondsLearning", totalSeconds);
            editor.putInt("totalMinutesLearning", totalMinutes);
            editor.putInt("totalHoursLearning", totalHours);

            // These result strings cover this course only: the time as "Xh Ym Zs", correct answers
            // over lessonsPerCourse, accuracy from Tools.calculateAccuracy, and gems earned
            // computed as above.
            editor.putString("resultsTotalTime", String.valueOf(currentHour) + "h " + String.valueOf(currentMinute) + "m " + String.valueOf(currentSecond) + "s");
            editor.putString("resultsCorrectAnswers", String.valueOf(correctAnswers) + "/" + String.valueOf(lessonsPerCourse));
            editor.putString("resultsAccuracy", String.valueOf(Tools.calculateAccuracy(correctAnswers, lessonsPerCourse)) + "%");

            if (sharedPreferences.getBoolean("isDoubleGems", false)) {
                editor.putString("resultsGems", String.valueOf(correctAnswers + addToGems));
            } else {
                editor.putString("resultsGems", String.valueOf((correctAnswers / 2) + addToGems));
            }

            editor.apply();

            // Notification setup runs after the stats are saved. Any exception is only logged, so
            // a failure there cannot stop the course from finishing. On success the version code
            // is stored as a string under isNotificationsSet.
            try {
                NotificationsGrabber notificationsGrabber = new NotificationsGrabber();
                notificationsGrabber.getNorseCalendarCustomEventsNotifications(this);
                notificationsGrabber.getDailyStreakNotifications(this);
                editor.putString("isNotificationsSet", String.valueOf(BuildConfig.VERSION_CODE)).apply();
            } catch (Exception e) {
                Log.d(TAG, "updateStats: " + e);
            }
        } else {
            tempDailyGoal++;
            if (!sharedPreferences.getString("totalDiscoveredPhrases", "").toLowerCase().contains(phrase.toLowerCase())) {
                tempDiscoveredPhrases = phrase + "/" + tempDiscoveredPhrases;
                if (!sharedPreferences.getString("totalDiscoveredWords", "").toLowerCase().contains(removedWord.toLowerCase())) {
                    tempDiscoveredWords = removedWord + "/" + tempDiscoveredWords;
                }
                Log.d(TAG, "updateStats: tempDiscoveredWords: " + tempDiscoveredWords);
                tempDiscoveredPhraseCount++;
                tempDiscoveredWordCount = tempDiscoveredWordCount + phrase.replaceAll(" \\(.*\\)", "").split("\\s+").length;
            }
            tempLessonsCompleted++;
        }
    }

    /**
     * Draws a random single-word entry as a distractor and normalises it: trimmed, without !?.,
     * and without its translation (everything from the first space through the last ")"), and in
     * lower case. It draws again while the word is empty, already used this round or equal to
     * removedWord. The word is stored in the first free previousWord slot and returned with a
     * capital first letter. Example: "Hús (house)" gives "hús", returned as "Hús".
     */
    private String generateWord(String singleWordsString) {
        String[] words = singleWordsString.split("\\(break\\)");

        // The set of used words is built once, before drawing. Slot four only counts on hard
        // difficulty, which is also the only difficulty that fills it.
        Set<String> previous = new HashSet<>();
        previous.add(previousWord1);
        previous.add(previousWord2);
        previous.add(previousWord3);
        if (tempDifficulty.equalsIgnoreCase("hard")) {
            previous.add(previousWord4);
        }

        String word;
        do {
            word = words[new Random().nextInt(words.length)].trim().replaceAll("[!?.,]", "").replaceAll(" .*\\)", "").toLowerCase();
        } while (word.isEmpty() || previous.contains(word) || word.equalsIgnoreCase(removedWord));

        // Update previous words
        if (previousWord1.isEmpty()) {
            previousWord1 = word;
        } else if (previousWord2.isEmpty()) {
            previousWord2 = word;
        } else if (previousWord3.isEmpty()) {
            previousWord3 = word;
        } else if (previousWord4.isEmpty() && tempDifficulty.equalsIgnoreCase("hard")) {
            previousWord4 = word;
        }

        // Capitalize the first letter
        return word.substring(0, 1).toUpperCase() + word.substring(1);
    }

    /**
     * Blanks one random whitespace-separated word of the phrase. Every letter of that word becomes
     * "_" while its punctuation stays; removedWord is the word without !?. or , and with a capital
     * first letter. Example: "Ek em." with "em." chosen shows "Ek __." and sets removedWord to
     * "Em". The blanked sentence is also shown in runes, and the pronunciation line is looked up
     * for the removed word.
     */
    public void removeRandomWord(String phrase) {

        // Split the phrase into words
        String[] words = phrase.split("\\s+");

        // Select a random index within the array
        int randomIndex = (int) (Math.random() * words.length);

        // Get the word at the randomIndex
        String getRandomWord = words[randomIndex];

        // currentOldNorseSentence is set here, so everything that runs after this call, such as
        // sound playback and the mistake and favourite keys, uses the phrase without its
        // translation.
        currentOldNorseSentence = phrase;

        removedWord = getRandomWord.replaceAll("[!?.,]", "");
        removedWord = removedWord.substring(0, 1).toUpperCase() + removedWord.substring(1);

        // hintRemovedWord starts as a full copy, and revealLetter removes each letter it reveals.
        hintRemovedWord = removedWord;

        // Replace the letters with underscores
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < getRandomWord.length(); i++) {
            char character = getRandomWord.charAt(i);
            if (Character.isLetter(character)) {
                stringBuilder.append("_");
            } else {
                stringBuilder.append(character);
            }
        }

        // Blank only the chosen word, not its letters inside the other words
        words[randomIndex] = stringBuilder.toString();
        String sentence = TextUtils.join(" ", words);

        TextView mainSentenceTextView = findViewById(R.id.playSentenceTextView);
        mainSentenceTextView.setText(sentence);

        Norse norse = new Norse();
        TextView runesTextView = findViewById(R.id.playSentenceTextViewRunes);
        runesTextView.setText("Runes (beta): " + norse.youngerFutharkShortTwigTranslation(sentence, true));


        // The discovery toast checks both the stored and the session word lists with a
        // case-sensitive substring test.
        if (!sharedPreferences.getString("totalDiscoveredWords", "").contains(removedWord) && !tempDiscoveredWords.contains(removedWord)) {
            Toast.makeText(PlayActivity.this, "New word discovered: " + removedWord, Toast.LENGTH_SHORT).show();
        }

        TextView ipaTextView = findViewById(R.id.playSentenceTextViewEnglishIPA);
        // The pronunciation lookup key is "(break)" plus the trimmed removed word plus a space.
        ipaTextView.setText(Content.getPronunciationExtra("(break)" + removedWord.trim() + " "));
    }

    /**
     * Redraws the full sentence after an answer. The first case-insensitive occurrence of
     * removedWord is coloured red for a wrong answer or green for a right one, then every word is
     * underlined. Because the sentence no longer contains underscores, tapping a word now opens
     * its menu.
     */
    public void addBackRemovedWord(String fullSentence, boolean isCorrect) {
        TextView sentenceTextView = findViewById(R.id.playSentenceTextView);

        SpannableString spannable = new SpannableString(fullSentence);
        int startIndex = fullSentence.toLowerCase().indexOf(removedWord.toLowerCase());
        if (startIndex >= 0) {
            int endIndex = startIndex + removedWord.length();
            ForegroundColorSpan foregroundColorSpan;
            if (!isCorrect) {
                foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF2514"));
            } else {
                foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#39D02E"));
            }
            spannable.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Walks the words in order, searching for each one from the end of the previous one so
        // that repeated words get their own positions. Example: in "ok ok" the second search
        // starts at 2 and finds the second "ok" at 3.
        String[] words = fullSentence.split("\\s+");
        int wordStartIndex = 0;
        for (String word : words) {
            int start = fullSentence.indexOf(word, wordStartIndex);
            int end = start + word.length();
            wordStartIndex = end;
            if (!word.trim().isEmpty()) {
                spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Set the modified sentence text to the TextView
        sentenceTextView.setText(spannable);

        Norse norse = new Norse();
        TextView runesTextView = findViewById(R.id.playSentenceTextViewRunes);
        // The rune line is rebuilt from the spannable's plain text, which is the full sentence.
        runesTextView.setText("Runes (beta): " + norse.youngerFutharkShortTwigTranslation(String.valueOf(spannable), true));
    }


    // Opens the word menu for the touched word
    public void findTouchedWord() {
        // Holds the tap's character offset in an array so the anonymous listener can update it.
        final int[] mOffset = {0};

        TextView textView = findViewById(R.id.playSentenceTextView);
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            // Finds the tapped word from the character offset under the finger and opens the word
            // menu for it. While the sentence still has underscores the blank is unanswered, and a
            // tap only hides the spinner.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                String getFigure = "";
                String string = "";

                if (textView.getText().toString().contains("_")) {
                    progressBarMain.setVisibility(View.GONE);
                } else {

                    mOffset[0] = textView.getOffsetForPosition(event.getX(), event.getY());

                    // The offset is clamped into the trimmed text: a tap after the last character
                    // moves back one, and a tap on a space moves to the character before it.
                    // Example: in "ok ok" a tap on index 2 (the space) becomes 1, and the scans
                    // below then find "ok" from 0 to 2.
                    string = textView.getText().toString().trim();
                    int length = string.length();
                    if (length == mOffset[0]) {
                        mOffset[0] = mOffset[0] - 1;
                    }
                    if (string.charAt(mOffset[0]) == ' ') {
                        mOffset[0] = mOffset[0] - 1;
                    }

                    int startIndex = 0, endIndex;
                    // Iterate to the left from the touched word and check for the index of a white space.
                    // Break the loop at the index where we find a white space and save that index.
                    for (int i = mOffset[0]; i >= 0; i--) {
                        try {
                            if (string.charAt(i) == ' ' || string.charAt(i) == '\n') {
                                startIndex = i;
                                break;
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            // No white space to the left, the word starts at index 0.
                        }
                    }

                    // Iterate to the right until a white space is found.
                    endIndex = mOffset[0];
                    try {
                        while (string.charAt(endIndex) != ' ' && string.charAt(endIndex) != '\n') {
                            endIndex++;
                        }
                    } catch (StringIndexOutOfBoundsException e) {
                        // The end of the string was reached.
                        endIndex = string.length();
                    }

                    // The start boundary includes the space found by the left scan, which trim
                    // removes. The word is then cleaned of punctuation, brackets, quotes, "'s" and
                    // line breaks before lookup.
                    getFigure = string.substring(startIndex, endIndex).trim()
                            .replace("_", "")
                            .replace(".", "")
                            .replace(",", "")
                            .replace("!", "")
                            .replace("?", "")
                            .replace(":", "")
                            .replace(";", "")
                            .replace("(", "")
                            .replace(")", "")
                            .replace("\"", "")
                            .replace("'s", "")
                            .replace("\n", "");

                    // A tap that lands only on punctuation leaves an empty word and does nothing;
                    // otherwise the phrase is played and the word menu opens.
                    if (!getFigure.isEmpty()) {
                        tools.findSoundFile(textView.getContext(), Tools.currentSoundFileName, currentOldNorseSentence, currentSentenceMeaning, false);
                        tools.showWordSelectedMenu(textView.getContext(), getFigure, progressBarMain);
                        Log.d(TAG, "onSingleTapConfirmed: Figure: " + getFigure);
                    }
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }
        });
        // Every touch on the sentence goes to the GestureDetector, and its result is returned as
        // the listener's result.
        textView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    /**
     * Counts one answer and animates the progress bar over 500 ms. The bar's maximum is
     * lessonsPerCourse × 100, which gives the animation finer steps than one per lesson: with 10
     * lessons the maximum is 1000 and the third answer animates to 300. Double gems switch the bar
     * to the yellow drawable.
     */
    public void updateProgress() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (sharedPreferences.getBoolean("isDoubleGems", false)) {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(PlayActivity.this, R.drawable.progress_bar_drawable_yellow));
        } else {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(PlayActivity.this, R.drawable.progress_bar_drawable));
        }
        progressBar.setMax(lessonsPerCourse * 100);
        currentLesson++;
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), currentLesson * 100);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Leaves the course. Before any answer it finishes at once. After that it asks first, because
     * finishing skips updateStats and the session totals are lost. Both exits stop the timer.
     */
    public void onClose() {
        if (currentLesson == 0) {
            timerHandler.removeCallbacks(timerRunnable);
            finish();
        } else {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(PlayActivity.this);
            dialogBuilder.setTitle("Exit");
            dialogBuilder.setMessage("All progress from the current course will be lost, are you sure you want to exit?");
            dialogBuilder.setPositiveButton("YES", (dialog, which) -> {
                timerHandler.removeCallbacks(timerRunnable);
                finish();
            });
            dialogBuilder.setNegativeButton("NO", (dialog, which) -> {
                dialog.dismiss();
            });
            dialogBuilder.show();
        }
    }

    /**
     * Only logs the new orientation before the default handling runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "onConfigurationChanged: ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "onConfigurationChanged: ORIENTATION_PORTRAIT");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back is handled on key-up and routed to onClose, so it gets the same confirmation; all other
     * keys pass through as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onClose();
            return true; // Consume the event
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows the hint sheet with the current gem count. Paid users pay 5 gems to reveal one letter,
     * and the sheet closes after any tap on that option, with or without enough gems. Free users
     * are sent to LoadingAd instead. The sheet's system bar colours follow night mode.
     */
    public void showHintMenu(Context context) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        final RelativeLayout layout = bottomSheetDialog.findViewById(R.id.text_only_scrollView);

        if (layout != null) {
            BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
            behavior.setPeekHeight(layout.getHeight());
        }

        bottomSheetDialog.setContentView(R.layout.activity_hint_menu);
        // Every state change or slide sets the state back to expanded, so the sheet cannot be
        // dragged partway; the back arrow dismisses it.
        bottomSheetDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Keep the BottomSheet expanded
                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Keep the BottomSheet expanded
                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageButton button = bottomSheetDialog.findViewById(R.id.back_button_imageView);
        button.setOnClickListener(v -> bottomSheetDialog.dismiss());

        // Reads and writes the same "prefs" file as the activity's own fields.
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        TextView revealLetterTextView = bottomSheetDialog.findViewById(R.id.getHintRevealLetterTextView);
        TextView currentGems = bottomSheetDialog.findViewById(R.id.currentGemsHintTextView);
        currentGems.setText(Html.fromHtml("You have <b>" + Tools.formatValue(sharedPreferences.getInt("totalGems", 0)) + "</b> gems"));
        if (!MainActivity.isUsingFree) {
            revealLetterTextView.setOnClickListener(v -> {
                if (sharedPreferences.getInt("totalGems", 0) >= 5) {
                    editor.putInt("totalGems", sharedPreferences.getInt("totalGems", 0) - 5);
                    editor.apply();
                    revealLetter();
                } else {
                    Toast.makeText(context, "Not enough gems", Toast.LENGTH_SHORT).show();
                }
                bottomSheetDialog.dismiss();
            });
        } else {
            revealLetterTextView.setAlpha(0.5f);
            revealLetterTextView.setOnClickListener(v -> {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(PlayActivity.this, LoadingAd.class);
                startActivity(intent);
                bottomSheetDialog.dismiss();
            });
        }

        // Get the current night mode configuration
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Update the system bar colors for the current night mode
        switch (currentNightMode) {
            // Only an explicit night yes or no changes the bar colours; an undefined mode keeps
            // the theme's colours. The theme-aware getColor needs API 23, so older versions use
            // the plain call.
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is set to YES
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bottomSheetDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomSheetDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomSheetDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is set to NO
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bottomSheetDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomSheetDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomSheetDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;
        }

        tools.vibrate(context);
        bottomSheetDialog.show();
    }

    /**
     * Reveals one randomly chosen blanked letter. The chosen underscore's position among the
     * remaining underscores indexes hintRemovedWord, and the revealed letter is then cut from
     * hintRemovedWord so its letters stay lined up with the underscores still shown. Example:
     * "Hús" is shown as "___". Picking the second underscore reveals "ú", giving "_ú_" and leaving
     * "Hs", whose second letter "s" matches the last underscore.
     */
    private void revealLetter() {
        TextView sentenceTextView = findViewById(R.id.playSentenceTextView);
        String currentSentence = sentenceTextView.getText().toString();
        if (currentSentence.contains("_")) {
            // The hint counter goes up whenever the sentence has underscores, before a letter is
            // chosen.
            editor.putInt("totalHintsUsed", sharedPreferences.getInt("totalHintsUsed", 0) + 1);
            editor.apply();

            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < currentSentence.length(); i++) {
                if (currentSentence.charAt(i) == '_') {
                    indices.add(i);
                }
            }
            if (indices.isEmpty()) {
                return; // No underscore to reveal
            }

            Random random = new Random();
            int randomIndex = indices.get(random.nextInt(indices.size()));
            int currentUnderscoreIndex = 0;
            for (int i = 0; i < randomIndex; i++) {
                if (currentSentence.charAt(i) == '_') {
                    currentUnderscoreIndex++;
                }
            }

            // The reveal is skipped when there are more underscores than letters left in
            // hintRemovedWord.
            if (currentUnderscoreIndex < hintRemovedWord.length()) {
                char letter = hintRemovedWord.charAt(currentUnderscoreIndex);
                StringBuilder sb = new StringBuilder(currentSentence);
                sb.setCharAt(randomIndex, letter);

                hintRemovedWord = hintRemovedWord.substring(0, currentUnderscoreIndex) + hintRemovedWord.substring(currentUnderscoreIndex + 1);
                sentenceTextView.setText(sb.toString());
            }
        } else {
            Toast.makeText(PlayActivity.this, "Nothing to reveal", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows "N in a row!" with a fade-in, starts the fade-out after 1 s and hides the view 400 ms
     * later. clearAnimation first stops any earlier animation on the view.
     */
    private void updateStreak() {
        TextView textView = findViewById(R.id.progressBarStreakTextView);
        textView.clearAnimation();
        textView.setText(String.valueOf(tempInARowStreak) + " in a row!");
        textView.setVisibility(View.VISIBLE);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.fade_in);
        textView.startAnimation(slideUpAnimation); // Apply the animation

        new Handler().postDelayed(() -> {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.fade_out);
            textView.startAnimation(fadeOutAnimation); // Apply the animation
            new Handler().postDelayed(() -> {
                textView.setVisibility(View.GONE);
            }, 400);

        }, 1000);
    }

    /**
     * Sets the mistake banner for the current phrase. If the phrase is in the stored mistake list,
     * in either stored form, the red "Previous mistake" banner shows. Otherwise, a banner that is
     * still visible with text becomes the green "Fixed mistake", which is the path after a correct
     * answer removes the entry; it fades out after 500 ms and is hidden and cleared 400 ms later.
     * If no banner is showing, it simply stays hidden.
     */
    private void mistakeCheck() {
        TextView mistakeCheck = findViewById(R.id.playSentenceMistakeTextView);
        if (sharedPreferences.getString("totalMistakenPhrases", "").contains("(break)" + currentOldNorseSentence + " (" + currentSentenceMeaning + ")")
                || sharedPreferences.getString("totalMistakenPhrases", "").contains("(break)" + currentOldNorseSentence + " {" + Tools.currentSoundFileName + "} (" + currentSentenceMeaning + ")")) {
            mistakeCheck.setText("\u274c Previous mistake");
            mistakeCheck.setTextColor(ContextCompat.getColor(PlayActivity.this, R.color.red));
            mistakeCheck.setVisibility(View.VISIBLE);
        } else {
            if (mistakeCheck.getVisibility() == View.VISIBLE && !mistakeCheck.getText().toString().isEmpty()) {
                mistakeCheck.setText("\u2705 Fixed mistake");
                mistakeCheck.setTextColor(ContextCompat.getColor(PlayActivity.this, R.color.green));
                new Handler().postDelayed(() -> {
                    Animation slideUpAnimation = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.fade_out);
                    mistakeCheck.startAnimation(slideUpAnimation); // Apply the animation
                    new Handler().postDelayed(() -> {
                        mistakeCheck.setVisibility(View.GONE);
                        mistakeCheck.setText("");
                    }, 400);
                }, 500);
            } else {
                mistakeCheck.setVisibility(View.GONE);
                mistakeCheck.setText("");
            }
        }
    }

    /**
     * Hides or shows the translation. When hidden, the pronunciation line is removed and the
     * translation is masked; when shown, setTranslationText restores the underlined, tappable
     * translation.
     */
    public void setTranslationVisibility() {

        TextView hiddenTranslationTextView = findViewById(R.id.playSentenceTextViewEnglishIPA);
        TextView shownTranslationTextView = findViewById(R.id.playSentenceTextViewEnglish);

        if (sharedPreferences.getBoolean("isHideTranslation", false)) {
            hiddenTranslationTextView.setVisibility(View.GONE);
            if (MainActivity.isDarkMode) {
                imageViewHideShowTranslation.setImageResource(R.drawable.round_visibility_off_white_48dp);
            } else {
                imageViewHideShowTranslation.setImageResource(R.drawable.round_visibility_off_black_48dp);
            }

            // Masks the translation but keeps its shape. After lower-casing, each listed
            // punctuation mark or symbol becomes "a", then every digit and every letter a to z
            // becomes a bullet, while spaces and unlisted characters stay. Example: "Hi, you."
            // becomes "hia youa" and then "•••• ••••".
            String getNewString = currentSentenceMeaning.toLowerCase().replace(".", "a").replace(",", "a").replace("!", "a").replace("?", "a").replace("/", "a").replace("\u2215", "a").replace("\u3033", "a").replace("\u141f", "a").replace("\u02d0", "a").replace(":", "a").replace("[", "a").replace("]", "a").replace("{", "a").replace("}", "a").replace("\u02c8", "a").replace("\u00e3", "a").replace("\u0129", "a").replace("\u00f0", "a").replace("\u00fe", "a").replace("\u025b", "a").replace("\u0263", "a").replace("\u0252", "a").replace("\u0251", "a").replace("\u0254", "a").replace("r\u0329", "a").replace("\u02cc\u0329", "a").replace("\u03b8", "a").replace("\ud835\udc53", "a").replace("\ud835\udc4e", "a").replace("\ud835\udc5b", "a").replace("\ud835\udc5a", "a").replaceAll("[0-9]", "\u2022").replaceAll("[a-z]", "\u2022");
            shownTranslationTextView.setText(getNewString);
        } else {
            hiddenTranslationTextView.setVisibility(View.VISIBLE);
            if (MainActivity.isDarkMode) {
                imageViewHideShowTranslation.setImageResource(R.drawable.round_visibility_white_48dp);
            } else {
                imageViewHideShowTranslation.setImageResource(R.drawable.round_visibility_black_48dp);
            }
            shownTranslationTextView.setText("");
            setTranslationText();
        }
    }

    /**
     * If the microphone permission is missing, this requests it with code 444 and only shows a
     * toast on that tap. With the permission granted, the same intent is used twice: once in
     * startActivityForResult with code 55555, answered in onActivityResult, and once in a
     * SpeechRecognizer with the listener below. Either path writes its text into editTextPlay for
     * the learner to review and submit.
     */
    public void speechToText() {

        if (ContextCompat.checkSelfPermission(PlayActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PlayActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 444);
            Toast.makeText(PlayActivity.this, "Missing microphone/audio permission(s)", Toast.LENGTH_SHORT).show();
        } else {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "no-NO");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "is-IS");

            try {
                startActivityForResult(intent, 55555);
            } catch (ActivityNotFoundException a) {
                // Voice recognition not supported on this device
                Toast.makeText(PlayActivity.this, "Speech/language is currently not supported on this device, long click to open settings", Toast.LENGTH_SHORT).show();
            }

            // The recognizer is created from the application context and destroyed in onError or
            // onResults.
            SpeechRecognizer speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.getApplicationContext());

            final String[] speechText = {""};
            // Only onError and onResults act on the recognizer; the other callbacks are empty or
            // just print progress.
            RecognitionListener listener = new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                    System.out.println("Ready for speech");
                }

                @Override
                public void onBeginningOfSpeech() {
                    System.out.println("Speech starting");
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onError(int error) {
                    System.err.println("Error listening for speech: " + error);
                    speechRecognizer.destroy();
                }

                @Override
                public void onResults(Bundle bundle) {
                    // With several matches, the loop leaves the last one in speechText[0]. With a
                    // null list the value stays empty, so the answer field is set to an empty
                    // string.
                    List<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (matches == null) System.out.println("No voice results");
                    else {
                        System.out.println("Printing matches: ");
                        for (String match : matches) {
                            System.out.println(match);
                            speechText[0] = match;
                        }
                    }
                    // The results come after the end of speech: only now is the recognized text known
                    if (editTextPlay != null) {
                        editTextPlay.setText(speechText[0]);
                    }
                    speechRecognizer.destroy();
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            };
            speechRecognizer.setRecognitionListener(listener);
            speechRecognizer.startListening(intent);
        }
    }

    /**
     * Handles the recognizer activity started with request code 55555: its first result fills the
     * answer field. passedSharedText is only a temporary holder and is emptied right afterwards. A
     * null data intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            switch (requestCode) {
                case 55555:
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && !result.isEmpty()) {
                        passedSharedText = result.get(0);
                        editTextPlay.setText(passedSharedText);
                        passedSharedText = "";
                    }
                    break;
            }
        }
    }
}
