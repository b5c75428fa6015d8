/*
 * Bundles the app's shared UI helpers: speaking text word by word through TextToSpeech, playing
 * raw sound resources or finding one through the phrase list, bottom-sheet menus for hearts, gems
 * and rating that read and write the "prefs" SharedPreferences, tutorial overlays, a full-screen
 * WebView dialog, and translator launching. State is split: the MediaPlayer and the last sound
 * file name are static, so every Tools instance shares them, while the speech engine, its language
 * code and the playback debounce flag belong to each instance. The dialog builders all follow the
 * same order: create the dialog, set its layout, wire the listeners, colour the system bars, give
 * a short vibration, then show it. The tutorial overlays chain together: closing the speaker
 * highlight opens the keyboard highlight if that one has not been shown yet.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Callers that keep one Tools object share its speech engine, its current TTS language and its
 * debounce flag across calls; the player and sound file name are shared with every other instance.
 */
public class Tools {

    /**
     * Engine for the latest speakTitle call. Each non-empty call stops and shuts down the previous
     * engine before creating a new one, and an empty call shuts it down and sets the field to
     * null.
     */
    TextToSpeech textToSpeechTitle;
    /**
     * Static, so any Tools instance releases the player started by another before creating its
     * own, which keeps two sound files from playing over each other.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * Set by findSoundFile to the file name taken from the phrase list when a matching entry is
     * found, just before the delayed retry looks that name up as a raw resource.
     */
    public static String currentSoundFileName;

    /**
     * Language code tried first when an engine initialises. It is rewritten to "sv" when the first
     * choice is missing or unsupported, and to "nb" when an utterance fails; the new value stays
     * for later calls on the same instance.
     */
    String ttsLang = "is";

    /**
     * Debounce flag for findSoundFile: set on entry and cleared by a delayed main-thread post, so
     * presses that arrive while it is set are dropped.
     */
    boolean isCurrentlyPlaying = false;

