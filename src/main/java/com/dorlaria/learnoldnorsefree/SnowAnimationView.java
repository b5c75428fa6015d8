/*
 * Draws a continuous snowfall of 25 gray circles on a View. onSizeChanged scatters the flakes at
 * random across the new size with random fall and drift speeds. onDraw paints them, moves each by
 * its speeds, sends any that pass the bottom back to the top, and calls invalidate to request the
 * next frame, so motion is measured per frame rather than per unit of time. No flakes exist until
 * the view has been given a size.
 */
package com.dorlaria.learnoldnorsefree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SnowAnimationView extends View {

    private static final int NUM_SNOWFLAKES = 25;

    private final List<Snowflake> snowflakes = new ArrayList<>();
    private final Paint paint = new Paint();

    public SnowAnimationView(Context context) {
        super(context);
        init();
    }

    public SnowAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnowAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; the paint colour is set once, so every flake is drawn in
     * the same gray.
     */
    private void init() {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Random random = new Random();
        // A resize replaces the whole set rather than rescaling the existing positions.
        snowflakes.clear();
        for (int i = 0; i < NUM_SNOWFLAKES; i++) {
            // Math.max keeps the bound at least 1, since Random.nextInt throws on zero, so a
            // zero-sized view places every flake at 0.
            float x = random.nextInt(Math.max(w, 1));
            float y = random.nextInt(Math.max(h, 1));
            // Fall speed ranges from 1 to 6 px per frame, and drift from -1 to 1 px per frame.
            float speed = 1 + random.nextFloat() * 5;
            float horizontalSpeed = -1 + random.nextFloat() * 2;
            snowflakes.add(new Snowflake(x, y, speed, horizontalSpeed));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Flakes are painted at their current positions before they move, so each frame shows the
        // positions computed in the previous pass.
        for (Snowflake snowflake : snowflakes) {
            canvas.drawCircle(snowflake.x, snowflake.y, snowflake.size, paint);
        }
        for (Snowflake snowflake : snowflakes) {
            snowflake.y += snowflake.speed;
            snowflake.x += snowflake.horizontalSpeed;
            // Flakes falling off the bottom restart at the top at a random x
            if (snowflake.y > getHeight()) {
                snowflake.y = 0;
                snowflake.x = new Random().nextInt(Math.max(getWidth(), 1));
            }
            // Drift is clamped at the side edges rather than wrapped, so a flake drifting outward
            // slides down the edge until it falls past the bottom.
            if (snowflake.x < 0) {
                snowflake.x = 0;
            } else if (snowflake.x > getWidth()) {
                snowflake.x = getWidth();
            }
        }
        // Requesting a redraw from inside onDraw keeps the animation running for as long as the
        // view keeps being drawn.
        invalidate();
    }

    private static class Snowflake {
        float x;
        float y;
        float speed;
        float horizontalSpeed;
        float size;
        Random random = new Random();
        /**
         * Field initializers run before the constructor body, so each flake's radius is a random
         * value from 5 to 20 px, fixed when it is created.
         */
        float sizeRandom = random.nextFloat() * 15 + 5;
        Snowflake(float x, float y, float speed, float horizontalSpeed) {
            this.x = x;
            this.y = y;
            this.speed = speed;
            this.horizontalSpeed = horizontalSpeed;
            this.size = sizeRandom;
        }
    }

}
