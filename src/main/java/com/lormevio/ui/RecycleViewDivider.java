/*
 * Reserves a gap after each RecyclerView item and paints a filled line in it, in one colour taken
 * from resources. getItemOffsets makes the gap and onDraw fills it for each child on screen, so
 * both read the same orientation and thickness fixed in the constructor.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gjj.shebao.R;

/**
 * Lines between RecyclerView items: VERTICAL draws a line under each item, HORIZONTAL a line to
 * the right of each item; both together draw a grid.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mDividerHeight;
    private final Paint mPaint = new Paint();

    /**
     * dividerHeight is the line thickness in pixels.
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint.setColor(ContextCompat.getColor(context, R.color.gjj_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is taken as horizontal; with thickness 2, each item
        // gets a 2-pixel gap under it, or to its right.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the children now laid out are visited; onDraw paints beneath the item views, so the
        // line shows in the gap the offsets left.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adding the bottom margin puts the line below the child's margin, not over it.
                int top = child.getBottom() + params.bottomMargin;
                // The line runs one thickness past the child's right edge, so that, with a
                // HORIZONTAL divider also set, the corner where the two lines cross is filled.
                c.drawRect(child.getLeft(), top, child.getRight() + mDividerHeight, top + mDividerHeight, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin;
                // The vertical line spans only the child's own top to bottom; the corner is left
                // to the VERTICAL divider.
                c.drawRect(left, child.getTop(), left + mDividerHeight, child.getBottom(), mPaint);
            }
        }
    }
}
