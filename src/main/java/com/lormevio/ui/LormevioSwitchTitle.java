package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gjj.shebao.R;

import java.util.List;

/**
 * A row of titles, one of them selected and underlined. It either follows a ViewPager (a title
 * tap turns the pager, a page change selects its title) or reports title taps to a callback.
 * Setting the titles never calls back by itself.
 */
public class LormevioSwitchTitle extends LinearLayout {

    /**
     * Told the page the pager turned to.
     */
    public interface PageChangeListener {
        void pageChange(int position);
    }

    /**
     * Told the title that was tapped or set with {@link #refreshPos(int)}.
     */
    public interface OnClickCallback {
        void onTitleClick(int pos);
    }

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mPagerListener;
    private OnClickCallback mClickCallback;
    private int mSelected;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;

    public LormevioSwitchTitle(Context context) {
        this(context, null);
    }

    public LormevioSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.gjj_text_blue));
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    /**
     * Follows the pager: titles[i] stands for page i. Calling it again replaces the titles and the
     * pager listener set before, so each page change is reported once.
     */
    public void setParams(final ViewPager pager, List<String> titles, final PageChangeListener listener) {
        if (mPagerListener != null) {
            mPager.removeOnPageChangeListener(mPagerListener);
        }
        mPager = pager;
        mPagerListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
                listener.pageChange(position);
            }
        };
        pager.addOnPageChangeListener(mPagerListener);
        buildTitles(titles);
        select(pager.getCurrentItem());
    }

    /**
     * Reports title taps to callback; the first title starts selected.
     */
    public void setParams(List<String> titles, OnClickCallback callback) {
        mClickCallback = callback;
        buildTitles(titles);
        select(0);
    }

    /**
     * Selects the title at pos and reports it to the callback as a tap would, even while this
     * view is hidden.
     */
    public void refreshPos(int pos) {
        select(pos);
        mClickCallback.onTitleClick(pos);
    }

    private void buildTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int pos = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager != null) {
                        mPager.setCurrentItem(pos);
                    } else {
                        refreshPos(pos);
                    }
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void select(int pos) {
        mSelected = pos;
        int normal = ContextCompat.getColor(getContext(), R.color.gjj_text_primary);
        int active = ContextCompat.getColor(getContext(), R.color.gjj_text_blue);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? active : normal);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelected >= 0 && mSelected < getChildCount()) {
            View tab = getChildAt(mSelected);
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(),
                    mIndicatorPaint);
        }
    }
}
