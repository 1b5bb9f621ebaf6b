package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.gjj.shebao.R;

/**
 * Sparks circling round the middle of the view while the login progress runs. It is redrawn
 * frame by frame only while shown and on screen, so stopping it leaves nothing running.
 */
public class SparkView extends View {

    private static final int SPARK_COUNT = 8;
    private static final long TURN_TIME = 1600; // ms for one turn

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;
    private long mStartTime;
    private float mSparkRadius;

    public SparkView(Context context) {
        this(context, null);
    }

    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.gjj_text_blue));
    }

    /**
     * Starts the sparks; context gives the screen density for their size.
     */
    public void show(Context context) {
        mSparkRadius = 3 * context.getResources().getDisplayMetrics().density;
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        invalidate();
    }

    /**
     * Stops and clears the sparks; safe to call at any time and more than once.
     */
    public void stop() {
        if (mRunning) {
            mRunning = false;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRunning) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float orbit = Math.max(0, Math.min(cx, cy) - mSparkRadius * 2);
        float turn = (float) ((SystemClock.uptimeMillis() - mStartTime) % TURN_TIME) / TURN_TIME;
        for (int i = 0; i < SPARK_COUNT; i++) {
            double angle = 2 * Math.PI * (turn + (float) i / SPARK_COUNT);
            // the sparks fade along the ring, so the ring seems to turn
            mPaint.setAlpha(255 * (i + 1) / SPARK_COUNT);
            canvas.drawCircle(cx + (float) (orbit * Math.cos(angle)), cy + (float) (orbit * Math.sin(angle)),
                    mSparkRadius * (i + 1) / SPARK_COUNT + 1, mPaint);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
