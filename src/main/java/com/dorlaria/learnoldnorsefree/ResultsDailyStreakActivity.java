/*
 * Shows the daily streak. The stored dailyStreak count ticks up from one less than its value, and
 * five day labels show today and the four days before it. Each label is coloured by whether its
 * date appears in the stored dailyStreakDates string. The labels are filled from today backwards
 * by stepping one shared Calendar back a day at a time, then faded in with durations that lengthen
 * from the oldest day to today. Continue and close both run onClose, and share sends the shown
 * count as plain text.
 */
package com.dorlaria.learnoldnorsefree;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;

public class ResultsDailyStreakActivity extends AppCompatActivity {
    /**
     * Both are bound to the "prefs" file in onCreate; nothing in this screen writes through the
     * editor.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_results_daily_streak);
        this.sharedPreferences = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();
        TextView dailyStreakTextView = this.findViewById(R.id.resultsDailyStreakTextView);
        // A placeholder until the animator's first frame replaces it.
        dailyStreakTextView.setText(String.valueOf(0));
        // Animates from streak minus one to streak, so a streak of 5 ticks from 4 to 5 in one
        // second; with no stored streak it runs from -1 to 0.
        ValueAnimator dailyStreakAnim = ValueAnimator.ofInt(sharedPreferences.getInt("dailyStreak", 0) - 1, sharedPreferences.getInt("dailyStreak", 0));
        dailyStreakAnim.setDuration(1000);
        dailyStreakAnim.addUpdateListener((a) -> {
            dailyStreakTextView.setText(Html.fromHtml((a.getAnimatedValue().toString())));
        });
        dailyStreakAnim.start();
        final TextView continueTextView = this.findViewById(R.id.resultsContinueTextView);
        final ImageButton resultsShareImageButton = this.findViewById(R.id.shareResultsImageButton);
        final ImageButton closeImageButton = this.findViewById(R.id.playCloseImageButton);
        TextView dateTextView1 = this.findViewById(R.id.resultsDateTextView1);
        TextView dateTextView2 = this.findViewById(R.id.resultsDateTextView2);
        TextView dateTextView3 = this.findViewById(R.id.resultsDateTextView3);
        TextView dateTextView4 = this.findViewById(R.id.resultsDateTextView4);
        TextView dateTextView5 = this.findViewById(R.id.resultsDateTextView5);
        // Show today and the four days before it, marking the days present in the streak
        Calendar ca = Calendar.getInstance();
        // ca starts at the current moment, and adding zero days leaves it on today; each later add
        // of -1 moves it back one day, and Calendar carries the change across month and year
        // boundaries.
        ca.add(Calendar.DAY_OF_YEAR, 0);
        Date date1 = ca.getTime();
        // The same formatted string serves as the label text and as the search key in
        // dailyStreakDates, so the stored dates must come from the same formatter for matches to
        // succeed.
        String formattedDate1 = Tools.formatDateToString(date1);
        // Only for display, the calendar's year is shortened by dropping its first two characters
        // wherever it appears; the unshortened formattedDate1 is what gets matched.
        dateTextView5.setText(formattedDate1.replace(String.valueOf(ca.get(Calendar.YEAR)), String.valueOf(ca.get(Calendar.YEAR)).substring(2)));
        // The match is a plain substring test on the stored string: an absent date gets the red
        // background and a present one the yellow; if the store is missing or empty, every day is
        // red.
        if (!sharedPreferences.getString("dailyStreakDates", "").contains(formattedDate1)) {
            dateTextView5.setBackgroundResource(R.drawable.squircle_red_select_background);
        } else {
            dateTextView5.setBackgroundResource(R.drawable.squircle_select_background_yellow);
        }
        // Each following block repeats the same steps one day earlier and fills the labels right
        // to left: view 4 is yesterday and view 1 is four days ago.
        ca.add(Calendar.DAY_OF_YEAR, -1);
        Date date2 = ca.getTime();
        String formattedDate2 = Tools.formatDateToString(date2);
        dateTextView4.setText(formattedDate2.replace(String.valueOf(ca.get(Calendar.YEAR)), String.valueOf(ca.get(Calendar.YEAR)).substring(2)));
        if (!sharedPreferences.getString("dailyStreakDates", "").contains(formattedDate2)) {
            dateTextView4.setBackgroundResource(R.drawable.squircle_red_select_background);
        } else {
            dateTextView4.setBackgroundResource(R.drawable.squircle_select_background_yellow);
        }
        ca.add(Calendar.DAY_OF_YEAR, -1);
        Date date3 = ca.getTime();
        String formattedDate3 = Tools.formatDateToString(date3);
        dateTextView3.setText(formattedDate3.replace(String.valueOf(ca.get(Calendar.YEAR)), String.valueOf(ca.get(Calendar.YEAR)).substring(2)));
        if (!sharedPreferences.getString("dailyStreakDates", "").contains(formattedDate3)) {
            dateTextView3.setBackgroundResource(R.drawable.squircle_red_select_background);
        } else {
            dateTextView3.setBackgroundResource(R.drawable.squircle_select_background_yellow);
        }
        ca.add(Calendar.DAY_OF_YEAR, -1);
        Date date4 = ca.getTime();
        String formattedDate4 = Tools.formatDateToString(date4);
        dateTextView2.setText(formattedDate4.replace(String.valueOf(ca.get(Calendar.YEAR)), String.valueOf(ca.get(Calendar.YEAR)).substring(2)));
        if (!sharedPreferences.getString("dailyStreakDates", "").contains(formattedDate4)) {
            dateTextView2.setBackgroundResource(R.drawable.squircle_red_select_background);
        } else {
            dateTextView2.setBackgroundResource(R.drawable.squircle_select_background_yellow);
        }
        ca.add(Calendar.DAY_OF_YEAR, -1);
        Date date5 = ca.getTime();
        String formattedDate5 = Tools.formatDateToString(date5);
        dateTextView1.setText(formattedDate5.replace(String.valueOf(ca.get(Calendar.YEAR)), String.valueOf(ca.get(Calendar.YEAR)).substring(2)));
        if (!sharedPreferences.getString("dailyStreakDates", "").contains(formattedDate5)) {
            dateTextView1.setBackgroundResource(R.drawable.squircle_red_select_background);
        } else {
            dateTextView1.setBackgroundResource(R.drawable.squircle_select_background_yellow);
        }
        // A fresh Animation is loaded each time because setDuration changes the instance it is
        // called on. Durations grow by 500 ms from the oldest day (view 1) to today (view 5), so
        // today finishes appearing last, at 2.5 s.
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setDuration(500);
        dateTextView1.startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setDuration(1000);
        dateTextView2.startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setDuration(1500);
        dateTextView3.startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setDuration(2000);
        dateTextView4.startAnimation(fadeIn);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setDuration(2500);
        dateTextView5.startAnimation(fadeIn);
        // Unlike the lesson results screen, these controls are never disabled, so the user can
        // leave while the animations are still running.
        continueTextView.setOnClickListener((view) -> {
            onClose();
        });
        resultsShareImageButton.setOnClickListener((view) -> {
            // Uses the label's current text, which can still be the lower number if the user taps
            // within the first second.
            String message = "My " + this.getString(R.string.app_name) + " day streak: " + dailyStreakTextView.getText().toString();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            this.startActivity(intent);
        });
        closeImageButton.setOnClickListener((view) -> {
            onClose();
        });
        View mView = findViewById(R.id.activityMainViewGradient);
        // Same theme handling as the lesson results screen: black gradient in dark mode, otherwise
        // the white gradient rotated 180 degrees.
        int nightModeFlags = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            mView.setBackgroundResource(R.drawable.gradient_black);
        } else {
            mView.setBackgroundResource(R.drawable.gradient_white);
            mView.setRotation(180f);
        }
    }

    /**
     * Gives haptic feedback through Tools.vibrate and closes; no ad flag or follow-up screen is
     * involved here.
     */
    public void onClose() {
        Tools tools = new Tools();
        tools.vibrate(this);
        this.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is swallowed on this screen
        int keyCode = event.getKeyCode();
        // Only the back key-up is consumed; its key-down still reaches the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
