/*
 * Shows a short loading screen with the saved loading icon, one random tip, and a progress bar
 * filled by a Runnable that reposts itself on a main-thread Handler. After 100 steps of 20 ms
 * (about two seconds), it opens PlayActivity if the connectivity flag is true, or shows a toast
 * otherwise, and finishes in both cases. onCreate sets the flag from NetworkUtils, whose callback
 * runs before that call returns, so the flag is final before the first step runs. Back presses are
 * swallowed for the whole load, and onDestroy stops the loop.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class LoadingScreen extends AppCompatActivity {
    Handler handler;
    Runnable myRunnable;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Stays false unless the check reports a connection or the app is not the free version.
     */
    boolean isInternetConnected = false;
    String[] getTipString = {
            "Reading words and phrases aloud can help you practise speaking Old Norse, and also memorise them better too!",
            "Clicking on an individual word will show some extra information if available, useful for multilingual users.",
            "Writing down every new word and creating your own sentences can significantly improve language memorization.",
            "Spending as little as 5 minutes every day learning Old Norse equals to over 30 hours per year.",
            "Did you know that around 1 in 5 language learners give up or change to learn another language, let's keep going!",
            "It's important to understand the grammar to correctly form sentences, check out the home page options to learn more.",
            "You can now hide the English translations, click the visibility icon in the next page to try it out!",
            "Want to use your voice instead? Click the microphone in the next page to try it out (experimental, double check answers).",
            "Take your time, studying the words and phrases longer can help you memorize them more easily.",
            "Try repeating the words and phrases multiple times over, this can help you memorize them more easily.",
            "Practising for a few minutes before bed can help you memorize the words and phrases as you sleep.",
            "Phrases too overwhelming? Don't worry, the app will break down and teach you the words individually over time.",
            "Learning a language gets easier the more you use it, learn to replace everyday words with words from your new language."
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_screen);

        // get shared prefs
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // get variables
        TextView textViewIcon = findViewById(R.id.loadingIndicatorTextViewIcon);
        // Falls back to an empty label when no icon has been saved.
        textViewIcon.setText(sharedPreferences.getString("getLoadingIcon", ""));

        TextView loadingTipTextView = findViewById(R.id.loadingTipTextView);
        loadingTipTextView.setText(getRandomTip());

        final ProgressBar progressBarLoading = findViewById(R.id.progressBar);

        // Bound to this thread's Looper, so each step runs on the UI thread and can update the
        // progress bar.
        handler = new Handler();

        // fill the progress bar, then open the game page if internet is connected
        myRunnable = new Runnable() {
            // The step counter lives in the Runnable, so it keeps its value between posts; it
            // counts from 1 to 100.
            int progress = 0;

            @Override
            public void run() {
                progress++;
                progressBarLoading.setProgress(progress);

                if (progress < 100) {
                    handler.postDelayed(this, 20); // 20ms delay for a total of 2000ms (2 seconds)
                } else {
                    // launch game page
                    if (isInternetConnected) {
                        Intent intent = new Intent(LoadingScreen.this, PlayActivity.class);
                        // If PlayActivity is already in the task, the activities above it are
                        // cleared and that instance receives the intent instead of a new one being
                        // created.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(LoadingScreen.this, "Failed to load courses, please check your internet connection and try again, app may not work correctly if you are using a VPN", Toast.LENGTH_SHORT).show();
                    }

                    // Runs in both branches, so this screen never stays on the stack after the bar
                    // fills.
                    finish();
                }
            }
        };

        // The loop is posted before the connectivity check, but it cannot run until onCreate
        // returns to the Looper, so the check result is already in place.
        handler.postDelayed(myRunnable, 20); // Initial delay of 20ms

        if (MainActivity.isUsingFree == false) {
            isInternetConnected = true;
        } else {
            try {
                NetworkUtils.isInternetAvailable(this, isInternetConnected -> {
                    this.isInternetConnected = isInternetConnected;
                });
            } catch (Exception e) {
                // Any exception from the check counts as no connection, which leads to the toast.
                isInternetConnected = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // stop the progress updates
        try {
            // Drops any pending step so the Runnable cannot open PlayActivity after this screen is
            // gone.
            handler.removeCallbacks(myRunnable);
        } catch (Exception e) {
            Log.d(TAG, "onDestroy: " + e);
        }

        super.onDestroy();
    }

    private String getRandomTip() {
        Random random = new Random();
        // Picks a uniform index from 0 to 12 across the 13 tips.
        int randomIndex = random.nextInt(getTipString.length);

        // Return an empty tip if the selected string is empty
        if(getTipString[randomIndex].isEmpty())
            return "";

        return getTipString[randomIndex];
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Disable the back button by returning true
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Consumes only the back key's release; the key press and all other keys go to the
            // default handling.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        //Check if the orientation is landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "onConfigurationChanged: ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "onConfigurationChanged: ORIENTATION_PORTRAIT");
        }

        super.onConfigurationChanged(newConfig);
    }
}
