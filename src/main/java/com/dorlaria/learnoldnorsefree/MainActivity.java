/*
 * Builds the home screen of a language-learning app. The stored light or dark choice is applied
 * before the layout is inflated. Each home control is then wired to a dialog, a bottom sheet,
 * another activity or an external intent, and progress counters are refreshed from the "prefs"
 * SharedPreferences file. State lives mostly in those preferences (hearts, gems, daily goal,
 * streak dates, mistakes, history, favourites), plus a few public static flags such as getContent,
 * which each course launcher fills with '(break)'-separated content just before starting
 * LoadingScreen. updateStats is the central refresh that onResume and many buttons call, and it in
 * turn runs updateLanguage and updateDailyStreak. Features gated on isUsingFree instead store
 * showTimerAd as false and open LoadingAd for free users.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * The same preferences file backs every counter and flag shown on this screen; all reads here
     * go through this field.
     */
    SharedPreferences sharedPreferences;
    /**
     * A single editor obtained once and reused by every handler. Puts on it stay pending until the
     * next apply() on this same editor, so a put without its own apply, such as the launch counter
     * or the isUsingFree copy in onCreate, is written by whichever apply runs next. At the latest
     * that is the one at the end of updateStats, which onResume always calls.
     */
    SharedPreferences.Editor editor;
    /**
     * isNotificationsSet holds the build's version code as text once notification scheduling has
     * run. englishEmoji keeps the English flag that updateLanguage last displayed so the language
     * menu can append it to its English option; it is empty until an English preference is seen.
     */
    String isNotificationsSet = "", englishEmoji = "";
    /**
     * isLosingStreak is recomputed by updateDailyStreak and is true while today's date is missing
     * from the stored streak dates; the bolt button only reads it, after calling updateStats.
     * isPlusSwitchDialogShown stops onResume from stacking a second copy of the switch-app dialog
     * and is cleared when that dialog is dismissed.
     */
    boolean isLosingStreak = false, isPlusSwitchDialogShown = false;
    /**
     * Backing list and adapter for the history and favourites sheet. showHistoryMenu replaces all
     * three on each opening, and its click listener reads and edits mGenericList by adapter
     * position, so the list and adapter must stay in step.
     */
    PlayAdapter mGenericAdapter;
    ArrayList<PlayAdapterItem> mGenericList;
    RecyclerView mRecyclerViewGods;
    /**
     * Helper for vibration, sound lookup and shared menus. It is assigned in onCreate, so every
     * handler and the delayed word-of-the-day code rely on onCreate having run first.
     */
    Tools tools;
    /**
     * Content for the next course. Each launcher assigns it immediately before starting
     * LoadingScreen, as a string of entries separated by '(break)'. Because it is static, it
     * outlives this activity instance and holds whatever was assigned last.
     */
    public static String getContent = "";
    /**
     * Static state visible to other classes. isDarkMode comes from the configuration in onCreate,
     * not from the stored choice. isUsingFree gates the extra features and is copied into
     * preferences in onCreate. isOldNorseNames is set by the names button and reset with
     * isDictionary in onResume. isPersonalizedCourse is set by each course launcher.
     * isShowingHistory is true while the history sheet is open.
     */
    public static boolean isShowingHistory = false, isUsingFree = true, isPersonalizedCourse = false, isOldNorseNames = false, isDictionary = false, isDarkMode;

    /**
     * Applies the stored light or dark choice before super.onCreate and setContentView so the
     * activity is built under that mode. It then binds every home-screen control, runs the
     * launch-count prompts, and starts the delayed word and weekday loaders. Last, it handles
     * notification permissions and scheduling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are needed this early because the stored 'backgroundColor' decides the night
        // mode before the activity is created; the same file is fetched again after
        // super.onCreate.
        sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        String backgroundColor = sharedPreferences.getString("backgroundColor","");
        // Masking uiMode keeps only the night bits, leaving one of the YES, NO or UNDEFINED
        // constants that the switch compares.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // 'Dark' is the only value that requests dark. Any other value, including the empty
        // default on a first run or 'Light', takes the light branch. The mode is changed only when
        // the current configuration disagrees: stored 'Dark' with the system in light mode sets
        // MODE_NIGHT_YES, while stored 'Dark' with the system already dark only logs.
        if (backgroundColor.equals("Dark")) {
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES: {
                    Log.d(TAG, "onCreate: dark mode set");
                    break;
                }
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                default: {
                    // After these two calls the effective default is MODE_NIGHT_YES, since the
                    // later call replaces the earlier one.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
            }
        } else {
            // Light branch: a configuration that is already light is left alone, while undefined
            // or dark is forced to MODE_NIGHT_NO. With nothing stored, the app therefore starts
            // light even on a dark system.
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_NO: {
                    Log.d(TAG, "onCreate: light mode set");
                    break;
                }
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                case Configuration.UI_MODE_NIGHT_YES:
                default: {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        }

        // Called only after the night mode is set, so the delegate applies that mode while this
        // activity is created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences = getSharedPreferences("prefs",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        tools = new Tools();
        // Binds the course-start, practice and personalized-course buttons. It looks views up in
        // the inflated layout, so it must follow setContentView.
        getMainList();

        View gradientView = findViewById(R.id.activityMainViewGradient);
        // Re-read after the delegate has applied the mode, so isDarkMode reflects the
        // configuration actually in use. UNDEFINED is treated as light, and the light gradient is
        // turned 180 degrees.
        int nightModeFlags2 = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags2){
            case Configuration.UI_MODE_NIGHT_YES:
                isDarkMode = true;
                gradientView.setBackgroundResource(R.drawable.gradient_black);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            case Configuration.UI_MODE_NIGHT_NO:
            default:
                isDarkMode = false;
                gradientView.setBackgroundResource(R.drawable.gradient_white);
                gradientView.setRotation(180);
                break;
        }

        // Opens the system notification settings for this app. The package is supplied both as the
        // plain 'app_package' and 'app_uid' extras and as Settings.EXTRA_APP_PACKAGE.
        ImageButton notificationsButton = findViewById(R.id.activity_main_notifications_imageButton);
        notificationsButton.setOnClickListener(onClick -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        });
        ImageButton heartsButton = findViewById(R.id.main_hearts_imageButton);
        TextView heartsTextView = findViewById(R.id.main_hearts_textView);
        // Unlock card: like every locked feature below, it records showTimerAd as false and opens
        // LoadingAd. The card is made visible only for free users further down.
        CardView cardView = findViewById(R.id.mainHomePageCardViewUnlocker);
        cardView.setOnClickListener(onClick -> {
            editor.putBoolean("showTimerAd", false);
            editor.apply();
            Intent intent = new Intent(this, LoadingAd.class);
            startActivity(intent);
        });
        // updateStats runs first so the hearts count the menu works with is freshly read from
        // preferences.
        heartsButton.setOnClickListener(onClick -> {
            updateStats();
            tools.showRemainingHeartsMenu(this, "", heartsTextView);
        });
        TextView changeGoalTextView = findViewById(R.id.changeDailyGoalTextView);
        changeGoalTextView.setOnClickListener(onClick ->{
            showDailyGoalSelectMenu(this, "goals");
        });
        TextView changeLessonsTextView = findViewById(R.id.changeLessonsTextView);
        // Lessons per course can be changed only when isUsingFree is false; free users are sent to
        // LoadingAd instead.
        changeLessonsTextView.setOnClickListener(onClick -> {
            if (!isUsingFree) {
                showDailyGoalSelectMenu(this, "lessons");
            } else {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(this, LoadingAd.class);
                startActivity(intent);
            }
        });
        TextView changeDifficultyTextView = findViewById(R.id.changeLessonsDifficultyTextView);
        changeDifficultyTextView.setOnClickListener(onClick -> {
            showDifficultyMenu(this);
        });
        // An empty second argument opens the discovered-phrases history; the favourites button
        // passes 'favourites' instead.
        TextView historyTextView = findViewById(R.id.playAppCompatButtonHistory);
        historyTextView.setOnClickListener(onClick -> {
            showHistoryMenu(this, "");
        });
        TextView grammarTextView = findViewById(R.id.playAppCompatButtonGrammar);
        // The reference buttons open a web page by handing its URL to showWordSelectedMenu, which
        // elsewhere in this class receives a word.
        grammarTextView.setOnClickListener(onClick -> {
            String url = "https://en.m.wikipedia.org/wiki/Old_Norse#Grammar";
            tools.showWordSelectedMenu(this,url,null);
        });
        TextView morphologyTextView = findViewById(R.id.playAppCompatButtonMorphology);
        morphologyTextView.setOnClickListener(onClick -> {
            String url = "https://en.m.wikipedia.org/wiki/Old_Norse_morphology";
            tools.showWordSelectedMenu(this,url,null);
        });
        TextView orthographyTextView = findViewById(R.id.playAppCompatButtonOrthography);
        orthographyTextView.setOnClickListener(onClick -> {
            String url = "https://en.m.wikipedia.org/wiki/Old_Norse_orthography";
            tools.showWordSelectedMenu(this,url,null);
        });
        TextView moreTextView = findViewById(R.id.playAppCompatButtonMore);
        moreTextView.setOnClickListener(onClick -> {
            // Dialog with two community links: the positive button opens the resources channel and
            // the negative one the invite page.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("MORE");
            builder.setMessage("Easily find Old Norse dictionaries, pronunciations, literature, and more from a precompiled list of sources/links on Discord. Click the invite button below if you need a link to join.");
            builder.setPositiveButton("OPEN", (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/channels/resources"));
                startActivity(intent);
            });
            builder.setNegativeButton("INVITE", (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/invite"));
                startActivity(intent);
            });
            builder.show();
        });
        LinearLayout gemsButton = findViewById(R.id.main_gems_imageButton);
        gemsButton.setOnClickListener(onClick -> {
            // Refreshing first also updates the gem badge, which updateStats turns yellow or gray
            // depending on the double-gems flag and the hour.
            updateStats();
            tools.showDoubleGemsMenu(this);
        });
        LinearLayout boltButton = findViewById(R.id.main_bolt_imageButton);
        // updateStats runs first because it calls updateDailyStreak, which recomputes
        // isLosingStreak from today's date before the toast is chosen.
        boltButton.setOnClickListener(onClick -> {
            updateStats();
            if (isLosingStreak) {
                Toast.makeText(this, "Complete your daily goal to keep your streak going!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "You have completed your daily goal, good job!", Toast.LENGTH_SHORT).show();
            }
        });
        // Spinner that the offline button shows for one second.
        ProgressBar progressBar = findViewById(R.id.spinningProgressBar);

        ImageButton darkModeButton = findViewById(R.id.toggleDarkModeImageButton);
        TextView huginn = findViewById(R.id.mainHuginnTextView);
        huginn.setOnClickListener(onClick -> {
            Intent intent = new Intent(this, Huginn.class);
            startActivity(intent);
        });
        TextView oldNorseNamesTextView = findViewById(R.id.playAppCompatButtonOldNorseNames);
        // When unlocked, isOldNorseNames is set before DictionaryActivity starts; onResume clears
        // it again when this screen returns.
        oldNorseNamesTextView.setOnClickListener(onClick -> {
            if (!isUsingFree) {
                isOldNorseNames = true;
                tools.vibrate(this);
                Intent intent = new Intent(this, DictionaryActivity.class);
                startActivity(intent);
            } else {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(this, LoadingAd.class);
                startActivity(intent);
            }
        });
        AppCompatButton dictionaryAppCompatButton = findViewById(R.id.main_dictionary_appCompatButton);
        // Free users are sent to LoadingAd; others open DictionaryActivity without setting
        // isOldNorseNames, and a toast notes that the dictionary is incomplete.
        dictionaryAppCompatButton.setOnClickListener(onClick -> {
            if (!isUsingFree) {
                tools.vibrate(this);
                Intent intent = new Intent(this, DictionaryActivity.class);
                startActivity(intent);
                Toast.makeText(this, "Dictionary is still an early work in progress and will NOT show everything that can be found in courses",Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(this, LoadingAd.class);
                startActivity(intent);
            }
        });
        // The icon depends on both the mode in use and the stored choice. Night icons are used
        // when the configuration is dark and light icons otherwise; each is white when 'Dark' is
        // stored and black when it is not.
        if(isDarkMode){
            if(backgroundColor.equals("Dark")){
                darkModeButton.setImageResource(R.drawable.round_mode_night_white_48dp);
            } else {
                darkModeButton.setImageResource(R.drawable.round_mode_night_black_48dp);
            }
        } else {
            if(backgroundColor.equals("Dark")){
                darkModeButton.setImageResource(R.drawable.round_light_mode_white_48dp);
            } else {
                darkModeButton.setImageResource(R.drawable.round_light_mode_black_48dp);
            }
        }
        // Toggles by inverting the mode in use, not the stored string. It stores the opposite
        // choice and sets the matching default night mode. recreate() then rebuilds the activity
        // so onCreate reads the new 'backgroundColor'. Each recreate also runs onCreate again,
        // including its launch counter.
        darkModeButton.setOnClickListener(onClick -> {
            if (!isDarkMode) {
                editor.putString("backgroundColor","Dark");
                editor.apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                editor.putString("backgroundColor","Light");
                editor.apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            tools.vibrate(this);
            recreate();
        });
        ImageButton imageButton = findViewById(R.id.downloadOfflineMainImageButton);
        ImageButton favouritesImageButton = findViewById(R.id.favouritesImageButton);
        ImageButton collectionsImageButton = findViewById(R.id.collectionsImageButton);
        // Free users see locked features at half opacity plus the unlock card. Otherwise the
        // hearts button shows an infinity icon on a purple background, the heart count is hidden
        // and the card is removed.
        if (isUsingFree) {
            imageButton.setAlpha(0.5f);
            dictionaryAppCompatButton.setAlpha(0.5f);
            oldNorseNamesTextView.setAlpha(0.5f);
            favouritesImageButton.setAlpha(0.5f);
            collectionsImageButton.setAlpha(0.5f);
            changeLessonsTextView.setAlpha(0.5f);
            cardView.setVisibility(View.VISIBLE);
        } else {
            heartsButton.setImageResource(R.drawable.round_all_inclusive_white_48dp);
            heartsButton.setBackgroundResource(R.drawable.gradient_purple);
            heartsButton.setPadding(12,12,12,12);
            heartsTextView.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        }
        // When unlocked, shows the spinner, then after 1000 ms shows a toast that courses are
        // ready and hides the spinner again.
        imageButton.setOnClickListener(onClick -> {
            if (!isUsingFree) {
                tools.vibrate(this);
                progressBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    Toast.makeText(this, "Your courses are ready to be used offline",Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }, 1000);
            } else {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(this, LoadingAd.class);
                startActivity(intent);
            }
        });
        // Favourites open only if the stored favourites string is non-empty; an empty string gets
        // a toast instead.
        favouritesImageButton.setOnClickListener(onClick -> {
            if (!isUsingFree) {
                if (!sharedPreferences.getString("favourites","").isEmpty()){
                    showHistoryMenu(this, "favourites");
                } else {
                    Toast.makeText(this, "Add some favourites and try again",Toast.LENGTH_SHORT).show();
                }
            } else {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(this, LoadingAd.class);
                startActivity(intent);
            }
        });
        collectionsImageButton.setOnClickListener(onClick -> {
            if (!isUsingFree) {
                showCollectionsMenu(this);
            } else {
                editor.putBoolean("showTimerAd", false);
                editor.apply();
                Intent intent = new Intent(this, LoadingAd.class);
                startActivity(intent);
            }
        });
        ImageButton settingsButton = findViewById(R.id.activity_main_settings_imageButton);
        settingsButton.setOnClickListener(onClick -> {
            showSettingsMenu(this);
        });

        // The double-gems offer appears by itself when it is not already active and the hour of
        // day is 22 or later, or 8 or earlier, that is from 22:00 through 08:59. At 08:30 the hour
        // is 8 and it shows; at 09:00 it does not. updateStats uses the same window to keep or
        // clear the flag.
        if ((!sharedPreferences.getBoolean("isDoubleGems",false) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22) || (!sharedPreferences.getBoolean("isDoubleGems",false) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 8)) {
            tools.showDoubleGemsMenu(this);
        }
        View refreshDudStatsView = findViewById(R.id.mainViewDudRefreshStats);
        refreshDudStatsView.setOnClickListener(onClick -> {
            updateStats();
        });
        // appStartCounter is read before this run's increment, so it counts earlier onCreate runs,
        // recreate() included. Once it exceeds 5, meaning the seventh run, the rating dialog shows
        // and isRatingDialogShown blocks that branch from then on. After that, only a count of
        // exactly 10 shows it again.
        if (sharedPreferences.getInt("appStartCounter",0) > 5 && !sharedPreferences.getBoolean("isRatingDialogShown",false)) {
            editor.putBoolean("isRatingDialogShown",true);
            editor.apply();
            tools.showRatingDialog(this);
        } else if (sharedPreferences.getInt("appStartCounter",0) == 10) {
            tools.showRatingDialog(this);
        }
        // Huginn opens by itself once, on the first run whose earlier count exceeds 2 (the fourth
        // run), guarded by hasHuginnShown.
        if (sharedPreferences.getInt("appStartCounter",0) > 2 && !sharedPreferences.getBoolean("hasHuginnShown",false)) {
            editor.putBoolean("hasHuginnShown",true);
            editor.apply();
            Intent intent = new Intent(this, Huginn.class);
            startActivity(intent);
        }
        // Incremented without its own apply; a later apply on the shared editor writes it.
        editor.putInt("appStartCounter",sharedPreferences.getInt("appStartCounter",0) + 1);
        // Both loaders hide their view now and fill it after a one-second delay.
        getWOTD();
        getDOTW();
        AppCompatButton shareAppCompatButton = findViewById(R.id.main_share_appCompatButton);
        shareAppCompatButton.setOnClickListener(onClick -> {
            // Plain-text share of a store link built from this app's package name.
            String shareBody = "Join me in discovering more about the ancient northern language with " + getString(R.string.app_name) + " from the Play Store:\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);
        });
        EditText translateEditText = findViewById(R.id.translateEditText);
        ImageButton translateEditTextImageButton = findViewById(R.id.translateEditTextImageButton);
        // Replaces the field's text with the result of Norse.youngerFutharkShortTwigTranslation
        // for that text and moves the cursor to the end.
        translateEditTextImageButton.setOnClickListener(onClick -> {
            tools.vibrate(this);
            translateEditText.setText(new Norse().youngerFutharkShortTwigTranslation(translateEditText.getText().toString(),true));
            translateEditText.setSelection(translateEditText.getText().toString().length());
        });
        translateEditText.setOnKeyListener((v, keyCode, event) -> {
            // Enter's key-up event clicks the translate button 100 ms later, and returning true
            // marks that event handled. Other keys, and Enter's key-down, fall through to the
            // default handling.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                new Handler().postDelayed(()->{
                    translateEditTextImageButton.performClick();
                },100);
                return true;
            }
            // If the keyCode isn't the target key to handle
            // (was not the enter key and the event was not a key up event), then return false
            return false;
        });
        translateEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Called before text is changed

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Called when you type new text
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Free users are capped at 30 characters: the text is cut to 30 and LoadingAd is
                // opened. setText here fires this watcher again, but the second pass sees exactly
                // 30 characters, not more, so it stops. Pasting 45 characters, for example, leaves
                // the first 30.
                if (isUsingFree && translateEditText.getText().toString().length() > 30) {
                    translateEditText.setText(translateEditText.getText().toString().substring(0, 30));
                    translateEditText.setSelection(translateEditText.getText().toString().length());
                    editor.putBoolean("showTimerAd",false);
                    editor.apply();
                    Intent intent = new Intent(MainActivity.this, LoadingAd.class);
                    startActivity(intent);
                }
            }
        });
        TextView youngerFutharkTextView = findViewById(R.id.playAppCompatButtonYoungerFuthark);
        youngerFutharkTextView.setOnClickListener(onClick -> {

            // getPackageInfo throws NameNotFoundException when a package is absent, so the nested
            // tries form a fallback chain. The first package is launched if installed, otherwise
            // the second, otherwise the second's store page opens. The myth button below repeats
            // the same chain.
            PackageManager pm = this.getPackageManager();
            try {
                pm.getPackageInfo("app.qt.valhalla", PackageManager.GET_ACTIVITIES);
                startActivity(getPackageManager().getLaunchIntentForPackage("app.qt.valhalla"));

            } catch (PackageManager.NameNotFoundException e) {
                try {
                    pm.getPackageInfo("app.qt.valhallafree", PackageManager.GET_ACTIVITIES);
                    startActivity(getPackageManager().getLaunchIntentForPackage("app.qt.valhallafree"));

                } catch (PackageManager.NameNotFoundException e2){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=app.qt.valhallafree")));
                }
            }

        });
        TextView norseMythTextView = findViewById(R.id.playAppCompatButtonNorseMyth);
        norseMythTextView.setOnClickListener(onClick -> {
            PackageManager pm = this.getPackageManager();
            try {
                pm.getPackageInfo("app.qt.valhalla", PackageManager.GET_ACTIVITIES);
                startActivity(getPackageManager().getLaunchIntentForPackage("app.qt.valhalla"));

            } catch (PackageManager.NameNotFoundException e) {
                try {
                    pm.getPackageInfo("app.qt.valhallafree", PackageManager.GET_ACTIVITIES);
                    startActivity(getPackageManager().getLaunchIntentForPackage("app.qt.valhallafree"));

                } catch (PackageManager.NameNotFoundException e2){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=app.qt.valhallafree")));
                }
            }
        });
        TextView runeKeyboardTextView = findViewById(R.id.playAppCompatButtonRuneKeyboard);
        runeKeyboardTextView.setOnClickListener(onClick -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorlaria.runickeyboard")));
        });
        TextView oldNorseWordSearchTextView = findViewById(R.id.playAppCompatButtonOldNorseWordSearch);
        oldNorseWordSearchTextView.setOnClickListener(onClick -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.app.oldnorsewordsearch")));
        });
        CardView cardView1 = findViewById(R.id.cardView1);
        CardView cardView2 = findViewById(R.id.cardView2);
        CardView cardView3 = findViewById(R.id.cardView3);
        CardView cardView4 = findViewById(R.id.cardView4);
        CardView cardView5 = findViewById(R.id.cardView5);
        CardView cardView6 = findViewById(R.id.cardView6);
        CardView cardView7 = findViewById(R.id.cardView7);
        CardView cardView8 = findViewById(R.id.cardView8);
        CardView cardView9 = findViewById(R.id.cardView9);
        CardView cardView10 = findViewById(R.id.cardView10);
        // Each of the ten cards gets its tint from Norse.setWallpaperViewTint.
        Norse norse = new Norse();
        norse.setWallpaperViewTint(this,cardView1);
        norse.setWallpaperViewTint(this,cardView2);
        norse.setWallpaperViewTint(this,cardView3);
        norse.setWallpaperViewTint(this,cardView4);
        norse.setWallpaperViewTint(this,cardView5);
        norse.setWallpaperViewTint(this,cardView6);
        norse.setWallpaperViewTint(this,cardView7);
        norse.setWallpaperViewTint(this,cardView8);
        norse.setWallpaperViewTint(this,cardView9);
        norse.setWallpaperViewTint(this,cardView10);
        // The flag defaults to true, so a missing key means the first run. It is cleared before
        // the welcome dialog shows, so the dialog appears only once.
        if (sharedPreferences.getBoolean("isAppFirstStart",true)) {
            editor.putBoolean("isAppFirstStart",false);
            editor.apply();

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("Welcome");
            builder.setMessage("Learn Old Norse uses a combination of techniques, including different IPA sounds, in an attempt to reconstruct how Old Norse words were actually pronounced, this is still a work in progress with updates currently every week."
                    + "\n\nIf you wish to support the project a simple share or review is appreciated, if you wish to provide financial support Learn Old Norse+ offers some new optional features to help you further on your journey to learn Old Norse, thank you.");
            builder.setPositiveButton("DISMISS", (dialog, which) -> {
                dialog.dismiss();
            });

            builder.show();
        }

        // Copies the static isUsingFree into preferences; the next apply on the shared editor
        // writes it.
        editor.putBoolean("isUsingFree",isUsingFree);

        isNotificationsSet = sharedPreferences.getString("isNotificationsSet","");
        // On API 33 and above, scheduling waits for two grants checked one at a time. Without
        // notification permission, it is requested and the answer arrives in
        // onRequestPermissionsResult. With that permission but without exact-alarm access, the
        // system settings page opens instead, since that access is not granted through a dialog.
        // Below API 33, or with both granted, notifications are scheduled straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Request the missing permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 420);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !((AlarmManager) getSystemService(ALARM_SERVICE)).canScheduleExactAlarms()) {
            // Request the missing permission: exact alarms are allowed on the system's settings page, not in a permission dialog
            startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
        } else {
            // Schedules the calendar-event and daily-streak notifications, then stores the version
            // code as the marker of the last setup.
            NotificationsGrabber notificationsGrabber = new NotificationsGrabber();
            notificationsGrabber.getNorseCalendarCustomEventsNotifications(this);
            notificationsGrabber.getDailyStreakNotifications(this);
            editor.putString("isNotificationsSet", String.valueOf(BuildConfig.VERSION_CODE));
            isNotificationsSet = String.valueOf(BuildConfig.VERSION_CODE);
            editor.apply();
        }
        new PiracyCheckerClass().piracyChecker(this);
    }
    /**
     * Loads the word of the day. The view is blanked now, and after 1000 ms on this thread's
     * Handler the stored word is reused if it was picked today; otherwise a new one is drawn from
     * Content.getSingleWords(). A draw that ends empty makes the method call itself, so it retries
     * every second until a word is found.
     */
    public void getWOTD() {
        TextView wotdTextView = findViewById(R.id.wordOfTheDayTextView);
        wotdTextView.setText("");
        wotdTextView.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(() -> {
            String currentDate = Tools.formatDateToString(new Date());
            // A new word is drawn when the stored date is not today, or when the stored word is
            // empty once '{...}' segments and the whitespace before them are removed. The paid
            // refresh button forces a draw by storing an empty word.
            if (!sharedPreferences.getString("wordOfTheDayDate","").equalsIgnoreCase(currentDate) || sharedPreferences.getString("wordOfTheDay","").replaceAll("\\s*\\{[^}]*\\}", "").isEmpty()) {
                editor.putString("wordOfTheDayDate",currentDate);
                // The draw has three steps. First, strip '{...}' blocks, split into entries on
                // '(break)' and pick one entry. Then drop everything from the first ' (' to the
                // last ')', split on whitespace and pick one token. Finally remove !?., from it.
                // For an entry like 'Góðan dag! (Good day)' the tokens are 'Góðan' and 'dag!', and
                // picking the second stores 'dag'. (int)(Math.random() * n) always gives an index
                // from 0 to n - 1.
                String[] allWordsBreakSplit = Content.getSingleWords().replaceAll("\\s*\\{[^}]*\\}", "").split("\\(break\\)");
                String randomWordsBreakString = allWordsBreakSplit[(int) (Math.random() * allWordsBreakSplit.length)];
                String[] allWordsSpacesSplit = randomWordsBreakString.replaceAll(" \\(.*\\)","").split("\\s+");
                String randomWordsSpacesString = allWordsSpacesSplit[(int) (Math.random() * allWordsSpacesSplit.length)];
                String randomWord = randomWordsSpacesString.replaceAll("[!?.,]","");
                editor.putString("wordOfTheDay",randomWord);
                editor.apply();
            }
            // apply() updates the in-memory values at once, so this read sees the word just
            // stored. An empty result triggers another draw; this happens, for example, when the
            // token was only '?' or was the empty first piece that leading whitespace produces.
            if (sharedPreferences.getString("wordOfTheDay","").isEmpty()) {
                getWOTD();
            } else {
                wotdTextView.setText(sharedPreferences.getString("wordOfTheDay", ""));
                // Tapping the word opens the word menu with its lower-case form and looks up its
                // sound file.
                wotdTextView.setOnClickListener(onClick -> {
                    tools.showWordSelectedMenu(this,wotdTextView.getText().toString().toLowerCase(),null);
                    tools.findSoundFile(this,sharedPreferences.getString("wordOfTheDay", ""),"","",false);
                });
                wotdTextView.setVisibility(View.VISIBLE);
                wotdTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            }
            Log.d(TAG, "getWOTD: " + sharedPreferences.getString("wordOfTheDay",""));
            TextView refreshWotdTextView = findViewById(R.id.refresh_wotd_textView);
            // Re-enabled on each delayed run because a refresh tap disables the button until the
            // next draw has finished, which blocks repeated refreshes.
            refreshWotdTextView.setEnabled(true);
            refreshWotdTextView.setOnClickListener(onClick -> {
                // Only when unlocked does a refresh clear the stored word, which the check above
                // then treats as needing a new draw.
                if (!isUsingFree) {
                    editor.putString("wordOfTheDay","");
                    editor.apply();
                    refreshWotdTextView.setEnabled(false);
                    getWOTD();
                } else {
                    editor.putBoolean("showTimerAd",false);
                    editor.apply();
                    Intent intent = new Intent(MainActivity.this, LoadingAd.class);
                    startActivity(intent);
                }
            });
        }, 1000);
    }
    /**
     * Shows today's weekday in Old Norse after a one-second delay; a tap opens the word menu and
     * looks up its sound with the English name.
     */
    public void getDOTW() {
        TextView dayOfTheWeekTextView = findViewById(R.id.dayOfTheWeekTextView);
        dayOfTheWeekTextView.setText("");
        dayOfTheWeekTextView.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(() -> {
            String wordNorse = "", wordEnglish = "";
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday gives
            // 4 and 'Óðinsdagr'. Any other value would leave both strings empty.
            switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                case 1: {
                    wordNorse = "Sunnudagr";
                    wordEnglish = "Sunday";
                    break;
                }
                case 2: {
                    wordNorse = "Mánadagr";
                    wordEnglish = "Monday";
                    break;
                }
                case 3: {
                    wordNorse = "Týsdagr";
                    wordEnglish = "Tuesday";
                    break;
                }
                case 4: {
                    wordNorse = "Óðinsdagr";
                    wordEnglish = "Wednesday";
                    break;
                }
                case 5: {
                    wordNorse = "Þórsdagr";
                    wordEnglish = "Thursday";
                    break;
                }
                case 6: {
                    wordNorse = "Frjádagr";
                    wordEnglish = "Friday";
                    break;
                }
                case 7: {
                    wordNorse = "Laugardagr";
                    wordEnglish = "Saturday";
                    break;
                }
            }
            dayOfTheWeekTextView.setText(wordNorse);
            // These copies are needed because the lambda below may capture only effectively final
            // locals, and the switch reassigns the originals.
            String finalWordNorse = wordNorse;
            String finalWordEnglish = wordEnglish;
            dayOfTheWeekTextView.setOnClickListener(onClick -> {
                tools.showWordSelectedMenu(this,finalWordNorse.toLowerCase(),null);
                tools.findSoundFile(this,finalWordNorse,finalWordNorse,finalWordEnglish,false);
            });
            dayOfTheWeekTextView.setVisibility(View.VISIBLE);
            dayOfTheWeekTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            Log.d(TAG, "getDOTW: " + wordNorse);
        }, 1000);
    }
    /**
     * Handles the answer to the notification-permission request made in onCreate, recognised by
     * its request code. grantResults can be empty when the request is interrupted, hence the
     * length check. On a grant it schedules the same two notification sets as onCreate and records
     * the version code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Check if the request code matches the one used for requesting permission
        if (requestCode == 420) {
            // Check if the permission was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NotificationsGrabber notificationsGrabber = new NotificationsGrabber();
                notificationsGrabber.getNorseCalendarCustomEventsNotifications(this);
                notificationsGrabber.getDailyStreakNotifications(this);
                editor.putString("isNotificationsSet", String.valueOf(BuildConfig.VERSION_CODE));
                isNotificationsSet = String.valueOf(BuildConfig.VERSION_CODE);
                editor.apply();
            }
        }
    }
    /**
     * Binds the three course launchers. Each sets getContent, a random loading icon, the
     * isUsingExercise preference and the isPersonalizedCourse flag, applies, and then starts
     * LoadingScreen.
     */
    public void getMainList() {
        TextView startButton = findViewById(R.id.playAppCompatButton);
        startButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.breathe_animation_short));
        startButton.setOnClickListener(onClick -> {
            startButton.clearAnimation();
            // Free users are stopped in order. With no hearts left (the default is 5), the hearts
            // menu opens in 'buy' mode. Otherwise, a daily count of 50 or more shows the limit
            // toast. Only when neither applies does the course start.
            if (isUsingFree && sharedPreferences.getInt("remainingHearts",5) == 0) {
                TextView heartsTextView = findViewById(R.id.main_hearts_textView);
                tools.showRemainingHeartsMenu(this, "buy", heartsTextView);
            } else if (isUsingFree && sharedPreferences.getInt("dailyGoalToday",0) >= 50) {
                Toast.makeText(this, "Daily limit reached, come back tomorrow or support the project with Learn Old Norse+ to learn more" ,Toast.LENGTH_SHORT).show();
            } else {
                tools.vibrate(this);
                try {
                    Intent intent = new Intent(this, LoadingScreen.class);
                    getContent = Content.getPhrases;
                    // nextInt(7) returns 0 to 6, one index per icon, so the bound must change
                    // together with the array size.
                    String[] randLoadIcon = {"⛷","🐎","🤝","🎣","🍲","📜","⚡"};
                    Random rand = new Random();
                    int rand_int1 = rand.nextInt(7);
                    editor.putString("getLoadingTitle","");
                    editor.putString("getLoadingIcon",randLoadIcon[rand_int1]);
                    editor.putBoolean("isUsingExercise",false);
                    isPersonalizedCourse = false;
                    editor.apply();
                    // The button stays disabled for the 500 ms before the start, so a quick second
                    // tap cannot launch a second course.
                    if (!getContent.isEmpty()) {
                        startButton.setEnabled(false);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            startButton.setEnabled(true);
                            startActivity(intent);
                        }, 500);
                    }
                } catch (Exception e) { Log.d(TAG, "getMainList: " + e); }
            }
        });
        ImageButton exercise = findViewById(R.id.exerciseMainImageButton);
        exercise.setOnClickListener(onClick -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("Alert");
            builder.setMessage("Learn Old Norse is still in early development, while new content (words, phrases, sounds, etc.) is being added some older content may be edited or removed overtime, this may cause issues with practise lessons since Learn Old Norse forgets the outdated content and only allows the most up-to-date content, to help avoid any issues or if you encounter any issues during your practise lessons it is recommended to clear the data after every app update using the button below. This should not be a problem when the app is out of its early development stages, apologies for any inconvenience.");
            builder.setPositiveButton("START", (dialog, which) -> {
                // Practice needs more than five pieces when the stored mistakes are split on
                // '(break)'. If each entry is prefixed with '(break)', as the count in updateStats
                // assumes, five mistakes give six pieces (the first one empty) and the course
                // starts. An empty string gives one piece and gets the toast.
                if (sharedPreferences.getString("totalMistakenPhrases","").split("\\(break\\)").length > 5) {
                    try {
                        Intent intent = new Intent(this, LoadingScreen.class);
                        // Practice content is the stored mistakes themselves, and isUsingExercise
                        // is stored as true, unlike the other launchers.
                        getContent = sharedPreferences.getString("totalMistakenPhrases", "");
                        String[] randLoadIcon = {"⛷","🐎","🤝","🎣","🍲","📜","⚡"};
                        Random rand = new Random();
                        int rand_int1 = rand.nextInt(7);
                        editor.putString("getLoadingTitle", "");
                        editor.putString("getLoadingIcon", randLoadIcon[rand_int1]);
                        editor.putBoolean("isUsingExercise", true);
                        isPersonalizedCourse = false;
                        editor.apply();
                        Log.d(TAG, "getMainList: content: " + getContent + " | splitLength: " + (getContent.split("(break)").length - 1));
                        if (!getContent.isEmpty()) {
                            exercise.setEnabled(false);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                exercise.setEnabled(true);
                                startActivity(intent);
                            }, 500);
                        } else {
                            Toast.makeText(this, "All caught up, come back when you've made some mistakes" ,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "getMainList: " + e);
                    }
                } else {
                    Toast.makeText(this, "Come back when you've made some more mistakes" ,Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            });

            // CLEAR empties the stored mistakes and calls updateStats so the mistake badge drops
            // to x0.
            builder.setNegativeButton("CLEAR",(dialog,which) -> {
                dialog.dismiss();
                editor.putString("totalMistakenPhrases", "");
                editor.apply();
                Toast.makeText(this, "Mistakes cleared successfully", Toast.LENGTH_SHORT).show();
                updateStats();
            });
            builder.show();
            tools.vibrate(this);
        });
        AppCompatButton personalizedCourse = findViewById(R.id.personalized_course_appCompatButton);
        personalizedCourse.setOnClickListener(onClick -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("Alert");
            builder.setMessage("Learn Old Norse is still in early development, while new content (words, phrases, sounds, etc.) is being added some older content may be edited or removed overtime, this may cause issues with personalized courses since Learn Old Norse forgets the outdated content and only allows the most up-to-date content, to help avoid any issues or if you encounter any issues during your course it is recommended to clear the data after every app update using the button below. This should not be a problem when the app is out of its early development stages, apologies for any inconvenience. Personalized Courses utilize user history among other things to offer a quick review of what you have learned so far.");
            builder.setPositiveButton("START", (dialog, which) -> {
                // Personalized courses need more than 25 pieces when the discovered history is
                // split on '/'. The same test in updateStats decides whether this button is
                // visible at all.
                if (sharedPreferences.getString("totalDiscoveredPhrases","").split("/").length > 25) {
                    try {
                        Intent intent = new Intent(this, LoadingScreen.class);
                        // History is stored '/'-separated, so it is rewritten with '(break)' to
                        // match the separator the other course content in this class uses.
                        getContent = sharedPreferences.getString("totalDiscoveredPhrases", "").replace("/","(break)");
                        String[] randLoadIcon = {"⛷","🐎","🤝","🎣","🍲","📜","⚡"};
                        Random rand = new Random();
                        int rand_int1 = rand.nextInt(7);
                        editor.putString("getLoadingTitle", "");
                        editor.putString("getLoadingIcon", randLoadIcon[rand_int1]);
                        editor.putBoolean("isUsingExercise", false);
                        isPersonalizedCourse = true;
                        editor.apply();
                        Log.d(TAG, "getMainList: content: " + getContent + " | splitLength: " + (getContent.split("(break)").length - 1));
                        if (!getContent.isEmpty()) {
                            personalizedCourse.setEnabled(false);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                personalizedCourse.setEnabled(true);
                                startActivity(intent);
                            }, 500);
                        } else {
                            Toast.makeText(this, "Not enough items in your history, come back after a few courses" ,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "getMainList: " + e);
                    }
                } else {
                    Toast.makeText(this, "Not enough items in your history, come back after a few courses" ,Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            });

            // Clearing the history also hides this button, because updateStats then finds only one
            // piece.
            builder.setNegativeButton("CLEAR",(dialog,which) -> {
                dialog.dismiss();
                editor.putString("totalDiscoveredPhrases", "");
                editor.apply();
                Toast.makeText(this, "History cleared successfully", Toast.LENGTH_SHORT).show();
                updateStats();
            });
            builder.show();
            tools.vibrate(this);
        });
    }

    /**
     * Shows a flag for the preferred language, which defaults to the device's language code.
     * 'enGB' gives the UK flag and 'en' the US flag, both remembered in englishEmoji; 'de' gives
     * the German flag. Any other code leaves the text as it was. Locale.getLanguage returns bare
     * codes like 'en', so 'enGB' can only come from a stored preference.
     */
    public void updateLanguage() {
        RelativeLayout relativeLayout = findViewById(R.id.languageRelativeLayout);
        TextView textView = findViewById(R.id.languageEmojiTextView);
        relativeLayout.setOnClickListener(onClick -> showLanguageMenu(this));

        String languageCode = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();


        // Log the languageCode and countryCode or use them as needed
        Log.d("Locale", "Language Code: " + languageCode);
        Log.d("Locale", "Country Code: " + countryCode);
        if (sharedPreferences.getString("preferredLanguage",languageCode).equalsIgnoreCase("enGB")) {
            textView.setText("🇬🇧");
            englishEmoji = textView.getText().toString();
        } else if (sharedPreferences.getString("preferredLanguage",languageCode).equalsIgnoreCase("en")) {
            textView.setText("🇺🇸");
            englishEmoji = textView.getText().toString();
        } else if (sharedPreferences.getString("preferredLanguage",languageCode).equalsIgnoreCase("de")) {
            textView.setText("🇩🇪");
        }
    }

    /**
     * Refreshes every counter on the home screen from preferences and does the day-change
     * bookkeeping. That means resetting the streak after a missed day, zeroing today's goal on a
     * new date, setting the join date once and expiring double gems outside their hours. It then
     * runs updateLanguage and updateDailyStreak and shows or hides the personalized-course button.
     */
    public void updateStats() {
        // Put without its own apply; the apply calls later in this method write it.
        editor.putBoolean("dailyStreakNotificationStop",false);
        String formattedDate = Tools.formatDateToString(new Date());
        TextView heartsTextView = findViewById(R.id.main_hearts_textView);
        heartsTextView.setText(String.valueOf(sharedPreferences.getInt("remainingHearts",5)));

        TextView gemsTextView = findViewById(R.id.main_gems_textView);
        gemsTextView.setText(Tools.formatValue(sharedPreferences.getInt("totalGems",0)));

        TextView progressStatsDailyGoalTextView = findViewById(R.id.progressStatsDailyGoalTextView);
        TextView progressStatsLessonsTextView = findViewById(R.id.progressStatsLessonsTextView);
        TextView exerciseMainImageButtonTextView = findViewById(R.id.exerciseMainImageButtonTextView);
        // Stored mistakes are counted as the '(break)' pieces minus one: '(break)a(break)b' splits
        // into '', 'a' and 'b' and shows x2. An empty string shows x0, and any count above 99
        // shows x99.
        String mistakes = "x" + (sharedPreferences.getString("totalMistakenPhrases","").split("\\(break\\)").length - 1);
        exerciseMainImageButtonTextView.setText((sharedPreferences.getString("totalMistakenPhrases","").split("\\(break\\)").length - 1) > 99 ? "x99" :mistakes);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = Tools.formatDateToString(cal.getTime());

        Log.d(TAG, "updateStats: today: " + formattedDate + " | yesterday: " + yesterday);
        // The streak resets to 0 only when neither yesterday's nor today's date appears in the
        // stored dates and no streak freeze is active. The dates are matched by substring. This
        // runs before updateDailyStreak, so completing today's goal can still lift a reset streak
        // to 1.
        if (!sharedPreferences.getString("dailyStreakDates","").contains(yesterday) && !sharedPreferences.getString("dailyStreakDates","").contains(formattedDate) && !sharedPreferences.getBoolean("hasStreakFreezeActive",false)) {
            editor.putInt("dailyStreak", 0);
            editor.apply();
            Log.d(TAG, "updateStats: reset dailyStreak");
        }

        // On the first call of a new date, today's goal count is zeroed before updateDailyStreak
        // compares it with the goal, so yesterday's progress never completes today.
        if(!sharedPreferences.getString("loggedInDate","").equalsIgnoreCase(formattedDate)) {
            editor.putString("loggedInDate",formattedDate);
            editor.putInt("dailyGoalToday",0);
            editor.apply();
        }
        TextView progressStatsTextView = findViewById(R.id.progressStatsTextView);
        TextView progressLessonsTextView = findViewById(R.id.progressLessonsTextView);
        // dateJoined is set only once, to the formatted date of the first call.
        if (sharedPreferences.getString("dateJoined","").isEmpty()) {
            editor.putString("dateJoined",formattedDate);
            editor.apply();
        }
        String progressDailyGoal = "Daily goal: " + sharedPreferences.getInt("dailyGoalToday",0) + "/" + sharedPreferences.getInt("dailyGoal",10) + "\nDaily streak (best): " + sharedPreferences.getInt("bestDailyStreak",0);

        // Words learned is the '/'-separated piece count minus one, so an empty string shows 0.
        String progressStats = "Words learned: " + (sharedPreferences.getString("totalDiscoveredWords","").split("/").length - 1);

        String progressStats2 = "Courses completed: " + sharedPreferences.getInt("totalCoursesCompleted",0)
                + "\n" + "Correct answers: " + sharedPreferences.getInt("totalCorrectAnswers",0)
                + "\n" + "Hints used: " + sharedPreferences.getInt("totalHintsUsed",0)
                + "\n" + "Time spent: " + sharedPreferences.getInt("totalHoursLearning",0) + "h" + sharedPreferences.getInt("totalMinutesLearning",0) + "m" + sharedPreferences.getInt("totalSecondsLearning",0) + "s"
                + "\n" + "Joined: " + sharedPreferences.getString("dateJoined","");
        progressLessonsTextView.setText("Lessons completed: " + sharedPreferences.getInt("totalLessonsCompleted",0) + "\nLessons per course: " +  sharedPreferences.getInt("lessonsPerCourse",10));
        progressStatsLessonsTextView.setText(progressStats2);
        progressStatsDailyGoalTextView.setText(progressDailyGoal);
        progressStatsTextView.setText(progressStats);
        updateLanguage();
        updateDailyStreak();
        LinearLayout gemsView = findViewById(R.id.main_gems_imageButton);
        // Double gems stay on only between 22:00 and 08:59. Outside that window the stored flag is
        // cleared and the badge turns gray, so a flag set at night ends at the first refresh from
        // 09:00 on.
        if ((sharedPreferences.getBoolean("isDoubleGems",false) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22) || (sharedPreferences.getBoolean("isDoubleGems",false) && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 8)) {
            gemsView.setBackgroundResource(R.drawable.squircle_yellow_transparent);
        } else {
            editor.putBoolean("isDoubleGems",false);
            editor.apply();
            gemsView.setBackgroundResource(R.drawable.squircle_gray_transparent);
        }
        Log.d(TAG, "updateStats: mistakes: " + sharedPreferences.getString("totalMistakenPhrases",""));
        // Writes any puts still pending on the shared editor, such as dailyStreakNotificationStop
        // and the launch counter from onCreate.
        editor.apply();
        AppCompatButton personalizedCourse = findViewById(R.id.personalized_course_appCompatButton);
        // More than 25 '/'-separated pieces is the same threshold the personalized course checks
        // when it starts.
        if (sharedPreferences.getString("totalDiscoveredPhrases","").split("/").length > 25) {
            personalizedCourse.setVisibility(View.VISIBLE);
            personalizedCourse.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        } else {
            personalizedCourse.clearAnimation();
            personalizedCourse.setVisibility(View.GONE);
        }
    }
    /**
     * Records today in the streak when today's goal count reaches the daily goal (default 10) and
     * today is not yet stored. The date is prepended as '(break)' + date, the streak rises by one,
     * any freeze is cleared and the best streak follows. Because the date is then stored, later
     * calls that day skip this block, so ResultsDailyStreakActivity opens once per date.
     */
    public void updateDailyStreak() {
        int showDailyStreakActivity = 0;
        TextView boltTextView = findViewById(R.id.main_bolt_textView);
        ImageButton boltImageButton = findViewById(R.id.main_bolt_imageButton2);
        String formattedDate = Tools.formatDateToString(new Date());
        if (sharedPreferences.getInt("dailyGoalToday",0) >= sharedPreferences.getInt("dailyGoal",10) && !sharedPreferences.getString("dailyStreakDates","").contains(formattedDate)) {
            String dates = "(break)" + formattedDate + sharedPreferences.getString("dailyStreakDates","");
            editor.putString("dailyStreakDates", dates);
            editor.putInt("dailyStreak",sharedPreferences.getInt("dailyStreak",0) + 1);
            editor.putBoolean("hasStreakFreezeActive",false);
            // Both reads of dailyStreak here see the value before the increment, because apply has
            // not yet run. So streak 3 and best 3 become streak 4 and best 4, while a best of 7
            // stays 7.
            if (sharedPreferences.getInt("dailyStreak",0) + 1 > sharedPreferences.getInt("bestDailyStreak",0)) {
                editor.putInt("bestDailyStreak",sharedPreferences.getInt("dailyStreak",0) + 1);
            }
            editor.apply();
            showDailyStreakActivity = 1;
        }
        // If today's date is absent from the stored dates, the goal is still open: the bolt is
        // dimmed and isLosingStreak is set for the bolt button's toast.
        if (!sharedPreferences.getString("dailyStreakDates","").contains(formattedDate)) {
            boltTextView.setAlpha(0.5f);
            boltImageButton.setAlpha(0.5f);
            isLosingStreak = true;
        } else {
            boltTextView.setAlpha(1.0f);
            boltImageButton.setAlpha(1.0f);
            isLosingStreak = false;
        }
        boltTextView.setText(String.valueOf(sharedPreferences.getInt("dailyStreak",0)));
        Log.d(TAG, "updateDailyStreak: " +
                "\n | dailyStreak: " + sharedPreferences.getInt("dailyStreak",0) +
                "\n | dailyStreakDates: " + sharedPreferences.getString("dailyStreakDates","") +
                "\n | bestDailyStreak: " + sharedPreferences.getInt("bestDailyStreak",0) +
                "\n | formattedDate: " + formattedDate +
                "\n | dailyGoalToday: " + sharedPreferences.getInt("dailyGoalToday",0) +
                "\n | dailyGoal: " + sharedPreferences.getInt("dailyGoal",10));
        // The results screen starts last, after the bolt already shows the new streak.
        if (showDailyStreakActivity != 0) {
            Intent intent = new Intent(MainActivity.this, ResultsDailyStreakActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs on every return to the home screen. It clears the dictionary flags, refreshes the
     * stats, may offer free users to switch to another installed package, and applies the snow
     * setting.
     */
    @Override
    protected void onResume() {
        isOldNorseNames = false;
        isDictionary = false;
        updateStats();
        // More Learn Old Norse+ popup menu
        if (isUsingFree) {
            // For free users, a dialog offers to open the other package when getPackageInfo finds
            // it. isPlusSwitchDialogShown keeps repeated onResume calls from stacking dialogs
            // while one is up. Dismissing the dialog clears the flag, so the offer returns on a
            // later resume.
            PackageManager pm = this.getPackageManager();
            try {
                pm.getPackageInfo("com.dorlaria.learnoldnorse", PackageManager.GET_ACTIVITIES);
                if (!isPlusSwitchDialogShown) {
                    isPlusSwitchDialogShown = true;
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle("Learn Old Norse+");
                    builder.setMessage("It appears you are using Learn Old Norse Free while having Learn Old Norse+ installed, would you like to open Learn Old Norse+ and get the full experience? You may also uninstall Learn Old Norse Free if you no longer need it.");
                    builder.setPositiveButton("OPEN", (dialog, which) -> {
                        try {
                            pm.getPackageInfo("com.dorlaria.learnoldnorse", PackageManager.GET_ACTIVITIES);
                            startActivity(getPackageManager().getLaunchIntentForPackage("com.dorlaria.learnoldnorse"));
                        } catch (PackageManager.NameNotFoundException e3) {
                            Log.d(TAG, "onResume: " + e3);
                        }
                    });
                    builder.setNegativeButton("DISMISS", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isPlusSwitchDialogShown = false;
                        }
                    });
                    // show() is wrapped so that a failure while showing the dialog is only logged.
                    try {
                        builder.show();
                    } catch (Exception e) {
                        Log.d(TAG, "appOpenedCounter: " + e);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "onResume: " + e);
            }
        }
        SnowAnimationView snowAnimationView = findViewById(R.id.main_snowAnimationView);
        // Snow is on unless the setting has been turned off. The settings switch only saves the
        // value, so the change takes effect here on a later resume.
        if (sharedPreferences.getBoolean("hasSnowAnimation",true)) {
            snowAnimationView.setVisibility(View.VISIBLE);
            snowAnimationView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_slow));
        } else {
            snowAnimationView.setVisibility(View.GONE);
        }
        super.onResume();
    }
    /**
     * One bottom sheet serves two settings. 'lessons' writes lessonsPerCourse and hides the 50 and
     * 100 options, leaving 10 and 25. 'goals' writes dailyGoal with all four options, 10, 25, 50
     * and 100. Each option stores its number, closes the sheet and calls updateStats so the new
     * value shows at once.
     */
    public void showDailyGoalSelectMenu(Context context, String type) {
        final BottomSheetDialog dailyGoalSelectDialog = new BottomSheetDialog(context, (R.style.AppBottomSheetDialogTheme));
        RelativeLayout relativeLayout = dailyGoalSelectDialog.findViewById(R.id.text_only_scrollView);
        if (relativeLayout != null) {
            dailyGoalSelectDialog.getBehavior().setPeekHeight(relativeLayout.getHeight());
        }
        dailyGoalSelectDialog.setContentView(R.layout.activity_daily_goal_select_menu);
        // Every state change or slide is answered by setting STATE_EXPANDED, which keeps pushing
        // the sheet back to fully open whenever it moves; the close button is the way to dismiss
        // it.
        dailyGoalSelectDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                dailyGoalSelectDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                dailyGoalSelectDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        dailyGoalSelectDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dailyGoalSelectDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageButton closeButton = dailyGoalSelectDialog.findViewById(R.id.back_button_imageView);
        closeButton.setOnClickListener(v -> {
            dailyGoalSelectDialog.dismiss();
        });
        TextView currentDailyGoalTextView = dailyGoalSelectDialog.findViewById(R.id.currentDailyGoalTextView);
        TextView changeDailyGoalTextViewNewbie = dailyGoalSelectDialog.findViewById(R.id.changeDailyGoalTextViewNewbie);
        TextView changeDailyGoalTextViewCasual = dailyGoalSelectDialog.findViewById(R.id.changeDailyGoalTextViewCasual);
        TextView changeDailyGoalTextViewCasualExpert = dailyGoalSelectDialog.findViewById(R.id.changeDailyGoalTextViewCasualExpert);
        TextView changeDailyGoalTextViewCasualInsane = dailyGoalSelectDialog.findViewById(R.id.changeDailyGoalTextViewCasualInsane);
        String currentDailyGoalString = "", setString = "";
        if (type.equalsIgnoreCase("lessons")) {
            setString = "lessonsPerCourse";
            currentDailyGoalString = "Current lessons per course: " + sharedPreferences.getInt("lessonsPerCourse",10);
            changeDailyGoalTextViewNewbie.setText("10 LESSONS PER COURSE");
            changeDailyGoalTextViewCasual.setText("25 LESSONS PER COURSE");
            changeDailyGoalTextViewCasualExpert.setText("50 LESSONS PER COURSE");
            changeDailyGoalTextViewCasualInsane.setText("100 LESSONS PER COURSE");
            changeDailyGoalTextViewCasualExpert.setVisibility(View.GONE);
            changeDailyGoalTextViewCasualInsane.setVisibility(View.GONE);
            TextView dailyGoalChooseInfoTextView = dailyGoalSelectDialog.findViewById(R.id.daily_goal_chooser_info_textView);
            dailyGoalChooseInfoTextView.setText("It is recommended to keep this low to help save your progress more frequently.");
        } else if (type.equalsIgnoreCase("goals")) {
            setString = "dailyGoal";
            currentDailyGoalString = "Current daily goal: " + sharedPreferences.getInt("dailyGoal",10);
        }

        currentDailyGoalTextView.setText(currentDailyGoalString);
        String finalSetString = setString;
        changeDailyGoalTextViewNewbie.setOnClickListener(onClick -> {
            editor.putInt(finalSetString,10);
            editor.apply();
            dailyGoalSelectDialog.dismiss();
            updateStats();
        });
        changeDailyGoalTextViewCasual.setOnClickListener(onClick -> {
            editor.putInt(finalSetString,25);
            editor.apply();
            dailyGoalSelectDialog.dismiss();
            updateStats();
        });
        changeDailyGoalTextViewCasualExpert.setOnClickListener(onClick -> {
            editor.putInt(finalSetString,50);
            editor.apply();
            dailyGoalSelectDialog.dismiss();
            updateStats();
        });
        changeDailyGoalTextViewCasualInsane.setOnClickListener(onClick -> {
            editor.putInt(finalSetString,100);
            editor.apply();
            dailyGoalSelectDialog.dismiss();
            updateStats();
        });
        // Change bar colour based on night mode
        int theme = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Status and navigation bars are white for light and black for dark. An UNDEFINED night
        // mode matches neither case and leaves them as they were. The themed getColor overload
        // needs API 23 (M), so API 21 (Lollipop) and 22 use the single-argument form.
        switch (theme) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dailyGoalSelectDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dailyGoalSelectDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dailyGoalSelectDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dailyGoalSelectDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dailyGoalSelectDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dailyGoalSelectDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }
        tools.vibrate(this);
        dailyGoalSelectDialog.show();
    }
    /**
     * Settings bottom sheet with the store page, about and disclaimer dialogs, a support email,
     * the community invite, rating, and two switches for the snow animation and the streak freeze.
     * It is built and held open the same way as the daily goal sheet.
     */
    public void showSettingsMenu(Context context) {
        final BottomSheetDialog settingsDialog = new BottomSheetDialog(context, (R.style.AppBottomSheetDialogTheme));
        RelativeLayout relativeLayout = settingsDialog.findViewById(R.id.text_only_scrollView);
        if (relativeLayout != null) {
            settingsDialog.getBehavior().setPeekHeight(relativeLayout.getHeight());
        }
        settingsDialog.setContentView(R.layout.activity_settings_menu);
        settingsDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                settingsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                settingsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        settingsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        settingsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageButton closeButton = settingsDialog.findViewById(R.id.back_button_imageView);
        closeButton.setOnClickListener(v -> {
            settingsDialog.dismiss();
        });
        TextView checkForUpdatesTextView = settingsDialog.findViewById(R.id.checkForUpdatesTextView);
        checkForUpdatesTextView.setOnClickListener(onClick ->  {
            tools.vibrate(this);
            final String appPackageName = this.getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
        TextView aboutTextView = settingsDialog.findViewById(R.id.aboutTextView);
        aboutTextView.setOnClickListener(onclick -> {
            tools.vibrate(this);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("About");
            builder.setMessage(getString(R.string.app_name) + " is a language learning application for those who wish to learn Old Norse, it is recommended to learn more about the grammar and morphology among other things before using the application, but it is not necessarily required.");
            builder.setPositiveButton("DISMISS", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        });
        TextView disclaimerTextView = settingsDialog.findViewById(R.id.disclaimerTextView);
        disclaimerTextView.setOnClickListener(v -> {
            tools.vibrate(this);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("Disclaimer");
            builder.setMessage(getString(R.string.app_name) + " is still in early development with updates regularly, be sure to check for updates often. \n\nIf you have any issues or notice any errors do feel free to reach out via email using the SUPPORT button below. \n\nThe application may require an internet connection to work correctly, app may not work correctly if you are using a VPN.");
            builder.setPositiveButton("SUPPORT", (dialog, which) -> {
                // The ACTION_SENDTO intent with a bare mailto: URI is set as the selector, which
                // limits the chooser to apps that handle email. The ACTION_SEND intent carries the
                // address, the subject and a body ending with the version name.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@norse-learning.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LON Feedback");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Feedback is important for improving products, any and all constructive feedback is welcome. Please avoid sending any personal information and keep all feedback app related, if you are reporting an issue please describe in as much detail as possible, thank you." + "\n\nFeedback/Issue:" + "\n\nDevice info (optional non-identifiable device specs/information):" + "\n\nVersion:\n" + BuildConfig.VERSION_NAME);
                emailIntent.setSelector(i);
                startActivity(Intent.createChooser(emailIntent, "EMAIL"));
                dialog.dismiss();
            });
            builder.setNegativeButton("DISMISS", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        });
        TextView discordTextView = settingsDialog.findViewById(R.id.discordTextView);
        discordTextView.setOnClickListener(onclick -> {
            tools.vibrate(this);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/invite"));
            startActivity(intent);
        });
        TextView rateTextView = settingsDialog.findViewById(R.id.rateTextView);
        rateTextView.setOnClickListener(onClick -> {
            tools.showRatingDialog(context);
        });
        // Long-pressing the rate entry opens LoadingAd with showTimerAd false.
        rateTextView.setOnLongClickListener(onLongClick -> {
            editor.putBoolean("showTimerAd",false);
            editor.apply();
            Intent intent = new Intent(this, LoadingAd.class);
            startActivity(intent);
            return true;
        });
        SwitchCompat snowSwitchCompat = settingsDialog.findViewById(R.id.activity_wallpaper_custom_colour_snow_switchCompat);
        snowSwitchCompat.setText(Norse.fromHtml("Snow animation<br><small>Enable/disable home page snow animation, disabling may improve performance on slower devices.</small>"));
        // The saved state is applied before any listener is attached, so this setChecked writes
        // nothing and does not close the sheet. The streak-freeze switch below follows the same
        // order.
        if (sharedPreferences.getBoolean("hasSnowAnimation",true)) {
            snowSwitchCompat.setChecked(true);
        }
        // Only stores the choice and closes the sheet; onResume reads the value, so the animation
        // changes on a later resume.
        snowSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor.putBoolean("hasSnowAnimation",isChecked);
            editor.apply();
            settingsDialog.dismiss();
            Toast.makeText(context, "Snow animations " + String.valueOf(isChecked).replace("true","enabled").replace("false","disabled") + ", requires restart", Toast.LENGTH_SHORT).show();
        });
        SwitchCompat streakFreezeSwitchCompat = settingsDialog.findViewById(R.id.activity_streak_freeze_switchCompat);
        streakFreezeSwitchCompat.setText(Norse.fromHtml("Streak freeze (beta)<br><small>Take a break without losing your daily streak, disables when you complete your daily streak, costs 50 gems per enable.</small>"));
        if (sharedPreferences.getBoolean("hasStreakFreezeActive",false)) {
            streakFreezeSwitchCompat.setChecked(true);
        }
        // Enabling a freeze costs 50 gems and needs at least 50; disabling is free. With 70 gems,
        // enabling leaves 20. With 30, only the 'Not enough gems' toast appears and nothing is
        // stored. An active freeze stops updateStats from resetting the streak, and
        // updateDailyStreak clears it once a goal is met.
        streakFreezeSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only enabling costs gems
            if (!isChecked || sharedPreferences.getInt("totalGems",0)>=50) {
                editor.putBoolean("hasStreakFreezeActive", isChecked);
                if (isChecked) {
                    editor.putInt("totalGems", sharedPreferences.getInt("totalGems", 0) - 50);
                }
                editor.apply();
                settingsDialog.dismiss();
                Toast.makeText(context, "Streak freeze " + String.valueOf(isChecked).replace("true", "enabled").replace("false", "disabled"), Toast.LENGTH_SHORT).show();
                updateStats();
            } else {
                settingsDialog.dismiss();
                Toast.makeText(context, "Not enough gems", Toast.LENGTH_SHORT).show();
            }
        });
        // Switch labels use white text when isDarkMode was set in onCreate and black otherwise.
        if(isDarkMode) {
            snowSwitchCompat.setTextColor(ContextCompat.getColor(this, R.color.white));
            streakFreezeSwitchCompat.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            snowSwitchCompat.setTextColor(ContextCompat.getColor(this, R.color.black));
            streakFreezeSwitchCompat.setTextColor(ContextCompat.getColor(this, R.color.black));
        }

        int theme = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (theme) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    settingsDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settingsDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settingsDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    settingsDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settingsDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settingsDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }
        tools.vibrate(this);
        settingsDialog.show();
    }
    /**
     * Collections sheet with four entries: greetings, hobbies and travel, food and drink, and
     * single words. Each entry closes the sheet and starts a course on its content set.
     * Preferences are prepared the same way the main start button does, but LoadingScreen starts
     * at once, without the 500 ms delay.
     */
    public void showCollectionsMenu(Context context) {
        final BottomSheetDialog collectionsDialog = new BottomSheetDialog(context, (R.style.AppBottomSheetDialogTheme));
        RelativeLayout relativeLayout = collectionsDialog.findViewById(R.id.text_only_scrollView);
        if (relativeLayout != null) {
            collectionsDialog.getBehavior().setPeekHeight(relativeLayout.getHeight());
        }
        collectionsDialog.setContentView(R.layout.activity_collections_menu);
        collectionsDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                collectionsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                collectionsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        collectionsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        collectionsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageButton closeButton = collectionsDialog.findViewById(R.id.back_button_imageView);
        closeButton.setOnClickListener(v -> {
            collectionsDialog.dismiss();
        });
        TextView collectionsGreetingsTextView = collectionsDialog.findViewById(R.id.collectionsGreetingsTextView);
        collectionsGreetingsTextView.setOnClickListener(onClick -> {
            collectionsDialog.dismiss();
            tools.vibrate(this);
            try {
                Intent intent = new Intent(this, LoadingScreen.class);
                // getContent is assigned before startActivity, and an empty collection starts
                // nothing.
                getContent = Content.getGreetingsPhrases();
                String[] randLoadIcon = {"⛷","🐎","🤝","🎣","🍲","📜","⚡"};
                Random rand = new Random();
                int rand_int1 = rand.nextInt(7);
                editor.putString("getLoadingTitle","");
                editor.putString("getLoadingIcon",randLoadIcon[rand_int1]);
                editor.putBoolean("isUsingExercise",false);
                isPersonalizedCourse = false;
                editor.apply();
                Log.d(TAG, "getMainList: content: " + getContent + " | splitLength: " + (getContent.split("(break)").length));
                if (!getContent.isEmpty()) {
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "showCollectionsMenu: " + e);
            }
        });
        TextView collectionsHobbiesTravelTextView = collectionsDialog.findViewById(R.id.collectionsHobbiesTravelTextView);
        collectionsHobbiesTravelTextView.setOnClickListener(onClick -> {
            collectionsDialog.dismiss();
            tools.vibrate(this);
            try {
                Intent intent = new Intent(this, LoadingScreen.class);
                getContent = Content.getHobbiesTravelPhrases();
                String[] randLoadIcon = {"⛷","🐎","🤝","🎣","🍲","📜","⚡"};
                Random rand = new Random();
                int rand_int1 = rand.nextInt(7);
                editor.putString("getLoadingTitle","");
                editor.putString("getLoadingIcon",randLoadIcon[rand_int1]);
                editor.putBoolean("isUsingExercise",false);
                isPersonalizedCourse = false;
                editor.apply();
                Log.d(TAG, "getMainList: content: " + getContent + " | splitLength: " + (getContent.split("(break)").length));
                if (!getContent.isEmpty()) {
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "showCollectionsMenu: " + e);
            }
        });
        TextView collectionsFoodDrinkTextView = collectionsDialog.findViewById(R.id.collectionsFoodDrinkTextView);
        collectionsFoodDrinkTextView.setOnClickListener(onClick -> {
            collectionsDialog.dismiss();
            tools.vibrate(this);
            try {
                Intent intent = new Intent(this, LoadingScreen.class);
                getContent = Content.getFoodDrinkPhrases();
                String[] randLoadIcon = {"⛷","🐎","🤝","🎣","🍲","📜","⚡"};
                Random rand = new Random();
                int rand_int1 = rand.nextInt(7);
                editor.putString("getLoadingTitle","");
                editor.putString("getLoadingIcon",randLoadIcon[rand_int1]);
                editor.putBoolean("isUsingExercise",false);
                isPersonalizedCourse = false;
                editor.apply();
                Log.d(TAG, "getMainList: content: " + getContent + " | splitLength: " + (getContent.split("(break)").length));
                if (!getContent.isEmpty()) {
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "showCollectionsMenu: " + e);
            }
        });
        TextView collectionsWordsTextView = collectionsDialog.findViewById(R.id.collectionsWordsTextView);
        collectionsWordsTextView.setOnClickListener(onClick -> {
            collectionsDialog.dismiss();
            tools.vibrate(this);
            try {
                Intent intent = new Intent(this, LoadingScreen.class);
                getContent = Content.getSingleWords();
                String[] randLoadIcon = {"⛷","🐎","🤝","🎣","🍲","📜","⚡"};
                Random rand = new Random();
                int rand_int1 = rand.nextInt(7);
                editor.putString("getLoadingTitle","");
                editor.putString("getLoadingIcon",randLoadIcon[rand_int1]);
                editor.putBoolean("isUsingExercise",false);
                isPersonalizedCourse = false;
                editor.apply();
                Log.d(TAG, "getMainList: content: " + getContent + " | splitLength: " + (getContent.split("(break)").length));
                if (!getContent.isEmpty()) {
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "showCollectionsMenu: " + e);
            }
        });
        int theme = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (theme) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    collectionsDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    collectionsDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    collectionsDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    collectionsDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    collectionsDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    collectionsDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }
        tools.vibrate(this);
        collectionsDialog.show();
    }
    /**
     * Stores 'normal' or 'hard' under lessonsDifficulty and closes the sheet. Nothing in this
     * class reads that value.
     */
    public void showDifficultyMenu(Context context) {
        final BottomSheetDialog difficultyDialog = new BottomSheetDialog(context, (R.style.AppBottomSheetDialogTheme));
        RelativeLayout relativeLayout = difficultyDialog.findViewById(R.id.text_only_scrollView);
        if (relativeLayout != null) {
            difficultyDialog.getBehavior().setPeekHeight(relativeLayout.getHeight());
        }
        difficultyDialog.setContentView(R.layout.activity_difficulty_menu);
        difficultyDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                difficultyDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                difficultyDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        difficultyDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        difficultyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageButton closeButton = difficultyDialog.findViewById(R.id.back_button_imageView);
        closeButton.setOnClickListener(v -> {
            difficultyDialog.dismiss();
        });
        TextView difficultyNormalTextView = difficultyDialog.findViewById(R.id.difficultyNormalTextView);
        difficultyNormalTextView.setOnClickListener(onClick -> {
            difficultyDialog.dismiss();
            tools.vibrate(this);
            editor.putString("lessonsDifficulty","normal");
            editor.apply();
        });
        TextView difficultyHardTextView = difficultyDialog.findViewById(R.id.difficultyHardTextView);
        difficultyHardTextView.setOnClickListener(onClick -> {
            difficultyDialog.dismiss();
            tools.vibrate(this);
            editor.putString("lessonsDifficulty","hard");
            editor.apply();
        });

        int theme = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (theme) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    difficultyDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    difficultyDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    difficultyDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    difficultyDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    difficultyDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    difficultyDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }
        tools.vibrate(this);
        difficultyDialog.show();
    }
    /**
     * Language sheet; its English option shows the flag cached in englishEmoji. Each option stores
     * preferredLanguage and sets the default Locale and the resources' configuration. It then
     * starts a new MainActivity and finishes this one so every text is rebuilt. The cast to
     * Activity requires the given context to be an Activity, and updateLanguage passes this
     * activity.
     */
    public void showLanguageMenu(Context context) {
        final BottomSheetDialog languageDialog = new BottomSheetDialog(context, (R.style.AppBottomSheetDialogTheme));
        RelativeLayout relativeLayout = languageDialog.findViewById(R.id.text_only_scrollView);
        if (relativeLayout != null) {
            languageDialog.getBehavior().setPeekHeight(relativeLayout.getHeight());
        }
        languageDialog.setContentView(R.layout.activity_language_select_menu);
        languageDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                languageDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                languageDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        languageDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        languageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageButton closeButton = languageDialog.findViewById(R.id.back_button_imageView);
        closeButton.setOnClickListener(v -> {
            languageDialog.dismiss();
        });
        TextView languageSelectTextViewEnglish = languageDialog.findViewById(R.id.languageSelectTextViewEnglish);
        languageSelectTextViewEnglish.setText("English " + englishEmoji);
        languageSelectTextViewEnglish.setOnClickListener(onClick ->  {
            languageDialog.dismiss();
            Context mContext = context;
            Intent i = new Intent( mContext, MainActivity.class );
            Configuration mConfiguration = new Configuration();
            // Locale.ENGLISH.getLanguage() is 'en', which updateLanguage shows as the US flag, so
            // choosing English here replaces a stored 'enGB'.
            String languageCode = Locale.ENGLISH.getLanguage();
            editor.putString("preferredLanguage", languageCode);
            editor.apply();
            // The stored value is read back to build the Locale, so the default given here is used
            // only if the key is missing.
            Locale mNewLocale = new Locale( sharedPreferences.getString("preferredLanguage", languageCode) );
            Locale.setDefault(mNewLocale);
            mConfiguration.locale = mNewLocale;
            context.getResources().updateConfiguration( mConfiguration, context.getResources().getDisplayMetrics() );
            context.startActivity(i);
            ((Activity) mContext).finish();
        });
        TextView languageSelectTextViewGerman = languageDialog.findViewById(R.id.languageSelectTextViewGerman);
        languageSelectTextViewGerman.setOnClickListener(onClick -> {
            languageDialog.dismiss();
            Context mContext = context;
            Intent i = new Intent( mContext, MainActivity.class );
            Configuration mConfiguration = new Configuration();
            editor.putString("preferredLanguage","de");
            editor.apply();
            Locale mNewLocale = new Locale( sharedPreferences.getString("preferredLanguage", "de") );
            Locale.setDefault(mNewLocale);
            mConfiguration.locale = mNewLocale;
            context.getResources().updateConfiguration( mConfiguration, context.getResources().getDisplayMetrics() );
            context.startActivity(i);
            ((Activity) mContext).finish();
        });
        int theme = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (theme) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    languageDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    languageDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    languageDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    languageDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    languageDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    languageDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }
        tools.vibrate(this);
        languageDialog.show();
    }
    /**
     * Lists either the favourites (when string is 'favourites') or the discovered-phrases history
     * (any other value) in a RecyclerView inside a bottom sheet. Entries are split on '(break)'
     * for favourites or '/' for history. Each is normalised to parentheses for a check against the
     * current phrase content, then shown in its '\n- ... -' form. Tapping a favourite removes it
     * with an undo snackbar; tapping a history entry plays its sound.
     */
    public void showHistoryMenu(Context context, String string) {
        final BottomSheetDialog historyDialog = new BottomSheetDialog(context, (R.style.AppBottomSheetDialogTheme));
        RelativeLayout relativeLayout = historyDialog.findViewById(R.id.text_only_scrollView);
        if (relativeLayout != null) {
            historyDialog.getBehavior().setPeekHeight(relativeLayout.getHeight());
        }
        historyDialog.setContentView(R.layout.activity_history_menu);
        historyDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                historyDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                historyDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        historyDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        historyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageButton closeButton = historyDialog.findViewById(R.id.back_button_imageView);
        closeButton.setOnClickListener(v -> {
            historyDialog.dismiss();
        });
        // isShowingHistory stays true until the sheet is dismissed, whether by the close button or
        // any other route.
        isShowingHistory = true;
        historyDialog.setOnDismissListener(l -> {
            isShowingHistory = false;
        });
        ImageButton clearButton = historyDialog.findViewById(R.id.history_clear_imageButton);
        // A one-time clear, guarded by clearedTotalDiscoveredPhrases, empties the discovered
        // history the first time this sheet opens for either list.
        if (!sharedPreferences.getBoolean("clearedTotalDiscoveredPhrases",false)) {
            editor.putString("totalDiscoveredPhrases","");
            editor.putBoolean("clearedTotalDiscoveredPhrases",true);
            editor.apply();
        }
        RelativeLayout historyLayout = historyDialog.findViewById(R.id.text_only_scrollView);
        LinearLayout textScrollLinearLayout = historyDialog.findViewById(R.id.historyLinearLayout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        clearButton.setVisibility(View.GONE);
        String total = "";
        String string2Split = "";
        if (string.equalsIgnoreCase("favourites")) {
            total = sharedPreferences.getString("favourites","");
            TextView currentDailyGoalTextView = historyDialog.findViewById(R.id.currentDailyGoalTextView);
            currentDailyGoalTextView.setText("Favourites");
            string2Split = "\\(break\\)";
        } else {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setOnClickListener(onClick -> {
                editor.putString("totalDiscoveredPhrases","");
                editor.apply();
                historyDialog.dismiss();
                Toast.makeText(context, "History cleared",Toast.LENGTH_SHORT).show();
                updateStats();
            });
            total = sharedPreferences.getString("totalDiscoveredPhrases","");
            // An empty history is replaced by a message. The contains check in the loop below
            // recognises that message, so it is listed even though it is not phrase content.
            if (total.isEmpty()){
                total = "History is empty, start some courses and come back to view what you have discovered. Your history may be cleared after an update that changes the structure of courses or definition of words etc., rest assured that this should not happen often but is important to avoid breaking the app or displaying errors.";
            }
            string2Split = "/";
        }
        if (!total.isEmpty()) {
            // Display markers are normalised to parentheses, so 'X\n- Y -' becomes 'X(Y)' and can
            // be compared with the phrase content, whose '{...}' blocks are removed for the check.
            total = total.replace("\n- ","(").replace(" -",")");
        }
        if (mGenericList != null)
        {
            mGenericList.clear();
        }
        // A fresh list and adapter are created on every opening, so items from an earlier opening
        // never carry over.
        mGenericList = new ArrayList<>();
        mGenericAdapter = new PlayAdapter(mGenericList);
        mRecyclerViewGods = historyDialog.findViewById(R.id.recyclerView);
        mRecyclerViewGods.setHasFixedSize(true);
        mRecyclerViewGods.setAdapter(mGenericAdapter);
        Log.d(TAG, "showHistoryMenu all: " + total);
        // Empty pieces, such as the one before a leading separator, are skipped. So is any piece
        // that no longer occurs in Content.getPhrases, except when the empty-history message is
        // shown.
        for (String s:total.split(string2Split)) {
            Log.d(TAG, "showHistoryMenu: " + s);
            if ((!s.isEmpty() && Content.getPhrases.replaceAll("\\s*\\{[^}]*\\}","").contains(s)) || total.contains("History is empty, start")) {
                mGenericList.add(new PlayAdapterItem(s.replace("(", "\n- ").replace(")", " -")));
                Log.d(TAG, "showHistoryMenu: added");
            }
        }
        mGenericAdapter.setOnItemClickListener(new PlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                tools.vibrate(MainActivity.this);
                // The item's display text and its parenthesised form are both kept, because a
                // favourite may be stored in either form.
                String swipedAwayTotalDiscoveredWords = mGenericList.get(position).getLine1();
                String customOldNorseSentence = mGenericList.get(position).getLine1().replace("\n- ","(").replace(" -",")");
                if (string.equalsIgnoreCase("favourites")) {
                    // Removal deletes '(break)' + entry in both forms, each followed by its own
                    // apply so the second read sees the first removal. UNDO puts back only the
                    // parenthesised form at the front of the stored string and re-adds the item at
                    // the end of the list.
                    editor.putString("favourites",sharedPreferences.getString("favourites","").replace("(break)" + customOldNorseSentence,""));
                    editor.apply();
                    editor.putString("favourites",sharedPreferences.getString("favourites","").replace("(break)" + swipedAwayTotalDiscoveredWords,""));
                    editor.apply();
                    Snackbar snackbar = Snackbar.make(historyLayout, "Favourite removed", Snackbar.LENGTH_LONG)
                            .setAction("UNDO",onClick -> {
                                editor.putString("favourites","(break)" + customOldNorseSentence + sharedPreferences.getString("favourites",""));
                                editor.apply();
                                mGenericList.add(new PlayAdapterItem(swipedAwayTotalDiscoveredWords));
                                Snackbar snackbar2 = Snackbar.make(historyLayout, "Favourite restored", Snackbar.LENGTH_SHORT);
                                View snackbarView2 = snackbar2.getView();
                                ((ViewGroup) historyLayout.getParent()).addView(snackbarView2);
                                snackbar2.show();
                                mGenericAdapter.notifyDataSetChanged();
                            });
                    View snackbarView = snackbar.getView();
                    ((ViewGroup) historyLayout.getParent()).addView(snackbarView);
                    snackbar.show();
                    // The item leaves the list at once, at the position the adapter reported for
                    // the click.
                    mGenericList.remove(position);
                    mGenericAdapter.notifyDataSetChanged();
                } else {
                    // For a history entry of the form 'word (meaning)', the text before the first
                    // ' (' is the Old Norse part and the rest, without parentheses, is the English
                    // part: 'dag (day)' gives 'dag' and 'day'. An entry without ' (' makes index 1
                    // fail, which is caught and logged, so nothing plays.
                    String customOldNorseSentence2 = customOldNorseSentence.split(" \\(")[0];
                    Log.d(TAG, "showHistoryMenu customOldNorseSentence: " + customOldNorseSentence2);
                    try {
                        String customOldNorseSentence3 = customOldNorseSentence.replace(customOldNorseSentence2, "").split(" \\(")[1].replace("(","").replace(")","");
                        Log.d(TAG, "showHistoryMenu customOldNorseSentence2: " + customOldNorseSentence3);
                        tools.findSoundFile(MainActivity.this,"",customOldNorseSentence2,customOldNorseSentence3,false);
                    } catch (Exception e) {
                        Log.d(TAG, "showHistoryMenu: " + e);
                    }
                }
            }
        });
        mGenericAdapter.notifyItemInserted(mGenericList.size());

        int theme = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (theme) {
            case Configuration.UI_MODE_NIGHT_NO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    historyDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    historyDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.white));

                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    historyDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    historyDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black, context.getTheme()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    historyDialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.black));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    historyDialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.black));
                }
                break;
        }
        tools.vibrate(this);
        historyDialog.show();
    }
}
