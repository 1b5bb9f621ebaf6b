package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * A {@link RefreshLayout} whose header grows while the user pulls down, up to twice its height,
 * and springs back on release (the damping and spring-back of {@link PullStretchLayout}).
 */
public class PullZoomRefreshLayout extends RefreshLayout {

    private static final float MAX_SCALE = 2.0f;
    private static final int MIN_SETTLE_DURATION = 200; // ms

    private View mZoomHeader;
    private int mHeaderHeight;
    private int mHeaderParamHeight;
    private float mScale = 1f;
    private float mLastMotionY;
    private ValueAnimator mPullBack;

    public PullZoomRefreshLayout(Context context) {
        super(context);
    }

    public PullZoomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * zoomHeader is the view that grows. content, which may be null, is the block inside it; only
     * the header's height changes, so the content keeps its size and is laid out again within the
     * grown header.
     */
    public void Init(View zoomHeader, View content) {
        mZoomHeader = zoomHeader;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mZoomHeader != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (mPullBack != null) {
                        mPullBack.cancel();
                    }
                    mLastMotionY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    // Only a pull that would also drag the refresh spinner zooms the header.
                    if (isEnabled() && !isRefreshing() && !canChildScrollUp()) {
                        zoomBy(y - mLastMotionY);
                    }
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pullBack();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Damped drag: each pixel of finger travel adds less height the taller the header already
     * is.
     */
    private void zoomBy(float dy) {
        if (mHeaderHeight <= 0) {
            mHeaderHeight = mZoomHeader.getHeight();
            mHeaderParamHeight = mZoomHeader.getLayoutParams().height;
            if (mHeaderHeight <= 0) {
                return;
            }
        }
        if (mScale <= 1f && dy <= 0) {
            return;
        }
        float height = mHeaderHeight * mScale;
        float offset = 0.5f * dy * (mHeaderHeight / height);
        setScale(clamp((height + offset) / mHeaderHeight, 1f, MAX_SCALE));
    }

    private void setScale(float scale) {
        mScale = scale;
        ViewGroup.LayoutParams params = mZoomHeader.getLayoutParams();
        params.height = scale <= 1f ? mHeaderParamHeight : (int) (mHeaderHeight * scale);
        mZoomHeader.setLayoutParams(params);
    }

    private void pullBack() {
        if (mScale <= 1f) {
            return;
        }
        mPullBack = ValueAnimator.ofFloat(mScale, 1f);
        mPullBack.setDuration((long) (MIN_SETTLE_DURATION * mScale));
        mPullBack.setInterpolator(sInterpolator);
        mPullBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScale((Float) animation.getAnimatedValue());
            }
        });
        mPullBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPullBack = null;
            }
        });
        mPullBack.start();
    }

    // Quintic ease-out
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
