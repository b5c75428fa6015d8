/*
 * Shows the results of a finished lesson from values left in the "prefs" store and reveals them on
 * a staggered timeline before the user may leave. onCreate reads resultsCorrectAnswers,
 * resultsTotalTime, resultsAccuracy, resultsGems and lessonsDifficulty, then schedules each reveal
 * with Handler delays of one, two and three seconds, plus a fourth second for the hard-mode bonus.
 * The continue, share and close controls start disabled, and the last step of that chain enables
 * them. Continue and close both go through onClose, which in the free build raises an ad flag and
 * opens LoadingAd before finishing.
 */
package com.dorlaria.learnoldnorsefree;

import static android.content.ContentValues.TAG;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ResultsActivity extends AppCompatActivity {
    /**
     * Both are bound to the "prefs" file in onCreate; the editor is used only by onClose to set
     * the ad flag.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_results);
        this.sharedPreferences = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();
        TextView correctAnswersTextView = this.findViewById(R.id.resultsCorrectAnswersTextView);
        // resultsCorrectAnswers must have the form "correct/total" with an integer before the
        // slash, otherwise the parse or the [1] index throws; for "7/10" this counts from 0 up to
        // 7 over one second.
        ValueAnimator correctAnswersAnim = ValueAnimator.ofInt(0, Integer.parseInt(sharedPreferences.getString("resultsCorrectAnswers", "").split("/")[0]));
        // The part after the slash stays fixed as the denominator, so the label starts at 0/10 and
        // ends at 7/10.
        String correctAnswersText = sharedPreferences.getString("resultsCorrectAnswers", "").split("/")[1];
        correctAnswersTextView.setText(Html.fromHtml("0/" + correctAnswersText));
        correctAnswersAnim.setDuration(1000);
        correctAnswersAnim.addUpdateListener((a) -> {
            correctAnswersTextView.setText(Html.fromHtml((a.getAnimatedValue().toString()) + "/" + correctAnswersText));
        });
        correctAnswersAnim.start();
        TextView totalAmountTimeTextView = this.findViewById(R.id.resultsTimeTextView);
        totalAmountTimeTextView.setText("");
        // One second in, as the correct-answer count finishes, the stored time string is shown as
        // it is and faded in; the view was blanked just above so nothing shows before then.
        new Handler().postDelayed(() -> {totalAmountTimeTextView.setText(this.sharedPreferences.getString("resultsTotalTime", "")); Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeIn.setDuration(1000);
            totalAmountTimeTextView.startAnimation(fadeIn);}, 1000);

        TextView accuracyTextView = this.findViewById(R.id.resultsAccuracyTextView);
        String accuracyText = "0%";
        accuracyTextView.setText(accuracyText);
        new Handler().postDelayed(() -> {
            // Only the whole part of the stored accuracy is kept: "87.5%" loses its percent sign,
            // is split on the literal dot (escaped because split takes a regex) and gives 87; a
            // value with no dot, such as "90%", gives 90.
            ValueAnimator accuracyAnim = ValueAnimator.ofInt(0, Integer.parseInt(sharedPreferences.getString("resultsAccuracy", "").replace("%", "").split("\\.")[0]));
            accuracyAnim.setDuration(1000);
            accuracyAnim.addUpdateListener((a) -> {
                accuracyTextView.setText(Html.fromHtml((a.getAnimatedValue().toString()) + "%"));
            });
            accuracyAnim.start();
        }, 2000);
        TextView continueTextView = this.findViewById(R.id.resultsContinueTextView);
        final ImageButton resultsShareImageButton = this.findViewById(R.id.shareResultsImageButton);
        final ImageButton closeImageButton = this.findViewById(R.id.playCloseImageButton);
        // Buttons stay disabled until the results animations have finished
        continueTextView.setEnabled(false);
        resultsShareImageButton.setEnabled(false);
        closeImageButton.setEnabled(false);
        // Half alpha marks the disabled state; both branches of the three-second step restore full
        // alpha when they re-enable the controls.
        continueTextView.setAlpha(0.5f);
        resultsShareImageButton.setAlpha(0.5f);
        closeImageButton.setAlpha(0.5f);
        String startGemEarned = "0";
        TextView gemsEarnedTextView = this.findViewById(R.id.resultsGemsEarnedTextView);
        gemsEarnedTextView.setText(startGemEarned);
        new Handler().postDelayed(() -> {
            // At three seconds resultsGems, which must parse as an integer, counts up from 0; the
            // difficulty check that follows decides when the controls unlock.
            ValueAnimator gemEarnedAnim1 = ValueAnimator.ofInt(0, Integer.parseInt(this.sharedPreferences.getString("resultsGems", "")));
            gemEarnedAnim1.setDuration(1000);
            gemEarnedAnim1.addUpdateListener((a) -> {
                gemsEarnedTextView.setText(a.getAnimatedValue().toString());
            });
            gemEarnedAnim1.start();
            // A missing lessonsDifficulty counts as "normal", and the comparison ignores case, so
            // "Hard" also qualifies.
            String difficulty = this.sharedPreferences.getString("lessonsDifficulty", "normal");
            if (difficulty.equalsIgnoreCase("hard")) {
                // Hard difficulty adds a bonus of 5 gems
                new Handler().postDelayed(() -> {
                    TextView difficultyBonusONTextView = this.findViewById(R.id.difficultyBonusResultsTextView);
                    difficultyBonusONTextView.setVisibility(View.VISIBLE);
                    Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                    difficultyBonusONTextView.startAnimation(fadeIn);
                    // Counts on from the base gems to base plus 5, for example 12 to 17; only the
                    // displayed number changes, and this screen writes nothing back to
                    // resultsGems.
                    ValueAnimator gemEarnedAnim2 = ValueAnimator.ofInt(Integer.parseInt(this.sharedPreferences.getString("resultsGems", "")), Integer.parseInt(this.sharedPreferences.getString("resultsGems", "")) + 5);
                    gemEarnedAnim2.setDuration(1000);
                    gemEarnedAnim2.addUpdateListener((a) -> {
                        gemsEarnedTextView.setText(a.getAnimatedValue().toString());
                    });
                    gemEarnedAnim2.start();
                    // In hard mode the controls unlock only here, at four seconds, as the bonus
                    // animation starts.
                    continueTextView.setEnabled(true);
                    resultsShareImageButton.setEnabled(true);
                    closeImageButton.setEnabled(true);
                    continueTextView.setAlpha(1f);
                    resultsShareImageButton.setAlpha(1f);
                    closeImageButton.setAlpha(1f);
                }, 1000);
            }
            else {
                // Without the bonus the controls unlock as soon as the gem count starts, at three
                // seconds.
                continueTextView.setEnabled(true);
                resultsShareImageButton.setEnabled(true);
                closeImageButton.setEnabled(true);
                continueTextView.setAlpha(1f);
                resultsShareImageButton.setAlpha(1f);
                closeImageButton.setAlpha(1f);
            }
        }, 3000);
        continueTextView.setOnClickListener((view) -> {
                onClose();
        });
        resultsShareImageButton.setOnClickListener((view) -> {
                // The message is built from the labels' current text rather than from preferences,
                // so it holds whatever the animations show at the moment of the tap.
                String message = "My " + this.getString(R.string.app_name) + " app course results:\nCorrect answers: " + correctAnswersTextView.getText().toString() + "\nTime: " + totalAmountTimeTextView.getText().toString() + "\nAccuracy: " + accuracyTextView.getText().toString() + "\nGems earned: " + gemsEarnedTextView.getText().toString();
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
        // Dark theme gets the black gradient; in light theme the white gradient is turned 180
        // degrees.
        int nightModeFlags = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            mView.setBackgroundResource(R.drawable.gradient_black);
        } else {
            mView.setBackgroundResource(R.drawable.gradient_white);
            mView.setRotation(180f);
        }
    }

    /**
     * Shared by continue and close. In the free build it sets showTimerAd and starts LoadingAd;
     * CLEAR_TOP with SINGLE_TOP brings an existing LoadingAd in the task to the top and clears
     * what sits above it, instead of stacking a new one. In every case this screen then finishes.
     */
    public void onClose() {
        Tools tools = new Tools();
        tools.vibrate(this);
        if (MainActivity.isUsingFree) {
            editor.putBoolean("showTimerAd", true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
            Intent intent = new Intent(ResultsActivity.this, LoadingAd.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
        }
        this.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is swallowed on this screen
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-up is consumed; the key-down still goes to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation and does not rebuild the layout; super is still called so
        // the base class sees the change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "onConfigurationChanged: ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "onConfigurationChanged: ORIENTATION_PORTRAIT");
        }
        super.onConfigurationChanged(newConfig);
    }
}
