/*
 * Splits the view's height into equal slots, one per letter, and draws each letter centred in its
 * slot. A touch maps the finger's y to a slot; the chosen slot is highlighted and its letter
 * reported, but only when it differs from the last one. Lifting or cancelling clears the highlight
 * and the pressed background. An empty list draws nothing and takes no touches.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gjj.shebao.R;

/**
 * A vertical bar of index letters, each in an equal slot. Touching or sliding over it reports the
 * letter under the finger whenever it changes.
 */
public class SideBar extends View {

    /**
     * Told the letter now under the finger.
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] mItems = new String[0];
    private OnTouchingLetterChangedListener mListener;
    /**
     * Index of the highlighted slot; -1 means none.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Upper bound for the letter size, 12sp in pixels, so few letters on a tall bar don't grow
        // huge.
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void updateItems(String[] items) {
        mItems = items;
        // The highlight is dropped because the old index may not match the new list.
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.length == 0) {
            return;
        }
        float slot = (float) getHeight() / mItems.length;
        // Letters take 80% of a slot at most: a 400-pixel bar with 26 letters has slots of about
        // 15.4 pixels, so text is about 12.3 pixels unless 12sp is smaller.
        mPaint.setTextSize(Math.min(mMaxTextSize, slot * 0.8f));
        for (int i = 0; i < mItems.length; i++) {
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    i == mChoose ? R.color.gjj_text_blue : R.color.gjj_text_primary));
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs sit centred on the slot's middle.
            float y = slot * i + slot / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mItems[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.length == 0) {
            return false;
        }
        // With height 260 and 26 letters, y = 135 gives 13.5, truncated to slot 13; a slight drag
        // above the top truncates toward zero onto slot 0, and anything farther out fails the
        // range check below.
        int index = (int) (event.getY() / getHeight() * mItems.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.widget_sidebar_pressed));
                // Repeats within the same slot are ignored, so the listener hears each letter once
                // per pass.
                if (index != mChoose && index >= 0 && index < mItems.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(mItems[index]);
                    }
                    invalidate();
                }
                // Returning true on DOWN keeps the following MOVE and UP events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Colour 0 is fully transparent, removing the pressed background.
                setBackgroundColor(0);
                mChoose = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
