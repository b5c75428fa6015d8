/*
 * Shows a premium-upgrade screen that can make the user wait through a countdown before leaving.
 * The "showTimerAd" preference sets the wait: when it is set, it is cleared and an 8-second
 * CountDownTimer runs; otherwise the duration is zero and the timer finishes at once. While the
 * timer runs, its ticks drive the progress bar and the seconds label, and both the close button
 * and the back key stay blocked. onFinish hides the countdown and enables the close button, which
 * also unblocks back. The lifecycle and orientation callbacks cancel and start the same timer
 * object.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class LoadingAd extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private ImageButton closeButton;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    /**
     * Result of the connectivity check; forced to true outside the free version.
     */
    boolean isInternetConnected = false;
    /**
     * Read once in onCreate to choose the duration; onResume and orientation changes set it to
     * true.
     */
    boolean restartTimer = false;
    /**
     * Default wait in milliseconds for a timed visit; onCreate sets it to zero when no timed visit
     * was requested.
     */
    long countDownTime = 8000;
    /**
     * Last remaining time reported by onTick; it starts equal to the full 8000 ms.
     */
    long countDownTimeBackup = countDownTime;
    /**
     * Duration handed to the CountDownTimer constructor.
     */
    long getTime = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_ad);

        // shared prefs
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Outside the free version the check is skipped. In the free version, NetworkUtils calls
        // back before it returns, so the field is set by the time onCreate continues.
        if (MainActivity.isUsingFree == false) {
            isInternetConnected = true;
        } else {
            NetworkUtils.isInternetAvailable(this, isInternetConnected -> {
                this.isInternetConnected = isInternetConnected;
            });
        }

        View v = findViewById(R.id.activityMainViewGradient);
        // Masks out the night bits of uiMode so the comparison ignores the other flags packed into
        // it.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // if we are in dark mode change background
        // to black gradient
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            v.setBackgroundResource(R.drawable.gradient_black);
        } else {
            // else if we are NOT in dark mode
            // set as light gradient
            v.setBackgroundResource(R.drawable.gradient_white);
            // The light gradient is turned upside down, which reverses its direction compared with
            // the dark one.
            v.setRotation(180);
        }

        // define components
        closeButton = findViewById(R.id.playCloseImageButton);
        progressBar = findViewById(R.id.progressBar);
        final TextView textViewProgress = findViewById(R.id.progressBarTextView);

        closeButton.setOnClickListener(v1 -> {
            Tools tools = new Tools();
            tools.vibrate(LoadingAd.this);
            finish();
        });

        // disable close button on ad
        closeButton.setEnabled(false);

        // no wait time unless a timed ad was requested
        if (!sharedPreferences.getBoolean("showTimerAd", false)) {
            // With a zero duration, CountDownTimer.start() calls onFinish straight away, so the
            // close button is enabled with no wait.
            countDownTime = 0;
        } else {
            // The flag is consumed here, so one request gives one timed visit; later visits can
            // close at once unless the flag is set again.
            editor.putBoolean("showTimerAd", false);
            editor.apply();
        }

        getTime = countDownTime;
        if (restartTimer == true) {
            getTime = countDownTimeBackup;
        }

        // Ticks every 1000 ms. onPause, onResume and onConfigurationChanged later cancel and start
        // this same timer object.
        countDownTimer = new CountDownTimer(getTime, 1000) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps the latest remaining time, which onConfigurationChanged reads back.
                countDownTimeBackup = millisUntilFinished;
                // Integer division truncates, so 7400 ms left gives 7; with a bar max of 8, the
                // progress becomes 8 - 7 = 1.
                int seconds = (int) (millisUntilFinished / 1000);

                // Update the progress bar
                progressBar.setProgress(progressBar.getMax() - seconds);

                // Update the TextView
                textViewProgress.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                // The countdown has finished, hide the progress bar
                progressBar.setVisibility(View.GONE);

                // enable the close button
                closeButton.setEnabled(true);

                // hide the countdown text
                textViewProgress.setVisibility(View.GONE);
            }
        }.start();

        TextView unlimitedAdTextView = findViewById(R.id.unlimitedAdTextView);
        unlimitedAdTextView.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools tools = new Tools();
                tools.vibrate(LoadingAd.this);

                try {
                    // Tries the store app's scheme first. If no installed app handles it,
                    // ActivityNotFoundException falls back to the web page for the same listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorlaria.learnoldnorse")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dorlaria.learnoldnorse")));
                }
            }
        }));

        TextView premium_showcase_textView1 = findViewById(R.id.premium_showcase_textView1);
        // Appends a smaller subtitle under each label's existing text. The whole string is parsed
        // as HTML, including the layout text, so any markup characters in that text are
        // interpreted.
        premium_showcase_textView1.setText(Html.fromHtml(premium_showcase_textView1.getText().toString()
                + "<br><small>Remove all interruptions and learn faster.</small>"));

        TextView premium_showcase_textView2 = findViewById(R.id.premium_showcase_textView2);
        premium_showcase_textView2.setText(Html.fromHtml(premium_showcase_textView2.getText().toString()
                + "<br><small>No more restrictions or locked features.</small>"));

        TextView premium_showcase_textView3 = findViewById(R.id.premium_showcase_textView3);
        premium_showcase_textView3.setText(Html.fromHtml(premium_showcase_textView3.getText().toString()
                + "<br><small>Get unlimited hearts for unlimited mistakes.</small>"));

        TextView premium_showcase_textView4 = findViewById(R.id.premium_showcase_textView4);
        premium_showcase_textView4.setText(Html.fromHtml(premium_showcase_textView4.getText().toString()
                + "<br><small>Earn double gems during certain hours.</small>"));

        TextView premium_showcase_textView9 = findViewById(R.id.premium_showcase_textView9);
        premium_showcase_textView9.setText(Html.fromHtml(premium_showcase_textView9.getText().toString()
                + "<br><small>Learn specific areas such as Greetings or Hobbies.</small>"));

        TextView premium_showcase_textView5 = findViewById(R.id.premium_showcase_textView5);
        premium_showcase_textView5.setText(Html.fromHtml(premium_showcase_textView5.getText().toString()
                + "<br><small>Play on the go with offline support for lessons.</small>"));

        TextView premium_showcase_textView6 = findViewById(R.id.premium_showcase_textView6);
        premium_showcase_textView6.setText(Html.fromHtml(premium_showcase_textView6.getText().toString()
                + "<br><small>Reveal parts of the answers by exchanging gems for hints.</small>"));

        TextView premium_showcase_textView7 = findViewById(R.id.premium_showcase_textView7);
        premium_showcase_textView7.setText(Html.fromHtml(premium_showcase_textView7.getText().toString()
                + "<br><small>Edit the amount of lessons offered per course.</small>"));

        TextView premium_showcase_textView8 = findViewById(R.id.premium_showcase_textView8);
        premium_showcase_textView8.setText(Html.fromHtml(premium_showcase_textView8.getText().toString()
                + "<br><small>Support the project with a one-off payment for unlimited learning potential, forever.</small>"));
    }

    @Override
    protected void onPause() {
        // Cancels before the activity goes to the background, so no ticks and no onFinish run
        // while it is paused.
        countDownTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        restartTimer = true;
        // start() counts down from the duration that was passed to the constructor.
        countDownTimer.start();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        //Check if the orientation is landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "onConfigurationChanged: ORIENTATION_LANDSCAPE");

            // Cancelling before starting keeps a single countdown running on the rotated screen.
            countDownTimer.cancel();
            restartTimer = true;

            getTime = countDownTimeBackup;
            countDownTimer.start();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "onConfigurationChanged: ORIENTATION_PORTRAIT");

            countDownTimer.cancel();
            restartTimer = true;

            getTime = countDownTimeBackup;
            countDownTimer.start();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Disable the back button while the close button is disabled
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Returning true consumes the back key's release, so the screen cannot be left before
            // onFinish enables the close button; other keys pass through.
            if (closeButton.isEnabled() == false) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
