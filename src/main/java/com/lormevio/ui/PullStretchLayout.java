/*
 * A vertical scroll view whose bottom section, the view passed to initLayout, can be pulled taller
 * by dragging upward once the scroll reaches its end, then springs back on release.
 * dispatchTouchEvent tracks one pointer, grows the section's layout height with damping, keeps the
 * view scrolled to the bottom and rescales the inner views through setContentViewHeight.
 * onScrollChanged sets mStretchEnabled, which gates every stretch. mChildClickable decides whether
 * onInterceptTouchEvent takes touches away from the children. On release, finishPull calls the
 * refresh listener past a threshold scale and animates the height back to its base size.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gjj.shebao.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class PullStretchLayout extends NestedScrollView {

	private View mContainor;
	private View mContent;
	private TextView mContentDesc;
	private View mContentEye;
	private View mContentMouse;

	private View mFooter;
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;
	/**
	 * Base height in pixels of the stretchable section; every scale below is a ratio of the
	 * current height to this.
	 */
	private int mContainorHeight;
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mStretchEnabled = false;

	private final float mMaxScale = 2.0f;
	/**
	 * A release while mScale exceeds this calls the refresh listener; with a 400 px base, that
	 * means a height above 568 px.
	 */
	private final float REFRESH_SCALE = 1.42f;
	/**
	 * mLastScale is the unclamped ratio from the last move, and mScale is that ratio clamped to
	 * [1, mMaxScale], which drives the height and the spring-back.
	 */
	private float mLastScale;
	private float mScale;

	/**
	 * When false, onInterceptTouchEvent takes every event, so children receive none. It is cleared
	 * while stretched and set again on touch down and when the spring-back ends or is cancelled.
	 */
	private boolean mChildClickable = false;

	public PullStretchLayout(Context context) {
		super(context);
	}

	public PullStretchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks up the inner views by id inside the given view and reads the base height from
	 * resources; the touch and resize code uses these, so this must run before the first touch.
	 */
	public void initLayout(Context context, View footer) {
		mContainor = footer;
		mContent = mContainor.findViewById(R.id.gjj_house_content);
		mContentDesc = (TextView) mContainor.findViewById(R.id.gjj_home_house_desc);
		mContentEye = mContainor.findViewById(R.id.gjj_house_eye);
		mContentMouse = mContainor.findViewById(R.id.gjj_house_mouse);
		mContainorHeight = getResources().getDimensionPixelSize(R.dimen.gjj_home_house_containor_height);
		mContainor.invalidate();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Stretching is only allowed once scrolled to the bottom
		if (getHeight() + t >= computeVerticalScrollRange()) {
			mStretchEnabled = true;
		} else {
			mStretchEnabled = false;
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mChildClickable ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			final int index = MotionEventCompat.getActionIndex(ev);
			mActivePointerId = MotionEventCompat.getPointerId(ev, index);
			if (mActivePointerId == INVALID_POINTER) {
				break;
			}
			mLastMotionX = MotionEventCompat.getX(ev, index);
			mLastMotionY = MotionEventCompat.getY(ev, index);
			mLastScale = mContainor.getHeight() / mContainorHeight;
			// Re-arms the one-time cancel that is sent on the first stretching move of a gesture.
			isNeedCancelParent = true;
			mChildClickable = true;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int pointIndex = MotionEventCompat.getActionIndex(ev);
			mActivePointerId = MotionEventCompat.getPointerId(ev, pointIndex);
			if (mActivePointerId == INVALID_POINTER) {
				finishPull();
				isNeedCancelParent = true;
				break;
			}
			// At or below base height the gesture behaves as a normal scroll again, so the cancel
			// is re-armed and children stay clickable.
			if (mContainor.getHeight() <= mContainorHeight) {
				isNeedCancelParent = false;
				mChildClickable = true;
			}
			// Outside the stretchable state only the last Y is tracked, so a later stretch starts
			// from the current finger position without a jump.
			if (!mStretchEnabled || isRefreshing() || mContainor.getHeight() < mContainorHeight) {
				mLastMotionY = MotionEventCompat.getY(ev, pointIndex);
				break;
			}

			if (mContainor.getHeight() != mContainorHeight) {
				mChildClickable = false;
			}
			ViewGroup.LayoutParams params = mContainor.getLayoutParams();
			final float y = MotionEventCompat.getY(ev, pointIndex);
			float offset = mLastMotionY - y;
			// A provisional scale halfway between the last scale and the raw one; it is used only
			// for the shrink test below and is then overwritten.
			float scale = (mLastMotionY - y + mContainor.getHeight()) / mContainorHeight;
			scale = mLastScale + (scale - mLastScale) / 2;

			// Not stretched and not growing: the section is pinned at base height and the move
			// goes to normal scrolling.
			if (mLastScale <= 1 && scale <= mLastScale) {
				params.height = mContainorHeight;
				setContentViewHeight(params.height, 1);
				mContainor.setLayoutParams(params);
				return super.dispatchTouchEvent(ev);
			}

			// Damp the drag distance the more the container is already stretched
			offset = 0.5f * offset * ((mContainorHeight * 1.0f) / params.height);

			// Example with a 400 px base: a 40 px upward drag at 400 px gives an offset of
			// 0.5*40*1 = 20 and a scale of 1.05. The same drag at 800 px gives 10, a scale of
			// 2.025, clamped to 2.
			scale = (params.height + offset) * 1.0f / mContainorHeight;

			mLastScale = scale;
			mScale = clamp(mLastScale, 1, mMaxScale);

			params.height = (int) (mContainorHeight * mScale);
			setContentViewHeight(params.height, mScale);
			// The scroll range changes only after the new height is laid out, so the scroll to the
			// bottom is posted to keep the grown section in view.
			post(new Runnable() {

				@Override
				public void run() {
					scrollTo(0, computeVerticalScrollRange() - getHeight());
				}
			});

			mContainor.setLayoutParams(params);
			mLastMotionY = y;

			// On the first stretching move, a copy of the event marked ACTION_CANCEL goes to the
			// superclass, so scrolling and any pressed child drop the gesture. Later moves are
			// consumed by returning true.
			if (isNeedCancelParent) {
				isNeedCancelParent = false;
				MotionEvent obtain = MotionEvent.obtain(ev);
				obtain.setAction(MotionEvent.ACTION_CANCEL);
				boolean handled = super.dispatchTouchEvent(obtain);
				obtain.recycle();
				return handled;
			}
			return true;

		}

		case MotionEvent.ACTION_POINTER_UP: {
			final int pointUpIndex = MotionEventCompat.getActionIndex(ev);
			final int pointId = MotionEventCompat.getPointerId(ev, pointUpIndex);
			// Only lifting the tracked pointer ends the pull; other fingers lifting are ignored.
			if (pointId == mActivePointerId) {
				finishPull();
			}
			break;

		}
		case MotionEvent.ACTION_UP:
			finishPull();
			break;
		default:
			break;

		}
		return super.dispatchTouchEvent(ev);
	}

	private void finishPull() {
		mActivePointerId = INVALID_POINTER;
		// There is nothing to settle if stretching is off or the section is not taller than its
		// base.
		if (!mStretchEnabled || isRefreshing() || mContainor.getHeight() <= mContainorHeight) {
			return;
		}

		if (mScale > REFRESH_SCALE && !isRefreshing() && mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}

		pullBackAnimation();
	}

	private boolean isRefreshing() {
		return false;
	}

	private void setContentViewHeight(int containorHeight, float scale) {

		// At or below the promise height the inner views use fixed resource sizes. Above it, eye
		// height grows with scale squared, mouse height with scale cubed and the eye's top margin
		// with the fourth power.
		if (containorHeight <= getResources().getDimensionPixelSize(R.dimen.gjj_home_house_containor_promise_height)) {
			mContent.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_height);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentEye.getLayoutParams();
			params.topMargin = 2;
			params.height = getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_eye_height);
			params = (FrameLayout.LayoutParams) mContentMouse.getLayoutParams();
			params.height = getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_mouse_height);
		} else {

			mContent.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentEye.getLayoutParams();
			// At scale 1.5 the margin is 2*5.0625, truncated to 10 px, and the eye height is 2.25
			// times its resource size.
			params.topMargin = (int) (2.0f * scale * scale * scale * scale);
			params.height = (int) (scale * getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_eye_height) * scale);

			params = (FrameLayout.LayoutParams) mContentMouse.getLayoutParams();
			params.height = (int) (scale * getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_mouse_height) * scale * scale);

		}
		// The label switches once the height exceeds REFRESH_SCALE times the base; the text change
		// is posted to run after the current event is handled.
		if (mStretchEnabled && !isRefreshing() && containorHeight > mContainorHeight && containorHeight > mContainorHeight * REFRESH_SCALE) {
			post(new Runnable() {

				@Override
				public void run() {
					mContentDesc.setText("松开跳转");
				}
			});

		} else {
			post(new Runnable() {

				@Override
				public void run() {
					mContentDesc.setText("上拉查看更多");
				}
			});
		}
	}

	private void pullBackAnimation() {
		ValueAnimator pullBack = ValueAnimator.ofFloat(mScale, 1);
		// Longer pulls settle more slowly: scale 1.5 gives 300 ms and the maximum of 2 gives 400
		// ms.
		long animationDuration = (long) (MIN_SETTLE_DURATION * mScale);
		pullBack.setInterpolator(sInterpolator);
		pullBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mContainor.getLayoutParams();
				params.height = (int) (mContainorHeight * value);
				setContentViewHeight(params.height, value);
				mContainor.setLayoutParams(params);
				if (value == 1) {
					mChildClickable = true;
				}

			}
		});

		// End and cancel both re-enable child clicks, so an animation that is cut short does not
		// leave the children blocked.
		pullBack.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mChildClickable = true;

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mChildClickable = true;

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		pullBack.setDuration(animationDuration);
		pullBack.start();
	}

	// Quintic ease-out
	private static final Interpolator sInterpolator = new Interpolator() {
		// Maps t in [0, 1] to (t-1)^5+1: 0 gives 0, 0.5 gives about 0.969 and 1 gives 1, so most
		// of the motion happens early.
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};
	private float mLastMotionY;
	private boolean isNeedCancelParent;
	private float mLastMotionX;
	private static final int MIN_SETTLE_DURATION = 200; // ms
	private int mTouchSlop;

	/**
	 * Bounds value to [min, max]; for example, 2.3 with bounds [1, 2] gives 2.
	 */
	private float clamp(float value, float min, float max) {
		return Math.min(Math.max(value, min), max);
	}

	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener mOnRefreshListener) {
		this.mOnRefreshListener = mOnRefreshListener;
	}

	private static final int INVALID_POINTER = -1;// 无效的触发点id
	protected int mActivePointerId = INVALID_POINTER;

	/**
	 * Returns the index of the pointer id within the event, or -1 when it is absent, in which case
	 * the tracked pointer is also cleared.
	 */
	private int getPointerIndex(MotionEvent ev, int id) {
		int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
		if (activePointerIndex == -1) {
			mActivePointerId = INVALID_POINTER;
		}
		return activePointerIndex;
	}
}
