package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gjj.shebao.R;

/**
 * A TextView that can draw a one-pixel line along its bottom edge.
 */
public class BorderTextVeiw extends TextView {

    private boolean mDrawBorder;
    private int mBorderLeft;
    private final Paint mBorderPaint = new Paint();

    public BorderTextVeiw(Context context) {
        super(context);
        mBorderPaint.setColor(ContextCompat.getColor(context, R.color.gjj_login_border));
    }

    public BorderTextVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setColor(ContextCompat.getColor(context, R.color.gjj_login_border));
    }

    /**
     * drawBorder turns the bottom line on or off; borderColor is its colour, null for the
     * default border colour.
     */
    public void setParams(boolean drawBorder, Integer borderColor) {
        mDrawBorder = drawBorder;
        mBorderPaint.setColor(borderColor != null ? borderColor
                : ContextCompat.getColor(getContext(), R.color.gjj_login_border));
        invalidate();
    }

    /**
     * Sets the text's left padding in pixels; insetBorder true starts the bottom line at the same
     * distance, false keeps it across the full width.
     */
    public void setPaddingLeft(int px, boolean insetBorder) {
        setPadding(px, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        mBorderLeft = insetBorder ? px : 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawBorder) {
            int bottom = getHeight() + getScrollY();
            canvas.drawRect(mBorderLeft + getScrollX(), bottom - 1, getWidth() + getScrollX(), bottom,
                    mBorderPaint);
        }
    }
}