    /**
     * Gives the short haptic tick that each dialog builder fires just before showing its dialog.
     */
    void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 25 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect needs API 26; the one-shot keeps the same 25 ms length as the legacy
            // call, at the device's default strength.
            v.vibrate(VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Before API 26 the duration is passed directly in milliseconds.
            v.vibrate(25);
        }
    }

    /**
     * Speaks the text word by word through a fresh TextToSpeech engine. Setup is asynchronous:
     * words are queued only inside onInit, after a language has been chosen, so nothing is spoken
     * if initialisation or language selection fails.
     */
    public void speakTitle(final Context context, String string) {

        // A one-element array lets the anonymous init listener build and reset the text, because a
        // captured local must be effectively final.
        final String[] stringFinal = {""};

        // Kept final for the error dialog below, whose "DON'T SHOW AGAIN" button writes through
        // this editor.
        final SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();

        // Only these four markers are removed before the first-character check; other tags are
        // stripped later, so text beginning with "<i>" fails the letter test below.
        string = string.replace("<br>", "");
        string = string.replace("<b>", "");
        string = string.replace("</b>", "");
        string = string.replace("\n", "");

        if (!string.isEmpty()) {
            // Only the first character is tested: "3 men" or "¿what" is rejected with a toast, and
            // any engine from an earlier call is left running.
            if (!Character.isLetter(string.charAt(0))) {
                Toast.makeText(context, "Text characters unsupported by TTS " + string, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            //empty string, don't speak
            if (textToSpeechTitle != null) {
                // Stopping before shutdown cuts off any queued utterance at once; the field is
                // then nulled so the next call starts without an engine.
                textToSpeechTitle.stop();
                textToSpeechTitle.shutdown();
            }
            textToSpeechTitle = null;
            return;
        }

        if (textToSpeechTitle != null) {

            // Replacing the engine drops whatever the previous call still had queued, so a new tap
            // interrupts the old speech instead of queuing behind it.
            textToSpeechTitle.stop();
            textToSpeechTitle.shutdown();

        }

        // Effectively final copy of the cleaned text for use inside onInit.
        final String stringWordCheckLL = string;
        // The constructor returns at once and onInit runs later, after the engine has bound, so
        // the field is already assigned when the callback uses it.
        textToSpeechTitle = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Locale ttsLocale = new Locale(ttsLang);
                    textToSpeechTitle.setLanguage(new Locale(ttsLang));

                    // setLanguage reports its result as a status code; the two negative codes
                    // tested next, missing data and not supported, trigger the fallback.
                    int result = textToSpeechTitle.setLanguage(new Locale(ttsLang));

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        // Because the field itself is changed, later calls on this instance start
                        // with the fallback code instead of the first choice.
                        ttsLang = "sv";
                        ttsLocale = new Locale(ttsLang);
                        textToSpeechTitle.setLanguage(new Locale(ttsLang));

                        result = textToSpeechTitle.setLanguage(new Locale(ttsLang));

                        Log.e("error", "Language not supported: switching to sv");
                    }

                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        // Any remaining non-negative result (language, language plus country, or
                        // language plus country and variant available) means the voice can be
                        // used.
                        if (result >= TextToSpeech.LANG_AVAILABLE) {
                            textToSpeechTitle.setLanguage(new Locale(ttsLang));

                            // A slower default rate, overwritten on the next line by the user's
                            // setting; if reading or applying that setting throws, the catch keeps
                            // the 0.8 rate.
                            textToSpeechTitle.setSpeechRate(0.8f);

                            try {
                                textToSpeechTitle.setSpeechRate(PlayActivity.ttsSpeed);
                            } catch (Exception e) {
                                Log.d(TAG, "speakTitle: " + e);
                            }

                            // Lowercased, with every "ll" spoken as a single "l": "Heill Vinr"
                            // becomes "heil vinr".
                            stringFinal[0] = stringFinal[0] + stringWordCheckLL.toLowerCase().replace("ll", "l");

                            // Second strip pass for the remaining formatting tags; the markers
                            // already removed before the check no longer occur, so repeating them
                            // changes nothing.
                            stringFinal[0] = stringFinal[0].replace("<br>", "");
                            stringFinal[0] = stringFinal[0].replace("</u>", "");
                            stringFinal[0] = stringFinal[0].replace("<b>", "");
                            stringFinal[0] = stringFinal[0].replace("</b>", "");
                            stringFinal[0] = stringFinal[0].replace("<i>", "");
                            stringFinal[0] = stringFinal[0].replace("</i>", "");
                            stringFinal[0] = stringFinal[0].replace("<big>", "");
                            stringFinal[0] = stringFinal[0].replace("</big>", "");
                            stringFinal[0] = stringFinal[0].replace("<small>", "");
                            stringFinal[0] = stringFinal[0].replace("</small>", "");
                            stringFinal[0] = stringFinal[0].replace("<u>", "");

                            // Sentence matcher. A match starts at a character that is neither end
                            // punctuation nor whitespace, and runs to a '.', '!' or '?'
                            // (optionally followed by a quote) that comes before whitespace or the
                            // end of the text. Punctuation followed by other characters, as in
                            // "3.5", stays inside the sentence. Example: "heil vinr. hvat?" yields
                            // "heil vinr." and "hvat?".
                            Pattern p = Pattern.compile("[^.!?\\s][^.!?]*(?:[.!?](?!['\"]?\\s|$)[^.!?]*)*[.!?]?['\"]?(?=\\s|$)", Pattern.MULTILINE | Pattern.COMMENTS);
                            Matcher m = p.matcher(stringFinal[0]);
                            String sentence = stringFinal[0].substring(0, stringFinal[0].length());
                            while (m.find()) {
                                try {

                                    // Finds the sentence through indexOf of the matched text,
                                    // which is its first occurrence in the string, and cuts
                                    // exactly that many characters.
                                    sentence = stringFinal[0].substring(stringFinal[0].indexOf(m.group()), stringFinal[0].indexOf(m.group()) + m.group().length());

                                    // The speak overload that takes a Bundle and an utterance ID
                                    // needs API 21; older devices get a toast for each sentence
                                    // instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // speak each word of the sentence in turn
                                        String[] words = sentence.split(" ");
                                        for (String word : words) {
                                            // Each word is its own utterance queued with
                                            // QUEUE_ADD, so the words play in order with a break
                                            // between them: "heil vinr." queues "heil" then
                                            // "vinr.". All of them use the ID "speak", which
                                            // onDone logs.
                                            textToSpeechTitle.speak(word, TextToSpeech.QUEUE_ADD, null, "speak");
                                        }
                                    } else {
                                        Toast.makeText(context, "TTS not supported on this device", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {

                                    // Any exception while slicing or queuing shows one toast and
                                    // ends the loop; words queued before it still play.
                                    sentence = stringFinal[0].substring(0, stringFinal[0].length());

                                    Toast.makeText(context, "TTS not supported on this device", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            // Cleared after queuing so the array holds no text from this call.
                            stringFinal[0] = "";
                        } else {
                            Log.e("error", "Language not available");
                        }
                    } else {
                        Toast.makeText(context, "Missing TTS language, long click speak button to install Icelandic language pack", Toast.LENGTH_SHORT).show();
                        Log.e("error", "Language not supported");
                    }
                } else {
                    Log.e("error", "Initialization error");
                }
            }
        });

        // Registered straight after construction, before onInit has run, so it is already in place
        // when the first word is queued.
        textToSpeechTitle.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                Log.i("TextToSpeech", "On Start");
            }

            @Override
            public void onDone(String s) {
                Log.i("TextToSpeech", "On Done - Utterance ID: " + s);
            }

            @Override
            public void onError(String s) {
                Log.i("TextToSpeech", "On Error");

                // After any utterance error, the next engine created on this instance starts with
                // "nb".
                ttsLang = "nb";

                // The preference defaults to true, so the dialog appears on every error until the
                // user picks "DON'T SHOW AGAIN", which stores false.
                if (prefs.getBoolean("showTTSErrorDialog", true)) {
                    MaterialAlertDialogBuilder fixTextToSpeechError = new MaterialAlertDialogBuilder(context);
                    fixTextToSpeechError.setTitle("Language not supported");
                    fixTextToSpeechError.setMessage("Your device is missing the required Icelandic language support to speak aloud words and phrases, please update your TextToSpeech engine app and ensure it supports the Icelandic language, then restart the app for changes to take affect. Press the button below or long click the TTS button at any time to open your device TextToSpeech settings.");

                    fixTextToSpeechError.setPositiveButton("OPEN TTS", (dialogInterface, i1) -> {
                        Intent intent = new Intent();
                        // Opens the system TTS settings by action string; FLAG_ACTIVITY_NEW_TASK
                        // lets the start succeed even when the context is not an Activity.
                        intent.setAction("com.android.settings.TTS_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    });

                    fixTextToSpeechError.setNegativeButton("DISMISS", (dialogInterface, i1) -> {
                        dialogInterface.dismiss();
                    });

                    fixTextToSpeechError.setNeutralButton("DON'T SHOW AGAIN", (dialogInterface, i1) -> {
                        prefsEditor.putBoolean("showTTSErrorDialog", false);
                        prefsEditor.apply();
                        dialogInterface.dismiss();
                    });

                    fixTextToSpeechError.show();
                }
            }
        });
    }

    /**
     * Plays the raw resource named by pressedString (lowercased). When no resource has that name,
     * it finds the matching entry in Content.getPhrases, takes the sound file name from that
     * entry's tag, and calls itself again with that name 250 ms later. When slow is true, playback
     * is set to half speed on API 23 and above.
     */
    public void findSoundFile(Context context, String pressedString, String staticEnglishWord, String sentence, boolean slow) {
        //search raw resources for a playable sound file

        if (!isCurrentlyPlaying) {
            // The first press claims the flag; the delayed post at the end of the method releases
            // it.
            isCurrentlyPlaying = true;
        } else {
            // A press while the flag is set is dropped, and this post clears the flag 500 ms later
            // so the next press after that plays.
            new Handler(Looper.getMainLooper()).postDelayed(() -> isCurrentlyPlaying = false, 500);
            return;
        }

        // getIdentifier returns 0 when no raw resource has the name, which selects the phrase
        // lookup below; "Heill" is looked up as the raw resource "heill".
        int resID = context.getResources().getIdentifier(pressedString.toLowerCase(), "raw", context.getPackageName());

        // we know there's no file associated, attempt to extract from master file (substring from master text)
        if (resID == 0) {

            // extract original sentence structure from getPhrases
            String[] sentenceFragments = Content.getPhrases.split("\\(break\\)");
            // Counts the fragments that are non-empty and do not match, starting from 1. A match
            // breaks out with the counter at most the fragment count, so after the loop it exceeds
            // the count only when every fragment was non-empty and none matched.
            int originalSentencePosition = 1;
            for (String sent : sentenceFragments) {
                if (!sent.isEmpty()) {
                    // Puts back the marker that split removed, so the fragment has the same form
                    // as the comparison string built below.
                    sent = "(break)" + sent;
                    // Removes each "{...}" tag together with the whitespace before it, so
                    // "(break)A (B) {x}" is compared as "(break)A (B)".
                    String originalSentence = sent.replaceAll("\\s*\\{[^}]*\\}", "");//no lang tags

                    // Case-insensitive match against the English text followed by the sentence in
                    // parentheses, for example "(break)Hello (Heil)".
                    if (originalSentence.equalsIgnoreCase("(break)" + staticEnglishWord + " (" + sentence + ")")) {
                        // The greedy ".* \{" removes everything up to the last " {", and the
                        // second pattern removes everything from the first "} " onwards: "(break)A
                        // (B) {sound_a} more" yields "sound_a".
                        String extractedFileName = sent.replaceAll(".* \\{", "").replaceAll("\\} .*", "");

                        currentSoundFileName = extractedFileName;

                        // Clears the debounce before the retry so that the recursive call is not
                        // dropped by the guard at the top.
                        isCurrentlyPlaying = false;

                        // Only a tag starting with "sound_" after a space names a sound file; any
                        // other entry gets the toast.
                        if (sent.contains(" {sound_")) {
                            // associated sound file with entry, find phrase file
                            new Handler(Looper.getMainLooper()).postDelayed(() -> findSoundFile(context, extractedFileName, staticEnglishWord, sentence, false), 250);
                        } else {
                            // no file associated, notify user
                            Toast.makeText(context, "Audio not yet supported, will be added when the next batch arrives", Toast.LENGTH_SHORT).show();
                        }

                        Log.d(TAG, "findSoundFile extractedFileName: " + extractedFileName);
                        break;
                    } else {
                        originalSentencePosition = originalSentencePosition + 1;
                    }
                }
            }

            // Reached with a count above the fragment total only when every fragment was non-empty
            // and none matched, as described at the counter.
            if (originalSentencePosition > sentenceFragments.length) {
                // no file associated, notify user
                Toast.makeText(context, "Audio not yet supported, will be added when the next batch arrives", Toast.LENGTH_SHORT).show();
            }
        } else {

            // release previous mediaPlayer to prevent overlap
            if (mediaPlayer != null) {
                // Frees the previous player's native resources; the static field is then
                // overwritten with the new player.
                mediaPlayer.release();
            }

            // MediaPlayer.create returns an already prepared player, so start() can follow
            // directly without waiting for an asynchronous prepare.
            mediaPlayer = MediaPlayer.create(context, resID);

            if (slow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {

                        // Create a PlaybackParams object and set the speed factor
                        PlaybackParams playbackParams = new PlaybackParams();
                        // Half speed. If setPlaybackParams throws, the exception is logged and
                        // playback starts at normal speed.
                        playbackParams.setSpeed(0.5f);

                        // Apply the PlaybackParams to the MediaPlayer
                        mediaPlayer.setPlaybackParams(playbackParams);
                        Log.d("PlaybackParams", "PlaybackParams set to 0.2x speed");
                    } catch (Exception e) {
                        Log.e("PlaybackParams", "Failed to set PlaybackParams", e);
                    }
                } else {
                    Toast.makeText(context, "Device does not support PlaybackParams", Toast.LENGTH_SHORT).show();
                }
            }
            // play sound file
            mediaPlayer.start();
        }

        // On the normal path the flag is cleared 500 ms after this call, so presses closer
        // together than that are ignored.
        new Handler(Looper.getMainLooper()).postDelayed(() -> isCurrentlyPlaying = false, 500);
    }

    public void showRemainingHeartsMenu(final Context context, String todoHint, final TextView remaining_hearts_textView) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);

        RelativeLayout text_only_scrollView = dialog.findViewById(R.id.text_only_scrollView);

        if (text_only_scrollView != null) {
            BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
            behavior.setPeekHeight(text_only_scrollView.getHeight());
        }

        dialog.setContentView(R.layout.activity_remaining_hearts_menu);

        // Every state change and every slide resets the sheet to expanded, so dragging cannot
        // collapse or hide it, and the back button is the way to close it.
        dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // keep the sheet expanded
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // keep the sheet expanded
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Opens fully expanded rather than at peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        // Lets the window resize when the soft keyboard appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageButton back_button_imageView = dialog.findViewById(R.id.back_button_imageView);
        back_button_imageView.setOnClickListener(view -> dialog.dismiss());

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        TextView refillHeartsTextView = dialog.findViewById(R.id.refillHeartsTextView);
        TextView addOneHeartTextView = dialog.findViewById(R.id.addOneHeartTextView);

        if (todoHint.equalsIgnoreCase("buy") || prefs.getInt("remainingHearts", 5) < 5) {
            refillHeartsTextView.setVisibility(View.VISIBLE);
            refillHeartsTextView.setOnClickListener(new RefillHeartsClickListener(prefs, prefsEditor, remaining_hearts_textView, dialog, context));

            addOneHeartTextView.setVisibility(View.VISIBLE);
            addOneHeartTextView.setOnClickListener(view -> {
                // One heart for 25 gems: 30 gems and 3 hearts become 4 hearts and 5 gems, while 24
                // gems only show the toast. No upper limit on hearts is applied here.
                if (prefs.getInt("totalGems", 0) >= 25) {

                    prefsEditor.putInt("remainingHearts", prefs.getInt("remainingHearts", 5) + 1);
                    prefsEditor.putInt("totalGems", prefs.getInt("totalGems", 0) - 25);
                    prefsEditor.apply();

                    // apply() updates the in-memory preferences at once, so reading the value back
                    // returns the new count even though the disk write happens asynchronously.
                    remaining_hearts_textView.setText(String.valueOf(prefs.getInt("remainingHearts", 5)));

                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Not enough gems", Toast.LENGTH_SHORT).show();
                }
            });
        }

        TextView currentHeartsTextView = dialog.findViewById(R.id.currentHeartsTextView);
        TextView getUnlimitedHeartsTextView = dialog.findViewById(R.id.getUnlimitedHeartsTextView);

        // With isUsingFree false, hearts are shown as unlimited and the action button only closes
        // the sheet.
        if (!MainActivity.isUsingFree) {
            getUnlimitedHeartsTextView.setText("CLOSE");
            getUnlimitedHeartsTextView.setOnClickListener(view -> dialog.dismiss());

            currentHeartsTextView.setText(Html.fromHtml("You have <b>UNLIMITED</b> hearts remaining"));
        } else {
            currentHeartsTextView.setText(Html.fromHtml("You have <b>" + prefs.getInt("remainingHearts", 5) + "</b> hearts remaining"));

            getUnlimitedHeartsTextView.setOnClickListener(view -> {
                // Stores showTimerAd as false, then opens LoadingAd and closes the sheet.
                prefsEditor.putBoolean("showTimerAd", false);
                prefsEditor.apply();
                context.startActivity(new Intent(context, LoadingAd.class));
                dialog.dismiss();
            });
        }

        // Keeps only the night-mode bits of uiMode; only the NO and YES cases recolour the bars,
        // and any other value leaves the colours the theme gave the window.
        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The getColor overload with a theme needs API 23. API 21–22 use the
                    // one-argument form, and below 21 the bar colours are not set.
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }

        vibrate(context);
        // Shown last, after all views are wired and the bars coloured.
        dialog.show();
    }

    // The hearts menu's refill: 100 gems refill the hearts to 5
    public static void remainingHeartsMenuClick(SharedPreferences prefs, SharedPreferences.Editor prefsEditor, TextView remaining_hearts_textView, BottomSheetDialog dialog, Context context, View view) {
        // Refill for 100 gems sets hearts to 5 whatever the count was: 120 gems and 2 hearts
        // become 5 hearts and 20 gems, while 99 gems only show the toast.
        if (prefs.getInt("totalGems", 0) >= 100) {

            prefsEditor.putInt("remainingHearts", 5);
            prefsEditor.putInt("totalGems", prefs.getInt("totalGems", 0) - 100);
            prefsEditor.apply();

            remaining_hearts_textView.setText(String.valueOf(prefs.getInt("remainingHearts", 5)));

            dialog.dismiss();
        } else {
            Toast.makeText(context, "Not enough gems", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the double-gems bottom sheet. Paid users can switch on isDoubleGems only during the
     * night window, and free users are sent to LoadingAd. When the sheet closes, a view in the
     * host activity is clicked so the activity can refresh its stats.
     */
    public void showDoubleGemsMenu(final Context context) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);

        RelativeLayout text_only_scrollView = dialog.findViewById(R.id.text_only_scrollView);

        if (text_only_scrollView != null) {
            BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
            behavior.setPeekHeight(text_only_scrollView.getHeight());
        }

        // Same expanded-and-pinned sheet setup as the hearts menu.
        dialog.setContentView(R.layout.activity_double_gems_menu);

        dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // keep the sheet expanded
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // keep the sheet expanded
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageButton back_button_imageView = dialog.findViewById(R.id.back_button_imageView);
        back_button_imageView.setOnClickListener(view -> dialog.dismiss());

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        TextView doubleGemsTextView = dialog.findViewById(R.id.getDoubleGemsTextView);

        // This layout reuses the id currentHeartsTextView for the gem count.
        TextView currentGemsTextView = dialog.findViewById(R.id.currentHeartsTextView);
        // The gem total is shortened by formatValue, so 1500 gems shows as "1.5K".
        currentGemsTextView.setText(Html.fromHtml("You have <b>" + formatValue(prefs.getInt("totalGems", 0)) + "</b> gems"));

        if (!MainActivity.isUsingFree) {
            // The night window is an hour of day of 22 or more, or 8 or less, which covers 22:00
            // to 08:59. If double gems are already on, only a close button is offered.
            if ((prefs.getBoolean("isDoubleGems", false) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22)
                    || (prefs.getBoolean("isDoubleGems", false) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 8)) {

                doubleGemsTextView.setText("CLOSE");

                doubleGemsTextView.setOnClickListener(view -> dialog.dismiss());

            } else if ((!prefs.getBoolean("isDoubleGems", false) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22)
                    || (!prefs.getBoolean("isDoubleGems", false) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 8)) {

                // Inside the window with the flag off: the button stores isDoubleGems as true. At
                // 23:00 this is offered, and at 14:00 the last branch applies instead.
                doubleGemsTextView.setText("GET DOUBLE GEMS");

                doubleGemsTextView.setOnClickListener(view -> {
                    prefsEditor.putBoolean("isDoubleGems", true);
                    prefsEditor.apply();
                    Toast.makeText(context, "You now earn x2 gems until 8am", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                });

            } else {
                // Outside the window, the sheet only closes, whatever the flag says.
                doubleGemsTextView.setText("CLOSE");
                doubleGemsTextView.setOnClickListener(view -> dialog.dismiss());
            }

        } else {
            // Free users are always offered the button, which sends them to LoadingAd instead of
            // setting isDoubleGems here.
            doubleGemsTextView.setText("GET DOUBLE GEMS");
            doubleGemsTextView.setOnClickListener(view -> {
                prefsEditor.putBoolean("showTimerAd", false);
                prefsEditor.apply();
                context.startActivity(new Intent(context, LoadingAd.class));
                dialog.dismiss();
            });
        }

        // The context must be an Activity, or the cast throws, and its layout must contain
        // mainViewDudRefreshStats, because the dismiss listener clicks that view without a null
        // check. The click runs the host's own listener for that view after the sheet closes.
        View dudRefreshView = ((Activity) context).findViewById(R.id.mainViewDudRefreshStats);

        dialog.setOnDismissListener(dialogInterface -> dudRefreshView.performClick());

        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }

        vibrate(context);
        dialog.show();
    }

    /**
     * Returns score as a percentage of maxScore, limited to the range 0 to 100: 7 of 8 gives 87.5,
     * 10 of 8 gives 100, and 3 of -4 (which would be -75) gives 0. A maxScore of 0 throws
     * IllegalArgumentException.
     */
    public static double calculateAccuracy(int score, int maxScore) {
        // Check if maxScore is zero to avoid division by zero
        if (maxScore == 0) {
            throw new IllegalArgumentException("Max score cannot be zero.");
        }

        // Calculate accuracy as a percentage
        double accuracy = ((double) score / maxScore) * 100;

        // Ensure the accuracy is within bounds
        return Math.min(100, Math.max(0, accuracy));
    }

    /**
     * Shortens counts for display with one decimal: 999 gives "999", 1500 gives "1.5K", 2345678
     * gives "2.3M". The default locale chooses the decimal separator, so some locales show "1,5K".
     */
    public static String formatValue(int value) {
        if (value < 1000) {
            return String.valueOf(value);
        } else if (value < 1_000_000) {
            return String.format(Locale.getDefault(), "%.1fK", value / 1_000.0);
        } else {
            return String.format(Locale.getDefault(), "%.1fM", value / 1_000_000.0);
        }
    }

    /**
     * Formats only the date part in the default locale's SHORT style, which is numeric and in the
     * local day, month and year order.
     */
    public static String formatDateToString(Date date) {
        // Use a DateFormat for short format
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        return dateFormat.format(date);
    }

    public void highlightView(final Context context, String toDo, final View view) {
        // Make the overlay view

        final SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();

        // The activity's content frame; the overlay is added to it last, so it draws above the
        // existing layout.
        final ViewGroup parent = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(context);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackground(new ColorDrawable(Color.parseColor("#80000000")));

        final Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Turns window coordinates into coordinates inside the content frame: a view at (300, 900)
        // in a frame whose top-left is at (0, 80) gives x 300 and y 820.
        final int x = outRect.left - location[0];
        final int y = outRect.top - location[1];
        final int w = outRect.width();
        final int h = outRect.height();

        if (toDo.equalsIgnoreCase("TTS")) {

            ImageView newView = new ImageView(context);
            newView.setScaleType(((ImageView) view).getScaleType());
            newView.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            // The copy is twice the original's size.
            newView.setLayoutParams(new FrameLayout.LayoutParams(view.getWidth() * 2, view.getHeight() * 2));

            newView.setClickable(false);
            newView.setFocusable(false);

            // Shifted left by half the original's height: for a 48-pixel icon at x 300, a 96×96
            // copy is placed at x 276.
            newView.setX(x - view.getHeight() / 2);
            newView.setY(y);

            newView.setImageResource(R.drawable.round_volume_up_black_48dp);

            ColorStateList newColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                newView.setImageTintList(newColor);
            }

            newView.setBackgroundResource(R.drawable.highlighted_view_background);

            overlay.addView(newView);

            // A tap records the TTS tutorial as shown, removes the overlay, and then starts the
            // keyboard tutorial unless hasShownTutorialManualInput is already true.
            overlay.setOnClickListener(view1 -> {
                // Remove the overlay view
                prefsEditor.putBoolean("hasShownTutorialTTS", true);
                prefsEditor.apply();

                parent.removeView(overlay);

                if (!prefs.getBoolean("hasShownTutorialManualInput", false)) {
                    // Needs playKeyboardImageButton to be present in the activity as an ImageView,
                    // because the manualInput branch casts it.
                    highlightView(context, "manualInput", ((Activity) context).findViewById(R.id.playKeyboardImageButton));
                }
            });

            Toast.makeText(context, "Click on the speaker icon to listen, Learn Old Norse uses IPA sounds to reconstruct what the language actually sounded like", Toast.LENGTH_LONG).show();
        } else if (toDo.equalsIgnoreCase("manualInput")) {
            ImageView newView = new ImageView(context);
            newView.setScaleType(((ImageView) view).getScaleType());
            newView.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            newView.setLayoutParams(new FrameLayout.LayoutParams(view.getWidth() * 2, view.getHeight() * 2));

            newView.setClickable(false);
            newView.setFocusable(false);

            // Shifted left by its width and up by its height: a 48×48 view at (200, 600) gives a
            // 96×96 copy at (152, 552).
            newView.setX(x - view.getWidth());
            newView.setY(y - view.getHeight());

            newView.setImageResource(R.drawable.round_keyboard_white_48dp);

            ColorStateList newColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                newView.setImageTintList(newColor);
            }

            newView.setBackgroundResource(R.drawable.squircle_black_background);

            overlay.addView(newView);

            overlay.setOnClickListener(view1 -> {
                // Remove the overlay view
                prefsEditor.putBoolean("hasShownTutorialManualInput", true);
                prefsEditor.apply();

                parent.removeView(overlay);
            });

            Toast.makeText(context, "Click on the keyboard icon to manually enter answers", Toast.LENGTH_LONG).show();
        } else {

            TextView newView = new TextView(context);
            newView.setTextColor(ContextCompat.getColor(context, R.color.black));
            // getTextSize returns pixels and setTextSize(float) takes sp, so dividing by
            // scaledDensity keeps the size: 42 px at a density of 2.625 gives 16 sp.
            newView.setTextSize(((TextView) view).getTextSize() / context.getResources().getDisplayMetrics().scaledDensity);
            newView.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            // Same size and position as the original, so the copy sits exactly over it.
            newView.setLayoutParams(new FrameLayout.LayoutParams(w, h));

            newView.setClickable(false);
            newView.setFocusable(false);

            newView.setX(x);
            newView.setY(y);

            newView.setBackgroundResource(R.drawable.highlighted_view_background);

            SpannableString content = new SpannableString(((TextView) view).getText().toString());
            String[] words = ((TextView) view).getText().toString().split("\\s+");

            // Apply an underline to each word
            int start = 0;
            for (String word : words) {
                // Searching from the end of the previous word gives repeated words their own
                // spans: in "to be to" the underlines cover 0–2, 3–5 and 6–8.
                int wordStart = ((TextView) view).getText().toString().indexOf(word, start);
                int wordEnd = wordStart + word.length();
                start = wordEnd;

                // Text that begins with whitespace splits into an empty first word; indexOf of an
                // empty string returns the start position, and this check skips it.
                if (!word.trim().isEmpty()) {
                    // Apply underline to the word
                    content.setSpan(new UnderlineSpan(), wordStart, wordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Set the modified text to the TextView
            newView.setText(content);

            newView.setTypeface(Typeface.SERIF);
            // Applies the bold style to the serif face set on the line before.
            newView.setTypeface(newView.getTypeface(), Typeface.BOLD);

            overlay.addView(newView);

            overlay.setOnClickListener(view1 -> {
                // Remove the overlay view
                prefsEditor.putBoolean("hasShownTutorial", true);
                prefsEditor.apply();

                parent.removeView(overlay);
            });

            Toast.makeText(context, "Click on any word to learn more", Toast.LENGTH_LONG).show();
        }

        // The overlay is added only after its child and click listener are in place.
        parent.addView(overlay);
    }

    /**
     * Opens a full-screen dialog with a WebView, on the word's Old Norse Wiktionary entry or on
     * one of a few accepted URLs passed in selectedWord. Links to other pages go to an external
     * app. The dialog has a menu with an open-in-browser option, and when the back button closes
     * it while Google Translate is shown, the target language is saved as translateTo.
     */
    public void showWordSelectedMenu(final Context context, String selectedWord, ProgressBar progressBar) {
        final Dialog dialog = new Dialog(context, R.style.AppBottomSheetDialogTheme);

        RelativeLayout text_only_scrollView = dialog.findViewById(R.id.text_only_scrollView);

        // requestWindowFeature has to come before setContentView, because the platform throws if
        // content is already set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.activity_word_selected_menu);

        // Create a WindowManager.LayoutParams with the desired values
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the window's current attributes and makes them full screen; they are applied
        // after show() at the end of the method.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        WebView webView = dialog.findViewById(R.id.wordSelectedWebView);

        ImageButton back_button_imageView = dialog.findViewById(R.id.back_button_imageView);
        back_button_imageView.setOnClickListener(view -> {

            // On back button pressed store url in preferences so we can load the correct url next time reader is opened

            if (!webView.getUrl().isEmpty() && webView.getUrl().startsWith("https://translate.google.com/") && webView.getUrl().contains("&tl=") && webView.getUrl().contains("&text=")) {
                // get language string between &tl= and &text=

                SharedPreferences.Editor prefsEditor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();

                // Removes everything through "&tl=": ".../#view=home&tl=de&text=hallo" becomes
                // "de&text=hallo".
                String str = webView.getUrl().replaceAll("https://translate.google.com/.*&tl=", "");

                // Removes "&text=" through the final character, which is quoted so that regex
                // symbols count as plain text: "de&text=hallo" leaves "de" as the stored language.
                prefsEditor.putString("translateTo", str.replaceAll("&text=.*" + Pattern.quote(String.valueOf(str.charAt(str.length() - 1))), ""));
                prefsEditor.apply();
            }

            dialog.dismiss();
        });

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // The cache is tried before the network unless the check below reports a connection.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(true);

        AtomicBoolean isConnectedToInternet = new AtomicBoolean(false);

        NetworkUtils.isInternetAvailable(context, isInternetAvailableResult -> isConnectedToInternet.set(isInternetAvailableResult));

        // Reads whatever the callback has set by the time of this line; if it has not run yet, the
        // flag is still false and cache-first loading stays in place.
        if (isConnectedToInternet.get()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        TextView textViewSentence = dialog.findViewById(R.id.wordSelectEnglishSentenceTextView);
        ProgressBar progressBarWebViewLoading = dialog.findViewById(R.id.webViewLoadingProgressBar);

        // Wiktionary page for the lowercased word, opened at its Old Norse section.
        String foundURL = "https://en.m.wiktionary.org/wiki/" + selectedWord.toLowerCase() + "#Old_Norse";

        // These grammar, morphology, orthography, Younger Futhark and Translate addresses are
        // loaded exactly as passed. Two must match exactly, ignoring case, and three only by
        // prefix.
        if ((selectedWord.equalsIgnoreCase("https://en.m.wikipedia.org/wiki/Old_Norse#Grammar") || selectedWord.startsWith("https://translate.google.com/") || selectedWord.startsWith("https://en.m.wikipedia.org/wiki/Old_Norse_morphology")
                || selectedWord.startsWith("https://en.m.wikipedia.org/wiki/Old_Norse_orthography")) || selectedWord.equalsIgnoreCase("https://en.m.wikipedia.org/wiki/Younger_Futhark")) {
            foundURL = selectedWord;
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link whose lowercased URL contains none of the three markers opens in another
                // app, and returning true stops the WebView from loading it: a link to
                // ".../wiki/Horse" leaves, while ".../wiki/hestr#Old_Norse" stays.
                if (!url.toLowerCase().contains("old_norse") && !url.toLowerCase().contains("younger_futhark") && !url.toLowerCase().contains("https://translate.google.com/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Check if dark mode is active
                if (MainActivity.isDarkMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String javascript = "(function() {" +
                            "    var elements = document.querySelectorAll('*');" +
                            "    for (var i = 0; i < elements.length; i++) {" +
                            "        var element = elements[i];" +
                            "        element.style.backgroundColor = 'black';" +
                            "        element.style.color = 'white';" +
                            "    }" +
                            "})();";

                    webView.evaluateJavascript(javascript, null);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //add progressbar update
                progressBarWebViewLoading.setProgress(newProgress);

                // The bar is emptied once loading passes 90, so it does not stay full over a page
                // that has loaded.
                if (newProgress >= 90) {
                    progressBarWebViewLoading.setProgress(0);
                }
                // Shows the current URL in the header text view on each progress update.
                textViewSentence.setText(view.getUrl().toString());
            }
        });

        webView.loadUrl(foundURL);

        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dialogInterface.dismiss();
                }
            }
            return true;
        });

        // A second connection check: when offline, free users have the dialog closed after 25 ms,
        // and every user sees the toast.
        NetworkUtils.isInternetAvailable(context, isAvailable -> {

            if (!isAvailable) {
                if (MainActivity.isUsingFree) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> dialog.dismiss(), 25);
                }
                Toast.makeText(context, "Failed to load URL, please check your internet connection and try again, app may not work correctly if you are using a VPN", Toast.LENGTH_SHORT).show();
            }
        });

        // Hidden options menu
        final CardView menuCard = dialog.findViewById(R.id.generic_reader_menu_cardView);
        final View menuBackground = dialog.findViewById(R.id.generic_reader_menu_background_view);

        // Tapping the dim background hides both the menu card and the background.
        menuBackground.setOnClickListener(view -> {
            //move card down-wards
            menuCard.clearAnimation();
            menuBackground.clearAnimation();
            menuCard.setVisibility(View.GONE);
            menuBackground.setVisibility(View.GONE);
        });

        final ImageButton generic_reader_bottom_bar_menu_button = dialog.findViewById(R.id.generic_reader_bottom_bar_menu_button);
        // The menu button shows the card with a vibration, or hides it by delegating to the
        // background's click handler.
        generic_reader_bottom_bar_menu_button.setOnClickListener(view -> {

            if (menuCard.getVisibility() == View.GONE) {
                menuCard.setVisibility(View.VISIBLE);
                menuBackground.setVisibility(View.VISIBLE);

                vibrate(context);
            } else {
                //move card down-wards
                menuCard.clearAnimation();
                menuBackground.clearAnimation();
                menuBackground.performClick();
            }
        });

        final TextView webViewToolbarMenuTextViewOpenInBrowser = dialog.findViewById(R.id.webViewToolbarMenuTextViewOpenInBrowser);
        webViewToolbarMenuTextViewOpenInBrowser.setOnClickListener(view -> {
            // Closes the dialog, then hands the page the WebView currently shows to an external
            // viewer.
            dialog.dismiss();
            // Create an intent with ACTION_VIEW and a URI of the web page
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            // Start the activity
            context.startActivity(intent);
        });

        // Back on key-up is handled in order: an open menu is closed first, then the WebView's
        // history goes back a page, and when no history is left the dialog closes. Back key-down
        // and every other key return false and are passed on.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (menuCard.getVisibility() == View.VISIBLE) {
                    menuBackground.performClick();
                    return true;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    dialog.dismiss();
                    return true;
                }
            }
            return false;
        });

        // Colours the bars from the app's isDarkMode flag, not from the system night-mode
        // configuration used by the other dialogs.
        if (MainActivity.isDarkMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
            }
        }

        vibrate(context);

        dialog.show();
        // Applies the full-screen attributes built at the start of the method.
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows a rating sheet. A user rating above 2 opens the store listing, and 2 or below opens an
     * email chooser with a prefilled feedback message.
     */
    public void showRatingDialog(final Context context) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);

        NestedScrollView chat_options_scrollView = dialog.findViewById(R.id.chat_options_scrollView);

        if (chat_options_scrollView != null) {
            BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
            behavior.setPeekHeight(chat_options_scrollView.getHeight());
        }

        dialog.setContentView(R.layout.activity_rate_dialog);

        // Opens expanded, but no callback holds it there, so unlike the hearts and gems sheets it
        // can be dragged.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        ImageButton back_button_imageView = dialog.findViewById(R.id.back_button_imageView);
        back_button_imageView.setOnClickListener(view -> dialog.dismiss());

        RatingBar chat_options_rate_ratingBar = dialog.findViewById(R.id.chat_options_rate_ratingBar);
        chat_options_rate_ratingBar.setOnRatingBarChangeListener((ratingBar, v, b) -> {
            // Only changes made by the user (b true) are acted on. A rating of 2.5 or 3 goes to
            // the store, and 2 or less goes to email.
            if (b) {
                if (v > 2) {
                    final String appPackageName = context.getPackageName();
                    try {
                        // The market scheme is handled by an installed store app; when no app
                        // handles it, ActivityNotFoundException leads to the web listing instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});

                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");

                    // The body ends with the app's version name from BuildConfig.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Feedback is important for improving products, any and all constructive feedback is welcome. Please avoid sending any personal information and keep all feedback app related, if you are reporting an issue please describe in as much detail as possible, thank you.\n\nFeedback/Issue:\n\nDevice info (optional non-identifiable device specs/information):\n\nVersion:\n" + BuildConfig.VERSION_NAME
                    );
                    // With the mailto selector, the chooser lists only apps that handle email,
                    // while the ACTION_SEND intent still carries the recipient, subject and body.
                    emailIntent.setSelector(intent);

                    context.startActivity(Intent.createChooser(emailIntent, "EMAIL"));
                }
            }
        });

        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }

        vibrate(context);

        dialog.show();
    }

    /**
     * Always goes to the Translate website; no installed translator app is looked up on this path.
     */
    public static void openDefaultTranslator(Context context, String text) {
        // Open Google Translate in the browser
        openTranslatorWebsite(context, text);
    }

    /**
     * Builds an explicit ACTION_SEND intent for an installed translator. The flag 0 asks for all
     * matching activities, the first known translator in the returned order is chosen, and null is
     * returned when none matches.
     */
    private static Intent createTranslatorIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> reInfoList = packageManager.queryIntentActivities(intent, 0);

        // Iterate through the list of apps to find a default translation app
        for (ResolveInfo info : reInfoList) {
            String packageName = info.activityInfo.packageName;

            // Check if the package is a known translation app
            if (isKnownTranslator(packageName)) {
                Intent defaultIntent = new Intent(Intent.ACTION_SEND);
                defaultIntent.setClassName(packageName, info.activityInfo.name);
                defaultIntent.putExtra(Intent.EXTRA_TEXT, text);
                return defaultIntent;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive comparison with two package names.
     */
    private static boolean isKnownTranslator(String packageName) {
        // List of known translation app package names
        return packageName.equals("com.google.android.apps.translate") ||
                packageName.equals("com.microsoft.translator");
    }

    private static void openTranslatorWebsite(Context context, String text) {
        // Open Google Translate in the browser with the provided text
        String translateUrl = "https://translate.google.com/#view=home&op=translate&sl=auto&tl=en&text=" + Uri.encode(text);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(translateUrl));
        // No chooser is shown, and the call is not wrapped in a try, so if no app can view the URL
        // the ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }
}
